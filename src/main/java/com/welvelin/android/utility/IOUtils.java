package com.welvelin.android.utility;

import com.welvelin.android.utility.logger.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class that provides input output related common functions.
 */
public class IOUtils {

    /**
     * Private constructor to instantiate this utility class.
     */
    private IOUtils() {
        // No public instantiation.
    }

    /**
     * Convert a given input stream to String.
     *
     * @param is Input stream to be read,
     * @return Content of the given input stream in String.
     */
    public static String convertInputStreamToString(InputStream is) {
        // The reader uses the platform default charset, which is UTF-8 on Android.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder stringBuilder = new StringBuilder();

        try {

            String line;
            // readLine strips line terminators, so lines are joined with no separator. Example:
            // "a\nb\n" becomes "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException ioException) {
            // A read failure is not passed to the caller. The text read so far is returned.
            Logger.log(Logger.LogType.ERROR, "Failed to convert InputStream to String.");
        } finally {
            // The caller's stream is always closed, even on failure, so it cannot be read again
            // after this call.
            close(is);
        }

        return stringBuilder.toString();
    }

    /**
     * Close a Closeable properly by performing null checks. Any Closeable can be passed
     * includes every java.io.InputStream,
     * java.io.OutputStream, java.io.Reader, java.io.Writer.
     *
     * @param closeable The closeable item to perform close operation
     */
    public static void close(Closeable closeable) {
        // Null is accepted so callers can close in a finally block without their own null check.
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException ioException) {
            // A failed close is only logged and never rethrown to the caller.
            Logger.log(Logger.LogType.ERROR, "Failed to close stream.", ioException);
        }
    }
}
