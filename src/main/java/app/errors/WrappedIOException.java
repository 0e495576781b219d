/*
 * Unchecked wrapper for an IOException that keeps it as the cause, readable through getCause.
 */
package app.errors;

import java.io.IOException;
import java.io.UncheckedIOException;

@Deprecated
public class WrappedIOException extends UncheckedIOException {
    public WrappedIOException(IOException cause) {
        super(cause);
    }
}
