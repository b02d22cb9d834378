package app.telephony;

import android.view.View;

import com.example.phone_app.telephony.NativeCallActivity;

import logging.AppLog;
import logging.AppLogger;

public final class CallActionListener implements View.OnClickListener {
    public final int action;

    public CallActionListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                int[] palette = NativeCallActivity.AVATAR_PALETTE;
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: answer tapped");
                CallStateBridge.answer();
                return;
            }
            case 1: {
                int[] palette = NativeCallActivity.AVATAR_PALETTE;
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: decline tapped");
                CallStateBridge.decline();
                return;
            }
            case 2: {
                int[] palette = NativeCallActivity.AVATAR_PALETTE;
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: end tapped");
                CallStateBridge.endCall();
                return;
            }
            default: {
                int[] palette = NativeCallActivity.AVATAR_PALETTE;
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: hold tapped");
                CallStateBridge.toggleHold();
                return;
            }
        }
    }
}
