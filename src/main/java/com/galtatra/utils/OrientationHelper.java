/*
 * Maps the display rotation to a screen orientation constant. The natural orientation from
 * DeviceUtil.getDeviceDefaultOrientation chooses which of two rotation tables applies, and the
 * class keeps no state between calls.
 */
package com.galtatra.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

/**
 * The screen's current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value.
 */
public class OrientationHelper {

    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // On a device that is portrait at rest, ROTATION_90 gives landscape, and ROTATION_0 or any
        // value not listed falls to portrait.
        if (DeviceUtil.getDeviceDefaultOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            // Natural landscape devices.
            switch (rotation) {
                // On a device that is landscape at rest, a quarter turn gives portrait, and
                // ROTATION_270 gives reverse portrait.
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }
}
