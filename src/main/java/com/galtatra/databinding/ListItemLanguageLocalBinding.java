/*
 * Binds one list_item_language_local row: a ConstraintLayout with a delete image button, a flag
 * image and a language chooser button. bind resolves the three children by id in that order, and
 * the shared error path reports the first one it does not find. inflate only creates the tree,
 * optionally attaches it, and calls bind.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtatra.R;

public final class ListItemLanguageLocalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageView flagImageview;

  @NonNull
  public final Button languageChooserButton;

  private ListItemLanguageLocalBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton deleteButton, @NonNull ImageView flagImageview,
      @NonNull Button languageChooserButton) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.flagImageview = flagImageview;
    this.languageChooserButton = languageChooserButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLanguageLocalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLanguageLocalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the row takes layout params from parent while the caller
    // decides whether to add it; passing true needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_language_local, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLanguageLocalBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that the message after the block names the failed id.
    int id;
    missingId: {
      id = R.id.delete_button;
      // Null means no view under the root has delete_button; the break skips the flag and chooser
      // lookups.
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.flag_imageview;
      ImageView flagImageview = ViewBindings.findChildViewById(rootView, id);
      if (flagImageview == null) {
        break missingId;
      }

      id = R.id.language_chooser_button;
      Button languageChooserButton = ViewBindings.findChildViewById(rootView, id);
      if (languageChooserButton == null) {
        break missingId;
      }

      // The root cast comes last, so a missing child is reported before a wrong root type could
      // raise ClassCastException.
      return new ListItemLanguageLocalBinding((ConstraintLayout) rootView, deleteButton,
          flagImageview, languageChooserButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
