// Stand-in for the Kotlin runtime's base continuation: keeps the completion it resumes.
package coroutine.internal;

import coroutines.Resumable;

public abstract class ResumableBase implements Resumable {
    public final Resumable completion;

    public ResumableBase(Resumable completion) {
        this.completion = completion;
    }

    public void releaseIntercepted() {
    }

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
