/*
 * Holds the one activity it will finish; running it logs and calls finish, so whoever posts it
 * decides when the screen goes away.
 */
package app.telephony;

import com.example.phone_app.telephony.NativeCallActivity;

import logging.AppLog;

/**
 * Closes the call screen; posted after "Call ended".
 */
public final class CallScreenCloser implements Runnable {
    public final NativeCallActivity activity;

    public CallScreenCloser(NativeCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.logger.debug("NativeCallActivity: closing after call ended");
        activity.finish();
    }
}
