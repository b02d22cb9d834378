// Stand-in for the Kotlin coroutines' marker of a dispatched continuation's claimed reusable slot.
package dispatch;

public final class DispatchMarkers {
    public static final Object CLAIMED = new Object();

    private DispatchMarkers() {
    }
}
