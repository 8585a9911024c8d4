package com.galtatra.ui.languagechooser;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the separator row between the downloaded and the downloadable languages; its text comes
 * from the layout.
 */
class LanguageSeparatorViewHolder extends RecyclerView.ViewHolder {

    LanguageSeparatorViewHolder(TextView separatorTitle) {
        super(separatorTitle);
    }
}
