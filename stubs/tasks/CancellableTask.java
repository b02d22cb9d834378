// Stand-in for the Kotlin coroutines' cancellable continuation: the part that can detach from its parent job.
package tasks;

public class CancellableTask {
    public volatile boolean detached;

    public void detach() {
        detached = true;
    }
}
