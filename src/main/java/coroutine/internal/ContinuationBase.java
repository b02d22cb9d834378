/*
 * Base for compiled coroutine continuations, storing the CoroutineContext passed in or, by
 * default, the one taken from the completion continuation. When the state machine finishes,
 * releaseIntercepted waits until the intercepted dispatched task's reusable slot is no longer
 * claimed, detaches any cancellable task found in that slot, and then marks the continuation as
 * released.
 */
package coroutine.internal;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import dispatch.DispatchMarkers;
import dispatch.DispatchedTask;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;

import tasks.CancellableTask;

public abstract class ContinuationBase extends BaseContinuationImpl {
    /**
     * Holds the intercepted form of this continuation, or CompletedContinuation once it has been
     * released.
     */
    public transient Continuation<Object> intercepted;
    public final CoroutineContext context;

    public ContinuationBase(Continuation<Object> completion) {
        // A null completion also gives a null context.
        this(completion, completion != null ? completion.getContext() : null);
    }

    public ContinuationBase(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
         return this.context;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<Object> intercepted = this.intercepted;
        // Release work is skipped when nothing was intercepted, or when the continuation
        // intercepted to itself.
        if (intercepted != null && intercepted != this) {
            this.getContext().get(ContinuationInterceptor.Key);

            DispatchedTask continuation = (DispatchedTask) intercepted;
            AtomicReferenceFieldUpdater reusableState = DispatchedTask.REUSABLE_STATE;

            // Spin until the reusable slot is no longer claimed.
            while (reusableState.get(continuation) == DispatchMarkers.CLAIMED) { }

            Object state = reusableState.get(continuation);
            // Anything that is not a CancellableTask, including markers and null, leaves nothing
            // to detach.
            CancellableTask result = (state instanceof CancellableTask) ? (CancellableTask) state : null;

            if (result != null) {
                result.detach();
            }
        }
        // Set on every path, so the release step is recorded whether or not any work was done.
        this.intercepted = CompletedContinuation.INSTANCE;
    }
}
