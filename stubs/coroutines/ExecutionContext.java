// Stand-in for the Kotlin coroutine context: looks up one of its elements by key.
package coroutines;

public interface ExecutionContext {
    Object get(Object key);
}
