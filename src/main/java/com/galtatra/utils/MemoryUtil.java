package com.galtatra.utils;

import android.os.Debug;

import java.util.Locale;

/**
 * Memory figures for the log.
 */
public class MemoryUtil {

    private static final long MB = 1024L * 1024L;

    /**
     * E.g. "heap 12/24 MB (max 256 MB), native 30 MB".
     */
    public static String getMemoryLogString() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return String.format(Locale.ROOT, "heap %d/%d MB (max %d MB), native %d MB",
                used / MB, runtime.totalMemory() / MB, runtime.maxMemory() / MB,
                Debug.getNativeHeapAllocatedSize() / MB);
    }
}
