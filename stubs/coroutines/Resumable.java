// Stand-in for the Kotlin continuation: the part that the coroutine bases call, its context.
package coroutines;

public interface Resumable {
    ExecutionContext getContext();
}
