// Stand-in for the Kotlin runtime's string helpers trim and take(1); hands the work on to the JDK.
package l2;

public final class c_2 {
    private c_2() {
    }

    public static CharSequence g0(String text) {
        return text.strip();
    }

    public static String f0(String text) {
        return text.substring(0, Math.min(1, text.length()));
    }
}
