package app.telephony;

import android.view.View;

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
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: answer tapped");
                CallStateBridge.answer();
                return;
            }
            case 1: {
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: decline tapped");
                CallStateBridge.decline();
                return;
            }
            case 2: {
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: end tapped");
                CallStateBridge.endCall();
                return;
            }
            default: {
                AppLogger logger = AppLog.logger;
                logger.debug("NativeCallActivity: hold tapped");
                CallStateBridge.toggleHold();
                return;
            }
        }
    }
}
