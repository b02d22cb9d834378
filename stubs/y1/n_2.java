// Stand-in for the Kotlin runtime's mapOf(pairs): a map that keeps the pairs' order.
package y1;

import java.util.LinkedHashMap;

import x1.b_2;

public final class n_2 {
    private n_2() {
    }

    public static LinkedHashMap<Object, Object> N(b_2[] pairs) {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        for (b_2 pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
