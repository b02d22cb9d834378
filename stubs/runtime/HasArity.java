// Stand-in for the Kotlin runtime's interface of a function that reports its parameter count.
package runtime;

public interface HasArity {
    int getArity();
}
