package com.welvelin.android.utility;

import android.content.Context;

import com.welvelin.android.utility.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Utility class that keeps objects in files of the application's private files folder.
 */
public class FileUtils {

    /**
     * Private constructor to instantiate this utility class.
     */
    private FileUtils() {
        // No public instantiation.
    }

    /**
     * Save an object with Java serialization into a private file, replacing the file's content.
     *
     * @param context  Context whose files folder is used.
     * @param fileName Name of the file, without folders.
     * @param object   The object to save; it and everything it holds must be Serializable.
     */
    public static void saveObjectToFile(Context context, String fileName, Object object) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The object is serialized in memory first, so a failure leaves the previous file intact.
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();

            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
        } catch (IOException ioException) {
            // A failed save is only logged; the caller keeps working with the object it has.
            Logger.log(Logger.LogType.ERROR, "Failed to save object to file: " + fileName, ioException);
        } finally {
            IOUtils.close(objectOutputStream);
            IOUtils.close(fileOutputStream);
        }
    }

    /**
     * Read an object saved by {@link #saveObjectToFile(Context, String, Object)}.
     *
     * @param context  Context whose files folder is used.
     * @param fileName Name of the file, without folders.
     * @return The object read, or null if the file is missing or cannot be read.
     */
    public static Object readObjectFromFile(Context context, String fileName) {
        if (!context.getFileStreamPath(fileName).exists()) {
            Logger.log(Logger.LogType.DEBUG, "No saved file: " + fileName);
            return null;
        }

        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = context.openFileInput(fileName);
            objectInputStream = new ObjectInputStream(fileInputStream);
            return objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException exception) {
            Logger.log(Logger.LogType.ERROR, "Failed to read object from file: " + fileName, exception);
            return null;
        } finally {
            IOUtils.close(objectInputStream);
            IOUtils.close(fileInputStream);
        }
    }
}
