/*
 * Carries an IOException through code that allows only unchecked exceptions. getUnchecked wraps it
 * on the way out, and getOrThrow unwraps it back to the original IOException.
 */
package app.util2;

import java.io.IOException;

public class WrappedIOException extends RuntimeException {
    public final IOException cause;

    public WrappedIOException(IOException iOException) {
        super(iOException);
        this.cause = iOException;
    }

    /**
     * Any IOException from the supplier is rethrown unchecked, wrapped in this class.
     */
    public static <T> T getUnchecked(ThrowingSupplier<T, IOException> throwingSupplier) {
        try {
            return throwingSupplier.get();
        } catch (IOException e) {
            throw new WrappedIOException(e);
        }
    }

    /**
     * A WrappedIOException thrown inside the supplier, even from a nested getUnchecked, is
     * rethrown as its original IOException. A plain IOException passes through as declared.
     */
    public static <T> T getOrThrow(ThrowingSupplier<T, IOException> throwingSupplier) throws IOException {
        try {
            return throwingSupplier.get();
        } catch (WrappedIOException e) {
            throw e.cause;
        }
    }
}
