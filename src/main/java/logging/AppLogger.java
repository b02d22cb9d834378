/*
 * Each method sends one level to the matching android.util.Log call with the fixed tag; no level
 * filtering happens here, so every message reaches Log.
 */
package logging;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log under one tag.
 */
public final class AppLogger {
    public final String tag;

    public AppLogger(String tag) {
        this.tag = tag;
    }

    public void verbose(String message) {
        Log.v(tag, message);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }

    /**
     * The throwable goes last to Log.e, which adds its stack trace to the message.
     */
    public void error(Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }
}
