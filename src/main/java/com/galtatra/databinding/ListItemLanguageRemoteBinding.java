/*
 * Binds a list_item_language_remote row, a RelativeLayout with a flag image and a language chooser
 * button but no delete button. inflate builds the row without letting the inflater attach it, adds
 * it to parent only when asked, and passes it to bind. bind resolves both children and throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtatra.R;

public final class ListItemLanguageRemoteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView flagImageview;

  @NonNull
  public final Button languageChooserButton;

  private ListItemLanguageRemoteBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView flagImageview, @NonNull Button languageChooserButton) {
    this.rootView = rootView;
    this.flagImageview = flagImageview;
    this.languageChooserButton = languageChooserButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLanguageRemoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLanguageRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_language_remote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLanguageRemoteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These are the same ids the local row uses, looked up here under this layout's own root.
      id = R.id.flag_imageview;
      ImageView flagImageview = ViewBindings.findChildViewById(rootView, id);
      if (flagImageview == null) {
        break missingId;
      }

      id = R.id.language_chooser_button;
      Button languageChooserButton = ViewBindings.findChildViewById(rootView, id);
      if (languageChooserButton == null) {
        // A null here means the flag was found but the chooser button was not, so the message
        // names language_chooser_button.
        break missingId;
      }

      return new ListItemLanguageRemoteBinding((RelativeLayout) rootView, flagImageview,
          languageChooserButton);
    }
    // getResourceName gives the package:type/entry form, so a missing flag view yields a message
    // ending in id/flag_imageview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
