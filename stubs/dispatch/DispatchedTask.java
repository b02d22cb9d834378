// Stand-in for the Kotlin coroutines' dispatched continuation: a context and an atomically updated reusable slot.
package dispatch;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import coroutines.ExecutionContext;
import coroutines.Resumable;

public class DispatchedTask implements Resumable {
    public static final AtomicReferenceFieldUpdater<DispatchedTask, Object> REUSABLE_STATE =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedTask.class, Object.class, "reusableState");

    public final ExecutionContext context;
    public volatile Object reusableState;

    public DispatchedTask(ExecutionContext context) {
        this.context = context;
    }

    @Override
    public ExecutionContext getContext() {
        return context;
    }
}
