// Flutter engine stand-in (no Dart runs): a Dart entrypoint, a function in a bundle.
package engine;

public final class DartEntrypoint {
    public final String bundlePath;
    public final String functionName;

    public DartEntrypoint(String bundlePath, String functionName) {
        this.bundlePath = bundlePath;
        this.functionName = functionName;
    }
}
