/*
 * Functional interface for an action that takes no arguments and returns no result.
 */
package app.util2;

@FunctionalInterface
public interface Callback {
    void call();
}
