// Stand-in for the Kotlin runtime's listOf(one item); hands the work on to the JDK.
package p1;

import java.util.Collections;
import java.util.List;

public final class l_2 {
    private l_2() {
    }

    public static <T> List<T> w(T item) {
        return Collections.singletonList(item);
    }
}
