// Flutter engine stand-in (no Dart runs): the engine loader; d starts its initialisation, which
// finds the Dart bundle (e.b), and a waits for it to be complete.
package j1;

import android.content.Context;

public final class d_2 {
    public static final class Info {
        public final String b;

        Info(String bundlePath) {
            this.b = bundlePath;
        }
    }

    public Info e;

    public void d(Context context) {
        if (e == null) {
            e = new Info("flutter_assets");
        }
    }

    public void a(Context context, String[] args) {
        if (e == null) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
    }
}
