/*
 * Copies the content behind a Uri, read through the ContentResolver, into a local file in chunks
 * of up to 1024 bytes.
 */
package com.talnoren.updatezenandroid.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

final public class FileUtils {

    private static final Logger LOGGER = new Logger(FileUtils.class);

    /**
     * Errors are logged, not thrown, so the caller gets no signal of failure, and a partly written
     * file may remain.
     */
    public static void writeUriToFile(Context context, Uri uri, File file) {

        InputStream in = null;
        OutputStream out = null;
        try {

            int len;
            byte[] buf = new byte[1024];
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            // The loop stops when read returns 0 or -1; each pass writes only the first len bytes,
            // so a final read of 300 bytes writes 300, not the whole buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(Arrays.copyOfRange(buf, 0, Math.max(0, len)));
            }
        } catch (Exception e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        } finally {
            // Both streams are closed in finally, whether the copy finished or threw.
            IOUtils.safeClose(in);
            IOUtils.safeClose(out);
        }
    }

    private FileUtils() {
        //Do not instantiate.
    }
}
