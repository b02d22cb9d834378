package coroutine.internal;

import coroutines.Resumable;

import runtime.HasArity;

/**
 * Suspend lambda that reports its parameter count through getArity.
 */
public abstract class LambdaBase extends ContinuationBase implements HasArity {
    public final int arity;

    public LambdaBase(int arity, Resumable completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    // Without a completion, renders the implemented function interface minus the kotlin.jvm.functions. prefix.
    @Override
    public final String toString() {
        if (completion == null) {
            String name = getClass().getGenericInterfaces()[0].toString();
            // 21 is the length of "kotlin.jvm.functions.", so
            // "kotlin.jvm.functions.Function2<...>" becomes "Function2<...>".
            return name.startsWith("kotlin.jvm.functions.") ? name.substring(21) : name;
        } else {
            return super.toString();
        }
    }
}
