/*
 * Connects Java to the native game library. It loads the shared libraries, declares the native
 * entry points that GaltaTraGLSurfaceView calls on the GL thread, and offers static methods that
 * forward to analytics, settings and the activity. Most of the activity work is posted to the main
 * looper. The static mActivity reference comes from setActivity. The missing-asset dialog keeps a
 * lock-guarded flag so that only one dialog is shown at a time.
 */
package com.galtatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.galtatra.analytics.AnalyticsManager;
import com.galtatra.utils.AlertUtil;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.Logger;
import com.galtatra.utils.MemoryUtil;
import com.galtatra.utils.SettingsUtil;

/**
 * JNI bridge to the native game library. The native methods are called on the GL thread by
 * GaltaTraGLSurfaceView.
 */
public class GaltaTraNativeInterface {
    /**
     * Guards sMissingAssetAlertShowing, which is read in a UI-thread runnable and written from the
     * dialog button callbacks.
     */
    private final static Object sMissingAssetAlertLock = new Object();

    static {
        // openal is loaded first, so it is already present when native-galtatra loads.
        System.loadLibrary("openal");
        System.loadLibrary("native-galtatra");
    }

    /**
     * Set through setActivity. openSite, showMissingAssetAlert and finishGaltatra read this field,
     * while the other helpers use GaltaTraActivity.getActivity().
     */
    private static GaltaTraActivity mActivity;
    private static boolean sMissingAssetAlertShowing;

    public static void setActivity (GaltaTraActivity activity) {
        mActivity = activity;
    }

    public static GaltaTraActivity getActivity() {
        return mActivity;
    }

    public static void openSite(final String url) {
        if (mActivity != null) {
            Handler handler = new Handler(GaltaTraActivity.getActivity().getMainLooper());
            // Runs the site opening on the main looper's thread instead of the calling thread.
            handler.post(() -> mActivity.openSite(url));
        }
    }

    /**
     * The boolean result is ignored by GaltaTraGLSurfaceView.
     */
    public native static boolean initialize(String assetPath, String prefPath, int width, int height, float pixelsPerPoint, boolean isFullVersion, String fontName, int startOrientation, String startingSet, String lang, int setNumber, String user);
    public native static void shutdown();
    /**
     * The view passes elapsed milliseconds here.
     */
    public native static void drawFrame(double deltaTime);
    public native static void orientationChanged(int newOrientation);
    public native static void backPressed();
    public native static void resetGame();
    public native static void userSelected(String user);
    public native static void touchesBegan(float x, float y);
    public native static void touchesMoved(float x, float y, float preX, float preY);
    public native static void touchesEnded(float x, float y);
    public native static void setInBackground(boolean enabled);
    public native static void fontSelected(String font);

    public static void trackerSetScreenName (String screenName) {
        // Any exception from analytics is printed and swallowed, so tracking never reaches the
        // caller.
        try{
            AnalyticsManager.getInstance().trackScreen(screenName);

        } catch(Exception e){

            e.printStackTrace();

        }
    }

    public static void trackerEvent (String category, String action, String label, long value) {

        try{
         AnalyticsManager.getInstance().trackEvent(category, action, label, value);

        } catch(Exception e){

            e.printStackTrace();
        }
    }

    public static void lettersOpened () {
    }

    public static void cioEvent(String name, String value) {
        // Unlike the other tracking helpers, this one has no catch, so exceptions propagate. It
        // sends an empty label and a value of 0.
        AnalyticsManager.getInstance().trackEvent(name, value, "", 0L);
    }


    public static void openSettings () {
        if (GaltaTraActivity.getActivity() != null) {
            Handler handler = new Handler(GaltaTraActivity.getActivity().getMainLooper());
            // Posts showSettings to the main thread and casts the activity to GaltaTraActivity.
            handler.post(() -> ((GaltaTraActivity)GaltaTraActivity.getActivity()).showSettings());
        }
    }

    public static void onBuyButton() {
    }

