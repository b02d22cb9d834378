// Flutter engine stand-in (no Dart runs): an engine group, which starts a new engine on the
// entrypoint that the options name.
package engine;

import android.content.Context;

public final class EngineGroup {
    public EngineGroup(Context context, String[] args) {
    }

    public EngineHandle createAndRunEngine(EngineOptions options) {
        // Unlike Flutter's engine group, this only records the entrypoint's name and runs no Dart.
        return new EngineHandle(options.context, options.entrypoint.functionName);
    }
}
