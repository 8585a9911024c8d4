package com.galtatra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galtatra.GaltaTraApplication;
import com.galtatra.ui.onboarding.StartDialog;

/**
 * The onboarding the backend asks for, and which one a first start shows:
 * - the backend sent no onboarding setting (e.g. it was not reached): the built-in legacy
 *   onboarding (start dialog, e-mail step, last step);
 * - it asked for its page (showScreen true and a urlToShow): that page in the upgrade dialog;
 * - it said not to (showScreen false, or no URL): none.
 * Only the first start shows either.
 */
public class OnboardingUtil {

    private static final String PREFERENCES_NAME = "onboarding";
    private static final String SHOW_SCREEN_KEY = "showScreen";
    private static final String SHOW_CLOSE_BUTTON_KEY = "showCloseButton";
    private static final String URL_TO_SHOW_KEY = "urlToShow";
    private static final String IS_FULL_SCREEN_KEY = "full_screen";
    private static final String IS_PORTRAIT_KEY = "portrait";

    /**
     * Keeps the backend's onboarding settings as they came; a null removes the setting.
     */
    public static void saveOnboardingData(String showScreen, String showCloseButton, String urlToShow,
                                          String isFullScreen, String isPortrait) {
        getPreferences(GaltaTraApplication.getContext()).edit()
                .putString(SHOW_SCREEN_KEY, showScreen)
                .putString(SHOW_CLOSE_BUTTON_KEY, showCloseButton)
                .putString(URL_TO_SHOW_KEY, urlToShow)
                .putString(IS_FULL_SCREEN_KEY, isFullScreen)
                .putString(IS_PORTRAIT_KEY, isPortrait)
                .apply();
    }

    public static boolean shouldShowLegacy(Context context) {
        return LSUserHandlerUtil.isFirstStart()
                && getPreferences(context).getString(SHOW_SCREEN_KEY, null) == null;
    }

    public static void showLegacyOnboarding(Activity activity) {
        new StartDialog(activity).show();
        // First start is marked done once the onboarding has been shown, as for the page.
        LSUserHandlerUtil.setFirstStartFalse();
    }

    public static boolean shouldShowSubscriptionOnboarding(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String url = preferences.getString(URL_TO_SHOW_KEY, null);
        return LSUserHandlerUtil.isFirstStart()
                && isTrue(preferences.getString(SHOW_SCREEN_KEY, null))
                && url != null && !url.trim().isEmpty();
    }

    public static String urlToShow() {
        return getPreferences(GaltaTraApplication.getContext()).getString(URL_TO_SHOW_KEY, null);
    }

    public static boolean isFullScreen() {
        return isTrue(getPreferences(GaltaTraApplication.getContext()).getString(IS_FULL_SCREEN_KEY, null));
    }

    /**
     * Shown unless the backend said otherwise, like the upgrade dialog's own default.
     */
    public static boolean showCloseButton() {
        String value = getPreferences(GaltaTraApplication.getContext()).getString(SHOW_CLOSE_BUTTON_KEY, null);
        return value == null || isTrue(value);
    }

    /**
     * The backend's flags come as JSON booleans or numbers: "true" or "1".
     */
    private static boolean isTrue(String value) {
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
