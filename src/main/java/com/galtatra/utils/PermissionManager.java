package com.galtatra.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The external-storage permission the language packs needed before scoped storage.
 */
public class PermissionManager {

    /**
     * The request code BaseActivity.onRequestPermissionsResult answers to.
     */
    public static final int EXTERNAL_STORAGE_REQUEST_CODE = 6742;

    /**
     * From Android 11 (R) on the permission no longer exists for the app (scoped storage), so there
     * is nothing to ask and this is true; below, it tells whether the user granted it.
     */
    public static boolean checkExternalStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestExternalStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_REQUEST_CODE);
    }
}
