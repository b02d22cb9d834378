// Flutter engine stand-in (no Dart runs): the options of an engine to start, its entrypoint.
package engine;

import android.content.Context;

public final class EngineOptions {
    public final Context context;
    public DartEntrypoint entrypoint;

    public EngineOptions(Context context) {
        this.context = context;
    }
}
