package com.galtatra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * AssetUnpacker unpacks language assets.
 * The copied files are stored in the files dir. instead of the cache dir.
 * 
 * 
 */
public class AssetUnpacker {

	/**
	 * Unpack the version specific assets (if necessary) present in assetManager into given folder.
	 * 
	 * 
	 * @param assetManager
	 * @param outputFolder
	 *            The folder to unpack the assets into.
	 * @throws IOException
	 */
	public static void unpackAssets(AssetManager assetManager, File outputFolder) throws IOException {

		// A regular file at the output path is deleted and replaced by a directory. mkdir is
		// enough here because the parent already held that file.
		if (!outputFolder.exists()) {
			outputFolder.mkdirs();
		}
		else if (outputFolder.exists() && outputFolder.isDirectory() == false) {
			outputFolder.delete();
			outputFolder.mkdir();
		}

		// Overwrite existing files if the hashes are different
		boolean overwrite;
		// The bundled version.hash is compared byte for byte with the copy in the output folder. A
		// difference, or no copy at all, forces every listed file to be rewritten.
		final File hashFile = new File(outputFolder, "version.hash");
		if (hashFile.exists()) {
			InputStream first = null;
			InputStream second = null;
			try {
				first = new BufferedInputStream(assetManager.open("version.hash"));
				second = new BufferedInputStream(new FileInputStream(hashFile));
				overwrite = !compareBinaryStreams(first, second);
			}
			finally {
				if (first != null) {
					first.close();
					if (second != null) {
						second.close();
					}
				}
			}
		} else {
			overwrite = true;
		}

		// Start copying!
		copyAsset(assetManager, outputFolder, overwrite);

	}

	/**
	 * version.info lists one asset path per line, and each is copied to the same relative path
	 * under outputFolder. With overwrite false, only files not yet present are copied.
	 */
	private static void copyAsset(AssetManager assetManager, File outputFolder, boolean overwrite) throws IOException {

		InputStream in = null;
		OutputStream out = null;
		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(assetManager.open("version.info")));
			String line;
			while ((line = br.readLine()) != null) {

				// A leading slash is stripped so the path is relative to both outputFolder and the
				// asset root. An empty line throws StringIndexOutOfBoundsException at charAt(0).
				if (line.charAt(0) == '/') {
					line = line.substring(1);
				}

				final File outFile = new File(outputFolder, line);

				// Skip file if we don't want to overwrite, and file exists.
				if (!overwrite && outFile.exists()) {
					continue;
				}

				outFile.getParentFile().mkdirs();

				in = assetManager.open(line);
				out = new FileOutputStream(outFile);

				try {
					copy(in, out);
				}
				catch (final IOException e) {
					// The partly written file is removed before rethrowing, so a later run with
					// overwrite false does not skip it as already present.
					outFile.delete();
					throw e;
				}
				finally {

					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}

				}
			}
		}
		finally {

			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (br != null) {
				br.close();
			}

		}

	}

	private static boolean deleteDirectory(File path) {
		if (path.isDirectory()) {
			for (final File child : path.listFiles()) {
				final boolean success = deleteDirectory(child);
				if (!success) {
					return false;
				}
			}
		}
		return path.delete();
	}

	/**
	 * Copies until end of stream in 1 KB chunks; flushing and closing are left to the caller.
	 */
	private static void copy(InputStream input, OutputStream output) throws IOException {
		final byte[] buffer = new byte[1024];
		int n = input.read(buffer);
		while (n != -1) {
			output.write(buffer, 0, n);
			n = input.read(buffer);
		}
	}

	/**
	 * Compare the contents of two streams to determine if they are equal or not.
	 *
	 * @param input1
	 *            the first stream
	 * @param input2
	 *            the second stream
	 * @return true if the content of the streams are equal or they are both empty, or false otherwise
	 * @throws IOException
	 *             in case of an I/O error
	 */
	private static boolean compareBinaryStreams(final InputStream input1, final InputStream input2) throws IOException {
		// True only when every byte matches and both streams end at the same point, so two empty
		// streams compare equal. It reads one byte per call, which is why callers wrap the streams
		// in BufferedInputStream.
		int ch = input1.read();
		while (ch >= 0) {
			final int ch2 = input2.read();
			if (ch != ch2) {
				return false;
			}
			ch = input1.read();
		}
		final int ch2 = input2.read();
		return ch2 < 0;
	}

	/**
	 * Returns the language asset path for the given locale.
	 * @param context
	 * @param locale
	 * @return
	 */
	public static String getAssetPath(Context context, String locale) {
		try {
			// The result is dataDir + "/files/" + locale, for example <dataDir>/files/en-US. The
			// fallback path below always ends in en-US, whatever locale was asked for.
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			final String baseFolder = packageInfo.applicationInfo.dataDir + "/files/";  // We store in files directory.
	        return baseFolder + locale;
		}
		catch (final PackageManager.NameNotFoundException e) {
			//Should never occur as we should always have a package name.
			Log.w("GaltaTraActivity", "Error Package name not found ", e);
			return "/sdcard/Android/data/com.galtatra.lite/files/en-US";
		}
	}

	/**
	 * Returns the folder for Shared preferences (progress) for given locale
	 * @param context
	 * @param locale
	 * @return
	 */
	public static String getPrefsPath(Context context, String locale) {
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			final String baseFolder = packageInfo.applicationInfo.dataDir + "/prefs/";  // We store in prefs directory.
	        return baseFolder + locale;
		}
		catch (final PackageManager.NameNotFoundException e) {
			//Should never occur as we should always have a package name.
			Log.w("GaltaTraActivity", "Error Package name not found ", e);
			return "/sdcard/Android/data/com.galtatra.lite/prefs/en-US";
		}
	}
}
