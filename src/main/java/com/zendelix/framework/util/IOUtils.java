/*
 * Copies between byte streams through a fixed-size buffer and closes streams, allowing null and
 * optionally swallowing close errors.
 */
package com.zendelix.framework.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying and closing.
 */
public final class IOUtils {

    private static final int BUFFER_SIZE = 8192;

    private IOUtils() {
    }

    /**
     * Copies the input to its end into the output; neither is closed.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        // A fresh 8 KB buffer per call means no buffer is shared between calls on different
        // threads.
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int read;
        // Loops until read reports end of stream with -1; a zero-byte read writes nothing and
        // continues. The count is a long, so copies above 2 GB do not overflow it.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            count += read;
        }
        return count;
    }

    /**
     * Closes the stream if it is not null.
     */
    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    /**
     * Closes the stream if it is not null, ignoring any error.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            // Only IOException is swallowed; runtime exceptions from close still reach the caller.
            close(closeable);
        } catch (IOException ignored) {
        }
    }
}
