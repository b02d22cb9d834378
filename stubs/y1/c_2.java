// Stand-in for the Kotlin runtime's first(list); hands the work on to the JDK.
package y1;

import java.util.List;
import java.util.NoSuchElementException;

public final class c_2 {
    private c_2() {
    }

    public static Object O(List<?> list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }
}
