/*
 * Binds one list_item row, a ConstraintLayout holding two text views and four image views for a
 * tile. bind looks up all six children by id in a fixed order and builds the binding only when
 * every one is present. The first absent id becomes the message of a NullPointerException. inflate
 * creates the views and then calls bind, so both entry points apply the same checks.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtatra.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView itemText;

  @NonNull
  public final ImageView tileBackground;

  @NonNull
  public final RoundedImageView tileContent;

  @NonNull
  public final AppCompatImageView tileForeground;

  @NonNull
  public final AppCompatImageView tileOverlay;

  private ListItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView descriptionText,
      @NonNull TextView itemText, @NonNull ImageView tileBackground,
      @NonNull RoundedImageView tileContent, @NonNull AppCompatImageView tileForeground,
      @NonNull AppCompatImageView tileOverlay) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.itemText = itemText;
    this.tileBackground = tileBackground;
    this.tileContent = tileContent;
    this.tileForeground = tileForeground;
    this.tileOverlay = tileOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the shared error path after the block can name it.
    int id;
    missingId: {
      id = R.id.description_text;
      // Lookup order decides which id is reported: if both description_text and tile_overlay are
      // absent, the break happens here and the message names description_text.
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.item_text;
      TextView itemText = ViewBindings.findChildViewById(rootView, id);
      if (itemText == null) {
        break missingId;
      }

      id = R.id.tile_background;
      ImageView tileBackground = ViewBindings.findChildViewById(rootView, id);
      if (tileBackground == null) {
        break missingId;
      }

      id = R.id.tile_content;
      // The generic lookup result is cast to the variable's type, so a view with this id that is
      // not a RoundedImageView fails with ClassCastException instead of the missing-id error.
      RoundedImageView tileContent = ViewBindings.findChildViewById(rootView, id);
      if (tileContent == null) {
        break missingId;
      }

      id = R.id.tile_foreground;
      AppCompatImageView tileForeground = ViewBindings.findChildViewById(rootView, id);
      if (tileForeground == null) {
        break missingId;
      }

      id = R.id.tile_overlay;
      AppCompatImageView tileOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tileOverlay == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-id error.
      return new ListItemBinding((ConstraintLayout) rootView, descriptionText, itemText,
          tileBackground, tileContent, tileForeground, tileOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
