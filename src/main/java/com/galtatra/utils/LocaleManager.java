/*
 * Stores the app's menu language and a separate learning language in the default
 * SharedPreferences, and builds Contexts whose resources use a chosen locale. The constructor
 * seeds the menu language from the device language when none is stored. setLocale then rebuilds a
 * context from the stored code, while setNewMenuLocale first writes a new code and then rebuilds.
 * The static helpers read a string or a dimension in a given language through a temporary
 * configuration context, leaving the caller's context alone. Every locale is built from a language
 * code alone, so no country or script variant is applied.
 */
package com.galtatra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.galtatra.ui.languagechooser.Language;

import java.util.List;
import java.util.Locale;

public class LocaleManager {
    private final static String TAG = "LocaleManager";
    private final static String LANGUAGE_KEY = "language_key";
    private final static String LEARNING_LANGUAGE_KEY = "menu_language_key";
    private final SharedPreferences prefs;

    /**
     * The first construction seeds the menu language: when LANGUAGE_KEY is absent,
     * setDefaultLanguage persists a code chosen from the device language, which also replaces the
     * process default Locale. Later constructions find the key and leave it unchanged.
     */
    public LocaleManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String menuLanguage = prefs.getString(LANGUAGE_KEY, null);
        if (menuLanguage == null) {
            setDefaultLanguage(context);
        }
    }

    /**
     * set current locale
     */
    public Context setLocale(Context c) {
        // The caller must use the returned Context, because the passed one keeps its old
        // resources. If the key is missing, the lookup falls back to the English code.
        return updateResources(c, getMenuLanguage().getLangCode());
    }

    /**
     * Set new Locale with context
     */
    public Context setNewMenuLocale(Context c, Language language) {
        // The code is written before the resources are rebuilt, so a later setLocale or
        // getMenuLanguage returns the new language even if the returned Context is discarded.
        persistLanguage(language.getLangCode());
        return updateResources(c, language.getLangCode());
    }

    /**
     * Get menu language from prefs
     */
    public Language getMenuLanguage() {
        String menuLanguage = prefs.getString(LANGUAGE_KEY, Language.LANGUAGE_ENGLISH.getLangCode());
        return Language.getLanguageForLangCode(menuLanguage);
    }

    /**
     * Get language to learn from prefs
     */
    public synchronized Language getLearningLanguage() {
        // This method and setLearningLanguage are synchronized on this instance. The learning
        // language has its own key, separate from LANGUAGE_KEY, and defaults to the English code
        // when it has never been set.
        String learningLanguage = prefs.getString(LEARNING_LANGUAGE_KEY, Language.LANGUAGE_ENGLISH.getLangCode());
        return Language.getLanguageForLangCode(learningLanguage);
    }

    /**
     * Set the language to learn
     */
    public synchronized void setLearningLanguage(Language learningLanguage) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LEARNING_LANGUAGE_KEY, learningLanguage.getLangCode());
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    /**
     * Persist language
     *
     * @param lang (String) to persist
     */
    private void persistLanguage(String lang) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LANGUAGE_KEY, lang);
        editor.commit();
    }

    /**
     * Configure locale
     *
     * @param langCode        (String) to configure
     */
    private Context updateResources(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        // Besides building the returned context, this replaces the JVM-wide default Locale. Later
        // Locale.getDefault calls, including the one in setDefaultLanguage, will see it.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // The configuration is copied so the resources of the passed context are not changed; only
        // the new context gets the locale.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Return current Locale
     *
     * @param res (Resource) to use
     * @return Locale to use
     */
    public static Locale getMenuLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // API 24 and above expose a locale list whose first entry is the primary locale; older
        // levels have only the single locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? config.getLocales().get(0)
                : config.locale;
    }

    /**
     * Set the default language following the device locale
     */
    private void setDefaultLanguage(Context context) {
        // This is the language code of the process default locale, for example "fr" for French
        // (France) or "nb" for Norwegian Bokmål. Both "no" and "nb" map to the Norwegian entry,
        // and any unlisted code, such as "it", falls back to English.
        String deviceLanguage = Locale.getDefault().getLanguage();
        switch (deviceLanguage) {
            case "en":
                setNewMenuLocale(context, Language.LANGUAGE_ENGLISH);
                break;

            case "fr":
                setNewMenuLocale(context, Language.LANGUAGE_FRENCH);
                break;

            case "de":
                setNewMenuLocale(context, Language.LANGUAGE_GERMAN);
                break;

            case "no":
            case "nb":
                setNewMenuLocale(context, Language.LANGUAGE_NORVEGIAN);
                break;

            case "sv":
                setNewMenuLocale(context, Language.LANGUAGE_SWEDISH);
                break;

            case "es":
                setNewMenuLocale(context, Language.LANGUAGE_SPANISH);
                break;

            case "da":
                setNewMenuLocale(context, Language.LANGUAGE_DANISH);
                break;

            case "fi":
                setNewMenuLocale(context, Language.LANGUAGE_FINNISH);
                break;

            case "nl":
                setNewMenuLocale(context, Language.LANGUAGE_DUTCH);
                break;

            case "ja":
                setNewMenuLocale(context, Language.LANGUAGE_JAPANISH);
                break;

            case "ar":
                setNewMenuLocale(context, Language.LANGUAGE_ARABIC);
                break;

            case "pt":
                setNewMenuLocale(context, Language.LANGUAGE_PORTUGAL);
                break;

            default:
                setNewMenuLocale(context, Language.LANGUAGE_ENGLISH);
                break;
        }
    }

    public static boolean isLanguageDownloaded(Context context, String languageCode) {
        // The result depends only on whether FileUtil finds a folder for the given code.
        return FileUtil.isLanguageFolderExist(context, languageCode);
    }

    public static List<Language> getAvailableLanguages() {
        return Language.getAvailableLanguages();
    }

    public static String getString(Context context, Language language, int resId){
        Configuration configuration = context.getResources().getConfiguration();
        Configuration newConfig = new Configuration(configuration);

        // Both branches build a locale from the language code alone: API 36 and above use the
        // Locale.of factory, and earlier levels use the constructor.
        if (Build.VERSION.SDK_INT >= 36) {
            newConfig.setLocale(Locale.of(language.getLangCode()));
        } else {
            newConfig.setLocale(new Locale(language.getLangCode()));
        }

        // A fresh configuration context is created on every call, so the passed context keeps its
        // own locale. For example, asking for French while the UI is in English returns the French
        // string without switching the UI.
        Context newContext = context.createConfigurationContext(newConfig);
        return newContext.getResources().getString(resId);
    }

    public static float getDimens(Activity activity, Language language, int resId){
        Configuration configuration = activity.getResources().getConfiguration();
        Configuration newConfig = new Configuration(configuration);
        // This follows the same approach as getString but assigns the locale field directly;
        // getDimension returns a pixel value for the current display metrics.
        newConfig.locale = new Locale(language.getLangCode());

        Context newContext = activity.createConfigurationContext(newConfig);
        return newContext.getResources().getDimension(resId);
    }

}
