/*
 * Wraps the list_item_dropdown_languages layout, whose root is itself a CheckedTextView with no
 * bound children, so no id lookup is needed and bind cannot fail on a missing child.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galtatra.R;

public final class ListItemDropdownLanguagesBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView text1;

  private ListItemDropdownLanguagesBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDropdownLanguagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDropdownLanguagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_dropdown_languages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDropdownLanguagesBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so without this check a binding with null fields could be built;
    // the message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // text1 is the root view cast again, so both fields refer to the same CheckedTextView; a root
    // of another type throws ClassCastException.
    CheckedTextView text1 = (CheckedTextView) rootView;
    return new ListItemDropdownLanguagesBinding((CheckedTextView) rootView, text1);
  }
}
