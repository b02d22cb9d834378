package app.telephony;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.phone_app.R;
import com.example.phone_app.telephony.NativeCallActivity;

import logging.AppLog;
import logging.AppLogger;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CallControlListener implements View.OnClickListener {
    public final int action;
    public final NativeCallActivity activity;

    public CallControlListener(NativeCallActivity nativeCallActivity, int action) {
        this.action = action;
        this.activity = nativeCallActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: mute tapped");
                CallStateBridge.toggleMute();
                this.activity.updateCallButtons();
                return;
            case 1:
                AppLog.logger.debug("NativeCallActivity: speaker tapped");
                CallStateBridge.toggleSpeaker();
                this.activity.updateCallButtons();
                return;
            default:
                AppLog.logger.debug("NativeCallActivity: keypad tapped");
                final NativeCallActivity nativeCallActivity = this.activity;
                View viewInflate = LayoutInflater.from(nativeCallActivity).inflate(R.layout.dialog_dtmf_pad, null);
                TextView textView = viewInflate.findViewById(R.id.dtmf_digits_text);
                List<Integer> keyIds = CollectionsKt.listOf(R.id.btn_dtmf_1, R.id.btn_dtmf_2, R.id.btn_dtmf_3,
                        R.id.btn_dtmf_4, R.id.btn_dtmf_5, R.id.btn_dtmf_6, R.id.btn_dtmf_7, R.id.btn_dtmf_8,
                        R.id.btn_dtmf_9, R.id.btn_dtmf_star, R.id.btn_dtmf_0, R.id.btn_dtmf_hash);
                final StringBuilder sb = new StringBuilder();
                // One listener shared by all keys; it appends the tapped digit to the shown text.
                final DtmfKeyListener dtmfKeyListener = new DtmfKeyListener(sb, textView);
                for (int keyId : keyIds) {
                    TextView key = viewInflate.findViewById(keyId);
                    key.setOnClickListener(dtmfKeyListener);
                }
                Dialog dialog = new Dialog(nativeCallActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewInflate);
                dialog.setCanceledOnTouchOutside(true);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                dialog.show();
                return;
        }
    }
}
