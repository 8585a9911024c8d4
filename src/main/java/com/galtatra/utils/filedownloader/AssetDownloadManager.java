/*
 * Downloads one language's zip archive over HTTP into the file FileUtil gives for its asset code,
 * and reports progress, success or failure to a listener. startDownload builds a versioned URL
 * from the Language entry's version, then hands the transfer to a single-thread executor.
 * downloadAsset streams the response body to disk and posts callbacks to the main thread through a
 * Handler. A static flag shared by all instances turns away new requests while a transfer runs,
 * and the finally block clears it whatever the outcome.
 */
package com.galtatra.utils.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.utils.FileUtil;
import com.galtatra.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AssetDownloadManager {

    /**
     * Callbacks are posted from the worker thread to the main looper, except a failure found in
     * startDownload itself, which is delivered directly on the calling thread.
     */
    public interface OnAssetDownloadListener {
        void onAssetDownloadProgress(Context context, DownloadProgress downloadProgress);
        void onAssetDownloadSuccess(Context context);
        void onAssetDownloadFailed(Context context);
    }

    private static final String TAG = "AssetDownloadManager";
    private static final String ZIP_FILES_SERVER_URL = "https://media.app.example/android/";

    private final Context context;
    private final OnAssetDownloadListener onAssetDownloadListener;
    private final ExecutorService downloadExecutor;
    private final Handler mainHandler;
    /**
     * Being static and volatile, the flag has one value for every instance and every thread;
     * startDownload sets it and the worker clears it.
     */
    private static volatile boolean isDownloading;

    public AssetDownloadManager(Context context, OnAssetDownloadListener onAssetDownloadListener) {
        this.context = context;
        this.onAssetDownloadListener = onAssetDownloadListener;
        this.downloadExecutor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void startDownload(String assetCode) {
        // A request made while the flag is set is only logged, and the listener gets no callback
        // for it.
        if (isDownloading) {
            Logger.log(TAG, "Download already in progress.");
            return;
        }

        URL downloadUrl = createDownloadUrl(assetCode);
        if (downloadUrl == null) {
            onAssetDownloadListener.onAssetDownloadFailed(context);
            return;
        }

        // The flag is set only after the URL is known to be valid, so a bad URL never leaves it
        // stuck on.
        isDownloading = true;
        downloadExecutor.execute(() -> downloadAsset(assetCode, downloadUrl));
    }

    private URL createDownloadUrl(String assetCode) {
        int version = Language.getLanguageForAssetCode(assetCode).getVersion();
        String urlString;

        // Version 1 archives sit at the server root, later versions under a "v<version>/" folder.
        // For example, asset code "x" at version 3 gives "v3/android-x.zip".
        if (version == 1) {
            urlString = ZIP_FILES_SERVER_URL + "android-" + assetCode + ".zip";
        } else {
            urlString = ZIP_FILES_SERVER_URL + "v" + version + "/android-" + assetCode + ".zip";
        }

        Logger.log(TAG, "Download from: " + urlString);

        try {
            return new URL(urlString);
        } catch (IOException exception) {
            Logger.log(TAG, "Invalid download URL: " + urlString);
            return null;
        }
    }

    private void downloadAsset(String assetCode, URL downloadUrl) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            File downloadFile = FileUtil.getLanguageDownloadFile(context, assetCode);
            // A leftover archive from an earlier attempt is removed. If deletion fails the
            // download continues, and FileOutputStream truncates the file when it opens it anyway.
            if (downloadFile.exists() && !downloadFile.delete()) {
                Logger.log(TAG, "Could not delete existing language archive: " + downloadFile.getAbsolutePath());
            }

            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                downloadUrl.openConnection()
            );
            urlConnection.setRequestProperty("Accept", "application/zip");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // Any status outside 200–299, such as 304 or 404, counts as a failure; the early
            // return still passes through finally, which clears the flag.
            if (responseCode < 200 || responseCode >= 300) {
                Logger.log(TAG, "Download failed with response code: " + responseCode);
                notifyFailed();
                return;
            }

            // getContentLength returns -1 when the length is unknown or exceeds int range; in that
            // case no progress is posted, only success or failure.
            int totalFileSize = urlConnection.getContentLength();
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            fileOutputStream = new FileOutputStream(downloadFile);

            byte[] buffer = new byte[8192];
            int downloadedBytes = 0;
            int bytesRead;
            int lastProgress = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;

                if (totalFileSize > 0) {
                    // Multiplying as a float avoids int overflow, since 30,000,000 bytes times 100
                    // would exceed 2,147,483,647. With 4,096 of 8,192 bytes the result is 50. A
                    // notification goes out only when the whole percent changes, so about 101 are
                    // posted at most.
                    int progress = (int) (downloadedBytes * 100.0f / totalFileSize);
                    if (progress != lastProgress) {
                        notifyProgress(downloadedBytes, totalFileSize, progress);
                        lastProgress = progress;
                    }
                }
            }

            fileOutputStream.flush();
            // This guarantees a final 100 even if rounding never reached it; when the loop already
            // posted 100, the listener receives it twice.
            if (totalFileSize > 0) {
                notifyProgress(downloadedBytes, totalFileSize, 100);
            }
            notifySuccess();
        } catch (IOException | RuntimeException exception) {
            Logger.log(TAG, "Download failed: " + exception.getMessage());
            notifyFailed();
        } finally {
            // The flag is cleared before the streams and connection are closed, so a new
            // startDownload can begin while this transfer's cleanup is still running.
            isDownloading = false;

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {}
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {}
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private void notifyProgress(int downloadedBytes, int totalBytes, int progressValue) {
        // A new object is built for each post because the lambda runs later on the main thread and
        // must not see values from later chunks.
        DownloadProgress downloadProgress = new DownloadProgress();
        downloadProgress.setCurrentFileSize(downloadedBytes);
        downloadProgress.setTotalFileSize(totalBytes);
        downloadProgress.setProgress(progressValue);

        mainHandler.post(() -> onAssetDownloadListener.onAssetDownloadProgress(context, downloadProgress));
    }

    private void notifySuccess() {
        mainHandler.post(() -> onAssetDownloadListener.onAssetDownloadSuccess(context));
    }

    private void notifyFailed() {
        mainHandler.post(() -> onAssetDownloadListener.onAssetDownloadFailed(context));
    }
}
