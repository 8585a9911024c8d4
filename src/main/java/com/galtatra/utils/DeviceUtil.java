package com.galtatra.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

/**
 * What kind of device the app runs on.
 */
public class DeviceUtil {

    private static final String FEATURE_CHROME_OS = "org.chromium.arc";
    private static final String FEATURE_CHROME_OS_MANAGED = "org.chromium.arc.device_management";
    private static final String FEATURE_PLAY_GAMES_PC = "com.google.android.play.feature.HPE_EXPERIENCE";
    private static final int TABLET_MIN_SMALLEST_WIDTH_DP = 600;

    /**
     * A desktop: ChromeOS, a PC (Google Play Games on PC, the PC feature) or Windows.
     */
    public static boolean isDesktopDevice(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(FEATURE_CHROME_OS)
                || packageManager.hasSystemFeature(FEATURE_CHROME_OS_MANAGED)
                || packageManager.hasSystemFeature(FEATURE_PLAY_GAMES_PC)
                || packageManager.hasSystemFeature(PackageManager.FEATURE_PC)
                || isWindows();
    }

    /**
     * The Windows Subsystem for Android, which reports Microsoft as the maker.
     */
    public static boolean isWindows() {
        return containsIgnoreCase(Build.MANUFACTURER, "microsoft")
                || containsIgnoreCase(Build.MODEL, "subsystem for android");
    }

    public static boolean isTabletDevice(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_SMALLEST_WIDTH_DP;
    }

    /**
     * The device's natural orientation, Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE: the
     * current orientation, turned back by the display's rotation.
     */
    public static int getDeviceDefaultOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = context.getResources().getConfiguration().orientation;
        boolean rotatedQuarter = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        if ((!rotatedQuarter && orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (rotatedQuarter && orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    private static boolean containsIgnoreCase(String value, String part) {
        return value != null && value.toLowerCase(java.util.Locale.ROOT).contains(part);
    }
}
