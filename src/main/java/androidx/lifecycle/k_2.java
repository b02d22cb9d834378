package androidx.lifecycle;

import com.example.phone_app.telephony.NativeCallActivity;

import logging.AppLog;

/**
 * Closes the call screen; posted after "Call ended".
 */
public final class k_2 implements Runnable {
    public final int kind;
    public final NativeCallActivity activity;

    public k_2(int kind, NativeCallActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        AppLog.logger.debug("NativeCallActivity: closing after call ended");
        activity.finish();
    }
}
