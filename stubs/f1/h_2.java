// Flutter engine stand-in (no Dart runs): an engine group, which starts a new engine on the
// entrypoint that the options name.
package f1;

import android.content.Context;

import engine.EngineHandle;

public final class h_2 {
    public h_2(Context context, String[] args) {
    }

    public EngineHandle a(g_2 options) {
        return new EngineHandle(options.context, options.b.functionName);
    }
}
