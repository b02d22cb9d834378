// Flutter engine stand-in (no Dart runs): a Dart entrypoint, a function in a bundle.
package g1;

public final class a_2 {
    public final String bundlePath;
    public final String functionName;

    public a_2(String bundlePath, String functionName) {
        this.bundlePath = bundlePath;
        this.functionName = functionName;
    }
}
