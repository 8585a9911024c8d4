/*
 * Wraps list_item_language_separator, a layout whose root is a single TextView, so binding needs
 * no id lookup and cannot fail on a missing child.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galtatra.R;

public final class ListItemLanguageSeparatorBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView separatorTitle;

  private ListItemLanguageSeparatorBinding(@NonNull TextView rootView,
      @NonNull TextView separatorTitle) {
    this.rootView = rootView;
    this.separatorTitle = separatorTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLanguageSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLanguageSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_language_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLanguageSeparatorBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what stops a binding with null fields from
    // being built.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The title is the root TextView itself; a root of another type throws ClassCastException
    // here.
    TextView separatorTitle = (TextView) rootView;
    return new ListItemLanguageSeparatorBinding((TextView) rootView, separatorTitle);
  }
}
