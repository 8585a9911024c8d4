package com.galtatra.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip archive into the folder that holds it.
 */
public class ZipUtil {

    private static final String TAG = "ZipUtil";

    /**
     * Unpacks path + zipName into path, keeping the archive's folders. A file that is not a whole
     * zip archive, or an entry whose name would lead outside path, fails the whole unpack.
     *
     * @param path    the target folder, ending with a separator
     * @param zipName the archive's file name inside that folder
     */
    public static void unpackZip(String path, String zipName) throws IOException {
        File targetFolder = new File(path);
        String targetCanonical = targetFolder.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];

        // ZipFile reads the archive's central directory, so a truncated or foreign file throws
        // here rather than unpacking as an empty archive.
        try (ZipFile zipFile = new ZipFile(path + zipName)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File outFile = new File(targetFolder, entry.getName());
                if (!outFile.getCanonicalPath().startsWith(targetCanonical)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    makeFolder(outFile);
                } else {
                    makeFolder(outFile.getParentFile());
                    try (InputStream in = zipFile.getInputStream(entry);
                         OutputStream out = new FileOutputStream(outFile)) {
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
            }
        }
        Logger.log(TAG, "Unpacked " + zipName + " into " + path);
    }

    private static void makeFolder(File folder) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Could not create folder " + folder);
        }
    }
}
