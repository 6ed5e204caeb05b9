/*
 * Null-tolerant stream helpers: closing and flushing that log an IOException as a warning instead
 * of throwing it, and reading a whole stream into one UTF-8 string.
 */
package com.talnoren.updatezenandroid.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private static final Logger LOGGER = new Logger(IOUtils.class);

    /**
     * Null-safe; a failure to close is only logged.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOGGER.warn("close failed: " + e);
            }
        }
    }

    /**
     * Same contract as safeClose: null is ignored and a failed flush is only logged, so callers
     * can use it in cleanup paths without a try block of their own.
     */
    public static void safeFlush(Flushable flushable) {
        if (flushable != null) {
            try {
                flushable.flush();
            } catch (IOException e) {
                LOGGER.warn("flush failed: " + e);
            }
        }
    }

    /**
     * Reads the stream to its end as UTF-8. A null stream gives "".
     */
    public static String extractStringFromInputStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        // The bytes are gathered first and decoded once at the end, so a multi-byte character
        // split across two 4096-byte reads still decodes correctly.
        return output.toString("UTF-8");
    }

    private IOUtils() {

    }
}
