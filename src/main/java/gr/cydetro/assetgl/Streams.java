package gr.cydetro.assetgl;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Small utilities for stream closing/flush that swallow I/O exceptions with logging.
 */
public final class Streams {
    private static final Logger logger = Logger.getLogger("talent-asset-gl");


    /**
     * Null is ignored. An IOException is logged at WARNING and not rethrown.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /** Flushes a {@link Flushable} and logs I/O errors. */
    static void flush(Flushable flushable) {
        if (flushable != null) {
            try {
                flushable.flush();
            } catch (IOException e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
}
