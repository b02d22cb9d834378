// Stand-in for the Kotlin runtime's blank-string check; hands the work on to the JDK.
package text;

public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isBlank(CharSequence text) {
        return text.toString().isBlank();
    }
}
