/*
 * Works only through NativeCallActivity's fields: once durationTickerRunning is false it stops for
 * good, so clearing that flag ends the one-second loop at the next tick.
 */
package runnables;

import com.example.phone_app.telephony.NativeCallActivity;

/**
 * The call screen's duration ticker: while it runs, shows the time since the call connected and
 * posts itself again a second later.
 */
public final class DurationTicker implements Runnable {
    public final NativeCallActivity activity;

    public DurationTicker(NativeCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        NativeCallActivity nativeCallActivity = this.activity;
        // Checked first, so a tick still queued after the flag is cleared does nothing and does
        // not post itself again.
        if (!nativeCallActivity.durationTickerRunning) {
            return;
        }
        // Recomputed from connectedAtMillis on each tick, so late ticks add no drift: connected at
        // 1000 ms and now 66000 ms gives 65000 ms.
        nativeCallActivity.elapsedMillis = System.currentTimeMillis() - nativeCallActivity.connectedAtMillis;
        nativeCallActivity.durationText.setText(NativeCallActivity.formatDuration(nativeCallActivity.elapsedMillis));
        nativeCallActivity.mainHandler.postDelayed(this, 1000L);
    }
}
