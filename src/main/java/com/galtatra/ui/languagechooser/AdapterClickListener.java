package com.galtatra.ui.languagechooser;

/**
 * What a tap on a row of the language chooser asks for: a downloaded language is chosen or
 * deleted, a downloadable one is downloaded.
 */
public interface AdapterClickListener {
    void changeLanguageClicked(Language language);

    void downloadLanguageClicked(Language language);

    void deleteLanguageClicked(Language language);
}
