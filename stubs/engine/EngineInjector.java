// Flutter engine stand-in (no Dart runs): the injector that holds the one engine loader.
package engine;

public final class EngineInjector {
    private static EngineInjector instance;

    public final EngineLoader loader = new EngineLoader();

    private EngineInjector() {
    }

    public static synchronized EngineInjector instance() {
        if (instance == null) {
            instance = new EngineInjector();
        }
        return instance;
    }
}
