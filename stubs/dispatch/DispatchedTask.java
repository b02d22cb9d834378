// Stand-in for the Kotlin coroutines' dispatched continuation: a context and an atomically updated reusable slot.
package dispatch;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public class DispatchedTask implements Continuation<Object> {
    public static final AtomicReferenceFieldUpdater<DispatchedTask, Object> REUSABLE_STATE =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedTask.class, Object.class, "reusableState");

    public final CoroutineContext context;
    public volatile Object reusableState;

    public DispatchedTask(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    /**
     * resumeWith ignores its result here, whereas the kotlinx coroutines continuation resumes
     * through its dispatcher.
     */
    @Override
    public void resumeWith(Object result) {
    }
}
