// Stand-in for the Kotlin runtime's equality check; hands the work on to the JDK.
package runtime;

import java.util.Objects;

public final class Checks {
    private Checks() {
    }

    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
