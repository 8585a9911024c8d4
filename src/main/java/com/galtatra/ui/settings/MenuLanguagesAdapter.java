package com.galtatra.ui.settings;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galtatra.ui.languagechooser.Language;

import java.util.List;

/**
 * Menu languages for the settings spinner. Each row is the given layout, whose root must be a
 * TextView, showing Language.toString(), the language's name.
 */
public class MenuLanguagesAdapter extends ArrayAdapter<Language> {

    public MenuLanguagesAdapter(Context context, int resource, List<Language> languages) {
        super(context, resource, languages);
    }
}
