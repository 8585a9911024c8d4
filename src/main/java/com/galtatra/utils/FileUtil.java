/*
 * Keeps each language's files under the app's data directory. A downloaded archive waits in a
 * "downloads" subfolder. saveDownloadedLanguage copies it into a folder named after the language
 * code, has ZipUtil unpack it there, and then deletes both archive copies. If a step fails, it
 * removes that language folder instead. deleteLanguage and removeProgressFiles share
 * deleteRecursive, and createFolder backs every place that needs a folder to exist.
 */
package com.galtatra.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtatra.GaltaTraApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * Returns a file where downloaded languages should be stored.
	 * 
	 * @param context
	 * @return
	 * @throws IOException 
	 */
	public static File getLanguageDownloadFile(Context context, String locale) throws IOException {

		// The downloads folder is made ready before the path is returned, so callers can write to
		// it at once. For example, locale "de-DE" gives <filesDir>/downloads/de-DE.zip.
		File downloadsFolder = new File(context.getFilesDir(), "downloads");
		createFolder(downloadsFolder);

        String fileName = locale + ".zip";
		return new File(downloadsFolder, fileName);

	}

	private static void copyFile(File source, File destination) throws IOException{

                // The source must be an existing, readable regular file, or a
                // FileNotFoundException is thrown before any copying starts.
                if (source.exists() == false || source.isFile() == false || source.canRead() == false) {
                        Log.e(TAG, "Copy file failed. Source file missing or not readable: " + source.getAbsolutePath());
                        throw new FileNotFoundException("Source file missing or not readable: " + source.getAbsolutePath()); 
                }

                File parent = destination.getParentFile();
                if (parent != null) {
                        createFolder(parent);
                }

                // Both streams close even if a read or write fails. Any existing destination file
                // is truncated and overwritten.
                try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(destination)) {

                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                                os.write(buffer, 0, length);
                        }

                }

		Log.v(TAG, "Copy file successful.");

	}

	/**
	 * A missing folder is created together with its missing parents. An existing plain file at
	 * that path is deleted and replaced by a directory with mkdir. If creation fails, an
	 * IOException is thrown.
	 */
	private static void createFolder(File folder) throws IOException {
		if (!folder.exists()) {
			if( !folder.mkdirs() ) {
				throw new IOException("Couldn't create folder");
			}
		}
		else if (folder.exists() && folder.isDirectory() == false) {
			folder.delete();
			if( !folder.mkdir() ) {
				throw new IOException("Couldn't create folder");
			}
		}

	}

	/**
	 * Returns null when the folder is absent or not a directory, or when the package lookup fails.
	 * Callers read null as "not installed".
	 */
	private static String getLanguageFolder(Context context, String languageCode) {
		try {
			String assetFolder = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir + "/files/";

			File languageFolder = new File(assetFolder + "/" +languageCode + "/");

			if(languageFolder.isDirectory() && languageFolder.exists()) {
				return languageFolder.toString();
			}

            return null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
            return null;
		}
	}

	private static void deleteRecursive(File fileOrDirectory) {

		// Children are deleted before their parent because File.delete fails on a non-empty
		// directory. A null listing is skipped.
		if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();

			if( files != null ) {

				for (File child : files)
					deleteRecursive(child);

			}

		}

		boolean deleted = fileOrDirectory.delete();

		// A failed delete is only logged and never thrown, so callers carry on.
		if (!deleted && fileOrDirectory.exists()) {
			Log.w(TAG, "Failed to delete: " + fileOrDirectory.getAbsolutePath());
		}
	}


	public static void saveDownloadedLanguage(Context context, String languageCode) {

        File targetZip = null;
        File sourceZip = null;
        File targetFolder = null;
        try {

			// Move (rename) language from downloads folder to target folder
			targetFolder = new File(context.getFilesDir(), languageCode);

			// The target folder must exist before the archive is copied into it. The copy is then
			// unpacked in place, using the folder path with a trailing separator plus the zip's
			// name.
			createFolder(targetFolder);

			sourceZip = getLanguageDownloadFile(context, languageCode);

			if (sourceZip.exists() == false || sourceZip.isFile() == false || sourceZip.canRead() == false) {
				throw new FileNotFoundException("Downloaded language archive missing or not readable: " + sourceZip.getAbsolutePath());
			}

			targetZip = new File(targetFolder, languageCode + ".zip");

			copyFile(sourceZip, targetZip);

            ZipUtil.unpackZip(targetFolder.getAbsolutePath() + File.separator, languageCode + ".zip");

        } catch (RuntimeException | IOException e) {

			// On failure, the whole language folder is removed, including any content it held
			// before this call.
			Log.e(TAG, "Failed to save downloaded language: " + languageCode, e);

			// Remove any partially/invalid downloaded data
			if (targetFolder != null && targetFolder.exists()) {
				deleteRecursive(targetFolder);
			}

        } finally {
			// This cleanup runs on success and failure alike. Since exceptions are caught and not
			// rethrown, the caller cannot tell whether saving worked.
			if (targetZip != null && targetZip.exists()) {
				if (!targetZip.delete()) {
					Log.w(TAG, "Failed to delete temporary target archive: " + targetZip.getAbsolutePath());
				}
			}
			if (sourceZip != null && sourceZip.exists() == true) {
				if (!sourceZip.delete())
					Log.w(TAG, "Failed to delete source archive: " + sourceZip.getAbsolutePath());
			}
		}
	}


    public static boolean deleteLanguage(Context context, String languageCode) {
        String languageFolder = getLanguageFolder(context, languageCode);

        if (languageFolder != null) {
            File folder = new File(languageFolder);

            // Returns true once deletion has been attempted, even if some entries could not be
            // deleted.
            if (folder.exists() && folder.isDirectory()) {
                deleteRecursive(folder);
                return true;
            }
        }

        return false;
    }

    public static void removeProgressFiles(Context context, int userNumber) {
        // Example path: <dataDir>/prefs/<assetCode>/user2 when userNumber is 2.
        String progressPath = AssetUnpacker.getPrefsPath(context, GaltaTraApplication.localeManager.getLearningLanguage().getAssetCode()) + "/user";
        progressPath = progressPath + Integer.toString(userNumber);
        File folder = new File(progressPath);

        if (folder.exists() && folder.isDirectory()) {
            deleteRecursive(folder);
        }
    }

	static boolean isLanguageFolderExist(Context context, String languageCode) {
		String result = getLanguageFolder(context, languageCode);

		return result != null ;
	}
}
