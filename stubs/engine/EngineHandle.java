// Flutter engine stand-in (no Dart runs): an engine started on a Dart entrypoint, with the
// messenger that its channels use.
package engine;

import android.content.Context;

import messaging.Messenger;

public final class EngineHandle {
    public static final class Executor {
        public final Messenger messenger = new Messenger();
    }

    public final Context context;
    public final String entrypoint;
    public final Executor executor = new Executor();

    public EngineHandle(Context context, String entrypoint) {
        this.context = context;
        this.entrypoint = entrypoint;
    }

    /** A destroyed engine's channels answer no more. */
    public void destroy() {
        // Only the messenger is cleared, while Flutter's destroy also shuts down Dart and plugins.
        executor.messenger.clear();
    }
}
