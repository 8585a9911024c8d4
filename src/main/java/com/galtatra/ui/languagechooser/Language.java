/*
 * Defines the fixed set of learning languages. Each one pairs a short language code and an asset
 * code with large and small flag images, a display-name string resource, a set count, an
 * availability flag and a version. Lookups by either code scan values() in declaration order and
 * fall back to English when nothing matches. getAvailableLanguages filters by the availability
 * flag in that same order, and this order is the order in which the chooser's adapter fills its
 * lists.
 */
package com.galtatra.ui.languagechooser;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galtatra.GaltaTraApplication;
import com.galtatra.R;

import java.util.ArrayList;
import java.util.List;

public enum Language {
    /**
     * Constructor order is language code, asset code, large flag, small flag, number of sets, name
     * string, availability, version. The two codes differ for several entries, so each lookup must
     * use the method for the code it holds.
     */
    LANGUAGE_ENGLISH("en", "en-US", R.drawable.flag_en, R.drawable.flag_en_small, 6, R.string.language_en_US, true, 1 /* version*/),
    LANGUAGE_PORTUGAL("pt", "pt-BR", R.drawable.flag_br, R.drawable.flag_br_small, 6, R.string.language_pt_BR, true, 2 /* version*/),
    LANGUAGE_SPANISH("es", "es-ES", R.drawable.flag_es, R.drawable.flag_es_small, 6, R.string.language_es_ES, true, 1 /* version*/),
    LANGUAGE_FRENCH("fr", "fr-FR", R.drawable.flag_fr, R.drawable.flag_fr_small, 6, R.string.language_fr_FR, true, 1 /* version*/),
    LANGUAGE_GERMAN("de", "de-DE", R.drawable.flag_de, R.drawable.flag_de_small, 6, R.string.language_de_DE, true, 1 /* version*/),
    LANGUAGE_DUTCH("nl", "nl-NL", R.drawable.flag_nl, R.drawable.flag_nl_small, 3, R.string.language_nl_NL, true, 1 /* version*/),
    LANGUAGE_JAPANISH("ja", "jp-JP", R.drawable.flag_jp, R.drawable.flag_jp_small, 4, R.string.language_jp_JP, true, 1 /* version*/),
    LANGUAGE_SWEDISH("se", "se-SE", R.drawable.flag_sw, R.drawable.flag_sw_small, 3, R.string.language_se_SE, true, 1 /* version*/),
    LANGUAGE_NORVEGIAN("no", "nv-NV", R.drawable.flag_no, R.drawable.flag_no_small, 3, R.string.language_nv_NV, true, 1 /* version*/),
    LANGUAGE_DANISH("da", "dk-DK", R.drawable.flag_da, R.drawable.flag_da_small, 3, R.string.language_dk_DK, true, 1 /* version*/),
    LANGUAGE_FINNISH("fi", "fi-FI", R.drawable.flag_fi, R.drawable.flag_fi_small, 3, R.string.language_fi_FI, true, 1 /* version*/),
    LANGUAGE_ARABIC("ar", "sa-SA", R.drawable.flag_sa, R.drawable.flag_sa_small, 2, R.string.language_sa_SA, true, 1 /* version*/);

    private final int flagResource;
    private final int smallFlagResource;
    private final String assetCode;
    private final String langCode;
    private final int numberOfSets;
    private final int stringResource;
    private final boolean available;
    private final int version;

    Language(String langCode, String assetCode, int flagResource, int smallFlagResource, int numberOfSets, int stringResource, boolean available, int version) {
        this.langCode = langCode;
        this.assetCode = assetCode;
        this.flagResource = flagResource;
        this.smallFlagResource = smallFlagResource;
        this.numberOfSets = numberOfSets;
        this.stringResource = stringResource;
        this.available = available;
        this.version = version;
    }

    /**
     * The match uses String.equals, so it is case-sensitive, and a null or unknown code returns
     * LANGUAGE_ENGLISH rather than null. Example: "pt" gives LANGUAGE_PORTUGAL, while "PT" gives
     * LANGUAGE_ENGLISH.
     */
    public static Language getLanguageForLangCode(String langCode) {
        for (Language language : Language.values()) {
            if (language.langCode.equals(langCode)) {
                return language;
            }
        }
        return LANGUAGE_ENGLISH;
    }

    /**
     * Same fallback as getLanguageForLangCode, but matched against asset codes such as "pt-BR".
     */
    public static Language getLanguageForAssetCode(String assetCode) {
        for (Language language : Language.values()) {
            if (language.assetCode.equals(assetCode)) {
                return language;
            }
        }
        return LANGUAGE_ENGLISH;
    }

    /**
     * Builds a new list on each call, so a caller may change it without touching the enum. With
     * every entry marked available, all twelve are returned in declaration order.
     */
    public static List<Language> getAvailableLanguages() {
        List<Language> available = new ArrayList<>();
        for (Language language : Language.values()) {
            if (language.isAvailable()) {
                available.add(language);
            }
        }
        return available;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Looks up the display name through the application-wide context on each call, so no
        // caller needs to pass a context.
        return GaltaTraApplication.getContext().getString(getStringResource());
    }

    /**
     * The int resource id is boxed to Integer here, so the result is never null.
     */
    public Integer getFlagIcon() {
        return flagResource;
    }

    public Drawable getFlagDrawable(Context context) {
        return ContextCompat.getDrawable(context, flagResource);
    }

    public Drawable getSmallFlagDrawable(Context context) {
        return ContextCompat.getDrawable(context, smallFlagResource);
    }

    public String getLangCode() {
        return langCode;
    }

    public String getAssetCode() {
        return assetCode;
    }

    public int getNumberOfSets() {
        return numberOfSets;
    }

    public int getStringResource() {
        return stringResource;
    }

    public boolean isAvailable() {
        return available;
    }
}
