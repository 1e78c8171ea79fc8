/*
 * Closes a resource after a block has run, keeping the block's own exception as the primary one.
 */
package io.files;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public final class CloseUtils {
    public static final void closeFinally(Closeable closeable, Throwable exception) {
        try {
            if (closeable != null) {
                // With no earlier failure, a close exception escapes. With one, the close
                // exception is attached as suppressed and swallowed.
                if (exception == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        ExceptionsKt.addSuppressed(exception, closeException);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
