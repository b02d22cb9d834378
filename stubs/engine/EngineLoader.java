// Flutter engine stand-in (no Dart runs): the engine loader; startInitialization finds the Dart
// bundle (info.bundlePath), and ensureInitializationComplete waits for it to be complete.
package engine;

import android.content.Context;

public final class EngineLoader {
    public static final class Info {
        public final String bundlePath;

        Info(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }

    public Info info;

    public void startInitialization(Context context) {
        if (info == null) {
            info = new Info("flutter_assets");
        }
    }

    /**
     * Only checks the order of calls here; Flutter's loader also blocks until its initialization
     * has finished.
     */
    public void ensureInitializationComplete(Context context, String[] args) {
        if (info == null) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
    }
}
