/*
 * Final unchecked wrapper for any Throwable. Its message is the cause's toString, or null.
 */
package app.errors;

public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Throwable th) {
        super(th);
    }
}
