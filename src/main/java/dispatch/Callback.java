/*
 * A single-method interface, so a lambda can implement it, as the tests do.
 */
package dispatch;

/**
 * Receives a value with the token of the request it answers.
 */
public interface Callback {
    void deliver(int token, Object value);
}
