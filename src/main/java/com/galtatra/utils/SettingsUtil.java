package com.galtatra.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtatra.GaltaTraApplication;
import com.galtatra.ui.languagechooser.Language;

/**
 * Settings kept per learning language (profile, font per profile, installed pack version) and the
 * app-config strings fetched at start.
 */
public class SettingsUtil {

    private static final String PREFERENCES_NAME = "settings";
    private static final String SELECTED_USER_KEY = "selectedUser-";
    private static final String ASSET_VERSION_KEY = "assetVersion-";
    private static final String CONFIG_KEY = "config-";
    /**
     * App-config entry for the trial button's title: "trial_button_title_<menu langCode>" (e.g.
     * trial_button_title_de) for one menu language, "trial_button_title" for all.
     */
    private static final String TRIAL_BUTTON_TITLE_CONFIG = "trial_button_title";

    private static final int DEFAULT_USER_NUMBER = 1;
    /**
     * A pack whose version was never stored came with an app that stored none: its first version.
     */
    private static final int DEFAULT_ASSET_VERSION = 1;

    /**
     * The profile (1 to 3) chosen for the language; profile 1 until one is chosen.
     */
    public static int getSelectedUserNumber(Language language) {
        return getPreferences().getInt(SELECTED_USER_KEY + language.getAssetCode(), DEFAULT_USER_NUMBER);
    }

    public static void setSelectedUserNumber(Language language, int userNumber) {
        getPreferences().edit().putInt(SELECTED_USER_KEY + language.getAssetCode(), userNumber).apply();
    }

    /**
     * The profile's font, read where the game reads it (LSFontUtil, keyed by the language's asset
     * code and "userN"), so a font chosen here is the one the game starts with.
     */
    public static String getSelectedFont(Language language, String userName) {
        return LSFontUtil.loadFontName(language.getAssetCode(), userName);
    }

    public static void setSelectedFont(Language language, String font, String userName) {
        LSFontUtil.saveFontName(font, language.getAssetCode(), userName);
    }

    public static void setAssetVersion(String assetCode, int version) {
        getPreferences().edit().putInt(ASSET_VERSION_KEY + assetCode, version).apply();
    }

    public static int getAssetVersion(String assetCode) {
        return getPreferences().getInt(ASSET_VERSION_KEY + assetCode, DEFAULT_ASSET_VERSION);
    }

    /**
     * The trial button's title from the app config for this menu language, else for all
     * languages, else null (the caller then uses its own string). It may hold HTML.
     */
    public static String getTrialButtonTitle(Language menuLanguage) {
        String title = getConfigString(TRIAL_BUTTON_TITLE_CONFIG + "_" + menuLanguage.getLangCode());
        if (title == null) {
            title = getConfigString(TRIAL_BUTTON_TITLE_CONFIG);
        }
        return title;
    }

    /**
     * Stores one entry of the app config's "app" map.
     */
    public static void saveConfigString(String key, String value) {
        getPreferences().edit().putString(CONFIG_KEY + key, value).apply();
    }

    private static String getConfigString(String key) {
        String value = getPreferences().getString(CONFIG_KEY + key, null);
        return value == null || value.trim().isEmpty() ? null : value;
    }

    private static SharedPreferences getPreferences() {
        return GaltaTraApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
