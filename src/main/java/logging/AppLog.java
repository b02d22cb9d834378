/*
 * Both fields hold one AppLogger, tagged PhoneApp, created when the class loads.
 */
package logging;

/**
 * The app's one logger; INSTANCE and logger are the same object.
 */
public final class AppLog {
    public static final AppLogger logger = new AppLogger("PhoneApp");
    public static final AppLogger INSTANCE = logger;

    private AppLog() {
    }
}
