/*
 * Base for compiled suspend lambdas, adding a fixed arity to the continuation behaviour inherited
 * from ContinuationBase.
 */
package coroutine.internal;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;

public abstract class LambdaBase extends ContinuationBase implements FunctionBase<Object> {
    public final int arity;

    public LambdaBase(int arity, Continuation<Object> completion) {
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
        if (getCompletion() == null) {
            String name = getClass().getGenericInterfaces()[0].toString();
            // The 21 is the length of "kotlin.jvm.functions.", so a name like
            // "kotlin.jvm.functions.Function2<...>" becomes "Function2<...>".
            return name.startsWith("kotlin.jvm.functions.") ? name.substring(21) : name;
        } else {
            return super.toString();
        }
    }
}
