package app.telephony;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;

/**
 * Process-wide shared state used by [CallStateBridge]: the application
 * context, a main-thread handler and the open [CallSession]s by callId.
 */
public abstract class AppState {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the hex callId built in the publish path. A closed session stays here for 10 s, so
     * a repeated DISCONNECTED for that call is ignored.
     */
    public static final LinkedHashMap<String, CallSession> sessions = new LinkedHashMap<>();
    public static Context appContext;
}
