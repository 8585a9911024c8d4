package com.galtatra.ui.languagechooser;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.R;

/**
 * One language row (list_item_language_local or list_item_language_remote). A tap on the name
 * button reports the row's adapter position; a tap on the delete button, which only local rows
 * have, reports it with delete set.
 */
class LanguageViewHolder extends RecyclerView.ViewHolder {

    final Button button;
    final ImageView flagImageView;
    /**
     * Null on remote rows, whose layout has no delete button.
     */
    final ImageButton deleteButton;

    LanguageViewHolder(View itemView, LanguageItemAdapter.PositionClickedListener listener) {
        super(itemView);
        button = itemView.findViewById(R.id.language_chooser_button);
        flagImageView = itemView.findViewById(R.id.flag_imageview);
        deleteButton = itemView.findViewById(R.id.delete_button);

        button.setOnClickListener(v -> listener.positionClicked(getAdapterPosition(), false));
        if (deleteButton != null) {
            deleteButton.setOnClickListener(v -> listener.positionClicked(getAdapterPosition(), true));
        }
    }
}
