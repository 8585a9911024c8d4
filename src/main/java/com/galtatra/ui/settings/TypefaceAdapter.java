package com.galtatra.ui.settings;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Fonts of the learning language for the settings spinner. Each row is the given layout, whose
 * root must be a TextView, showing LSTypeface.toString(), the font name.
 */
public class TypefaceAdapter extends ArrayAdapter<LSTypeface> {

    public TypefaceAdapter(Context context, int resource, List<LSTypeface> typefaces) {
        super(context, resource, typefaces);
    }
}
