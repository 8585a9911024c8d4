/*
 * Sends each message both to the Crashlytics breadcrumb log and to Logcat under the given tag; if
 * the tag or the text is null, the message is dropped from both.
 */
package com.galtatra.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Logger {

    private static final FirebaseCrashlytics CRASHLYTICS = FirebaseCrashlytics.getInstance();
    private static final String TAG = "Galtatra";

    public static void log(String tag, String msg) {
        if (tag != null && msg != null) {
            CRASHLYTICS.log(msg);
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (tag != null && msg != null) {
            CRASHLYTICS.log(msg);
            // The throwable reaches Logcat only; Crashlytics receives just the message text.
            Log.e(tag, msg, throwable);
        }
    }

    public static void error(String tag, String msg) {
        if (tag != null && msg != null) {
            CRASHLYTICS.log(msg);
            Log.e(tag, msg);
        }
    }

    public static void debug(String msg) {
    }


}
