// Stand-in for the Kotlin runtime's string concatenation helper; hands the work on to the JDK.
package androidx.datastore.preferences.protobuf;

public final class e_2 {
    private e_2() {
    }

    public static String h(String prefix, Object value) {
        return prefix + value;
    }
}
