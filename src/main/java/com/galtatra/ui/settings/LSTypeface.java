package com.galtatra.ui.settings;

import androidx.annotation.NonNull;

import com.galtatra.ui.languagechooser.Language;

import java.util.Objects;

/**
 * One handwriting font of a language pack, named like its folder in the pack's fnt folder. Two
 * instances are equal when name and language are, so a stored font name can be found in the
 * spinner's list with indexOf.
 */
public class LSTypeface {

    private final String fontName;
    private final Language language;

    public LSTypeface(String fontName, Language language) {
        this.fontName = fontName;
        this.language = language;
    }

    /**
     * The font name as stored in the settings and passed to the game.
     */
    public String getTypeface() {
        return fontName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LSTypeface)) return false;
        LSTypeface other = (LSTypeface) o;
        return Objects.equals(fontName, other.fontName) && language == other.language;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fontName, language);
    }

    /**
     * The spinner row shows the font name.
     */
    @NonNull
    @Override
    public String toString() {
        return fontName;
    }
}
