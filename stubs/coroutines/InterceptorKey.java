// Stand-in for the Kotlin coroutine context key of the continuation interceptor.
package coroutines;

public final class InterceptorKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();

    private InterceptorKey() {
    }
}
