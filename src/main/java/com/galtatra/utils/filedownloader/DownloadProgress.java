package com.galtatra.utils.filedownloader;

/**
 * One progress report of a download: bytes so far, total bytes and the percentage shown.
 */
public class DownloadProgress {

    private int currentFileSize;
    private int totalFileSize;
    private int progress;

    public DownloadProgress() {
    }

    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
