package app.telephony;

import android.telecom.Call;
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
                logger.info("CallStateBridge#answer called");
                Call call = CallStateBridge.activeCall;
                if (call == null) {
                    logger.warn("answer: no active call");
                } else {
                    call.answer(0);
                }
                return;
            }
            case 1: {
                int[] palette = NativeCallActivity.AVATAR_PALETTE;
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: decline tapped");
                logger.info("CallStateBridge#decline called");
                Call call = CallStateBridge.activeCall;
                if (call == null) {
                    logger.warn("decline: no active call");
                } else {
                    call.reject(false, null);
                }
                return;
            }
            case 2: {
                int[] palette = NativeCallActivity.AVATAR_PALETTE;
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: end tapped");
                logger.info("CallStateBridge#endCall called");
                Call call = CallStateBridge.activeCall;
                if (call == null) {
                    logger.warn("endCall: no active call");
                } else {
                    call.disconnect();
                }
                return;
            }
            default: {
                int[] palette = NativeCallActivity.AVATAR_PALETTE;
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: hold tapped");
                logger.info("CallStateBridge#toggleHold called");
                Call call = CallStateBridge.activeCall;
                if (call == null) {
                    logger.warn("toggleHold: no active call");
                } else if (call.getState() == Call.STATE_HOLDING) {
                    call.unhold();
                } else {
                    call.hold();
                }
                return;
            }
        }
    }
}
