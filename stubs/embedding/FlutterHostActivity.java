// Flutter engine stand-in (no Dart runs): an activity that hosts an engine, the one its provider
// hook gives or else a new one on "main", configures it and destroys it with itself when told to.
package embedding;

import android.app.Activity;
import android.os.Bundle;

import engine.EngineHandle;

public class FlutterHostActivity extends Activity {
    public EngineHandle engine;

    /** Provides the engine to host; null makes a new one. */
    public EngineHandle provideFlutterEngine(FlutterHostActivity activity) {
        return null;
    }

    /** The render mode: 1 surface, 2 texture. */
    public int getRenderMode() {
        return 1;
    }

    /** Whether the engine is destroyed with this activity. */
    public boolean shouldDestroyEngineWithHost() {
        return true;
    }

    public void configureFlutterEngine(EngineHandle flutterEngine) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineHandle provided = provideFlutterEngine(this);
        // The new engine only records "main", while Flutter's activity runs that Dart entrypoint.
        engine = provided != null ? provided : new EngineHandle(this, "main");
        configureFlutterEngine(engine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldDestroyEngineWithHost()) {
            engine.destroy();
        }
    }
}
