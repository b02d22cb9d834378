// Stand-in for the Kotlin runtime's marker of a continuation whose intercepted one was released.
package coroutine.internal;

import coroutines.ExecutionContext;
import coroutines.Resumable;

public final class CompletedMarker implements Resumable {
    public static final CompletedMarker INSTANCE = new CompletedMarker();

    private CompletedMarker() {
    }

    @Override
    public ExecutionContext getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }
}