    public static void hideTrialButton(String var) {
        if(GaltaTraActivity.getActivity() != null) {
            ((GaltaTraActivity)GaltaTraActivity.getActivity()).showTrialButton(false);
        }
    }
    public static void showTrialButton(String var) {
        // Shown only when the in-app helper does not report the full version.
        if(!GaltaTraApplication.getInappHelper().isFullversion() && GaltaTraActivity.getActivity() != null) {
            ((GaltaTraActivity)GaltaTraActivity.getActivity()).showTrialButton(true);
        }
    }

    public static void changeFontFromUserDefaults(final String fontPath) {

        Handler handler = new Handler(GaltaTraActivity.getActivity().getMainLooper());
        // The user number is read on the calling thread, and only the save is posted. User number
        // 2 gives the key "user2", the same form as the user names the view passes to
        // loadFontName.
        int userNr = SettingsUtil.getSelectedUserNumber(GaltaTraApplication.localeManager.getLearningLanguage());
        handler.post(() ->LSFontUtil.saveFontName(fontPath, GaltaTraActivity.getLanguagePrefix(),"user" + userNr));
    }

    public static void crossPromotionButtonClicked() {
        Handler handler = new Handler(GaltaTraActivity.getActivity().getMainLooper());
        handler.post(() -> {
        });
    }

    public static void finishGaltatra(final String orientation) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                Handler handler = new Handler(GaltaTraActivity.getActivity().getMainLooper());
                handler.post(() -> {
                    if (GaltaTraActivity.getActivity() != null) {
                        Intent intent = new Intent();
                        // Integer.parseInt throws NumberFormatException when the string is not a
                        // whole number. The value is returned with RESULT_OK before the activity
                        // finishes.
                        intent.putExtra("orientation", Integer.parseInt(orientation));
                        GaltaTraActivity.getActivity().setResult(Activity.RESULT_OK, intent);
                        GaltaTraActivity.getActivity().finish();
                    }
                });
            });
        }
    }


    public static void lsLog(String message) {
        // Adds the current memory summary in parentheses after the message.
        Logger.log("GaltaTraNativeInterface", message + "(" + MemoryUtil.getMemoryLogString() + ")");
    }

    public static void toggleFreeButtons() {
        Logger.error("native", "toggle free buttons");
    }

    public static void showMissingAssetAlert() {
        GaltaTraActivity activity = getActivity();
        if (!canShowMissingAssetAlert(activity)) {
            return;
        }

        activity.runOnUiThread(() -> {
            // The check is repeated on the UI thread because the activity may have started
            // finishing since the first check.
            if (!canShowMissingAssetAlert(activity)) {
                return;
            }

            synchronized (sMissingAssetAlertLock) {
                if (sMissingAssetAlertShowing) {
                    return;
                }
            }

            try {
                AlertUtil.showQuestion(
                        activity,
                        activity.getString(R.string.error_asset_title),
                        activity.getString(R.string.error_asset_message),
                        activity.getString(R.string.error_asset_button_download),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Both buttons clear the flag, so the alert can be shown again later.
                            setMissingAssetAlertShowing(false);
                            activity.downloadCurrentAssetsAgain();
                        },
                        (dialog, which) -> {
                            dialog.dismiss();
                            setMissingAssetAlertShowing(false);
                            activity.finish();
                        }
                );
                // The flag is set only after showQuestion returns. If it throws, the catch below
                // resets the flag.
                setMissingAssetAlertShowing(true);
            } catch (Exception e) {
                setMissingAssetAlertShowing(false);
                Logger.error("GaltaTraNativeInterface", "Failed to show missing asset alert: " + e.getMessage());
            }
        });
    }

    private static boolean canShowMissingAssetAlert(GaltaTraActivity activity) {
        // False for a null activity, so callers need no separate null check.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static void setMissingAssetAlertShowing(boolean showing) {
        synchronized (sMissingAssetAlertLock) {
            sMissingAssetAlertShowing = showing;
        }
    }


}
