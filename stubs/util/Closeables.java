// Stand-in for the Kotlin runtime's `use` clean-up: closes a resource, keeping a failure to close
// as a suppressed one of the cause that ended the block.
package util;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class Closeables {
    private Closeables() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException closeFailure) {
            if (cause == null) {
                throw new UncheckedIOException(closeFailure);
            }
            cause.addSuppressed(closeFailure);
        }
    }
}
