/*
 * Wraps one Callback in a final field; ContactLookupTask takes this holder rather than the
 * callback itself.
 */
package dispatch;

/**
 * Holds the callback that a background task delivers its value to.
 */
public final class CallbackHolder {
    public final Callback callback;

    public CallbackHolder(Callback callback) {
        this.callback = callback;
    }
}
