/*
 * Binds list_item_try_out, a tile row whose bound views match list_item's except that it has no
 * description text or overlay image. bind resolves the text, background, content and foreground
 * views by id in that order and throws a NullPointerException naming the first id it cannot find.
 * inflate creates the row, attaches it only on request, and delegates to bind.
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

public final class ListItemTryOutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView itemText;

  @NonNull
  public final ImageView tileBackground;

  @NonNull
  public final RoundedImageView tileContent;

  @NonNull
  public final AppCompatImageView tileForeground;

  private ListItemTryOutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView itemText,
      @NonNull ImageView tileBackground, @NonNull RoundedImageView tileContent,
      @NonNull AppCompatImageView tileForeground) {
    this.rootView = rootView;
    this.itemText = itemText;
    this.tileBackground = tileBackground;
    this.tileContent = tileContent;
    this.tileForeground = tileForeground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTryOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemTryOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below rather than by the inflater; with true, parent must
    // be non-null.
    View root = inflater.inflate(R.layout.list_item_try_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTryOutBinding bind(@NonNull View rootView) {
    // Carries the id being looked up out of the labelled block into the error message.
    int id;
    missingId: {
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
      // The variable type casts the lookup result, so a tile_content view that is not a
      // RoundedImageView throws ClassCastException, not the missing-id error.
      RoundedImageView tileContent = ViewBindings.findChildViewById(rootView, id);
      if (tileContent == null) {
        break missingId;
      }

      id = R.id.tile_foreground;
      AppCompatImageView tileForeground = ViewBindings.findChildViewById(rootView, id);
      if (tileForeground == null) {
        break missingId;
      }

      // Built only when all four lookups succeed, so every public field is non-null.
      return new ListItemTryOutBinding((ConstraintLayout) rootView, itemText, tileBackground,
          tileContent, tileForeground);
    }
    // If, say, tile_background is absent, the break after that lookup leaves id set to it and the
    // message ends in id/tile_background.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
