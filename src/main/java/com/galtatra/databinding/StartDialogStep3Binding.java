/*
 * Gives typed access to the views of the start_dialog_step3 layout: three bullet texts with
 * checkmark images, a title, a rounded image, and continue and skip buttons. Both inflate
 * overloads create the layout and pass its root to bind. bind looks up the ten children by ID one
 * after another and constructs the binding only when none is null. Otherwise it throws
 * NullPointerException with the resource name of the first missing one. The root is kept only as
 * rootView, with no second field pointing at it.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtatra.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class StartDialogStep3Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bulletText1;

  @NonNull
  public final TextView bulletText2;

  @NonNull
  public final TextView bulletText3;

  @NonNull
  public final ImageView checkmark1;

  @NonNull
  public final ImageView checkmark2;

  @NonNull
  public final ImageView checkmark3;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final RoundedImageView imageView2;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView titleTextview;

  /**
   * The constructor is private; only bind calls it, after checking that every argument is
   * non-null.
   */
  private StartDialogStep3Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView bulletText1, @NonNull TextView bulletText2, @NonNull TextView bulletText3,
      @NonNull ImageView checkmark1, @NonNull ImageView checkmark2, @NonNull ImageView checkmark3,
      @NonNull Button continueButton, @NonNull RoundedImageView imageView2,
      @NonNull Button skipButton, @NonNull TextView titleTextview) {
    this.rootView = rootView;
    this.bulletText1 = bulletText1;
    this.bulletText2 = bulletText2;
    this.bulletText3 = bulletText3;
    this.checkmark1 = checkmark1;
    this.checkmark2 = checkmark2;
    this.checkmark3 = checkmark3;
    this.continueButton = continueButton;
    this.imageView2 = imageView2;
    this.skipButton = skipButton;
    this.titleTextview = titleTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartDialogStep3Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout params and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartDialogStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies layout
    // params; the addView below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.start_dialog_step3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartDialogStep3Binding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A missing view breaks out of this block with id still set to its ID. For example, if
    // checkmark2 is absent, id equals R.id.checkmark2 and checkmark3 onward are never looked up.
    missingId: {
      id = R.id.bullet_text_1;
      TextView bulletText1 = ViewBindings.findChildViewById(rootView, id);
      if (bulletText1 == null) {
        break missingId;
      }

      id = R.id.bullet_text_2;
      TextView bulletText2 = ViewBindings.findChildViewById(rootView, id);
      if (bulletText2 == null) {
        break missingId;
      }

      id = R.id.bullet_text_3;
      TextView bulletText3 = ViewBindings.findChildViewById(rootView, id);
      if (bulletText3 == null) {
        break missingId;
      }

      id = R.id.checkmark1;
      ImageView checkmark1 = ViewBindings.findChildViewById(rootView, id);
      if (checkmark1 == null) {
        break missingId;
      }

      id = R.id.checkmark2;
      ImageView checkmark2 = ViewBindings.findChildViewById(rootView, id);
      if (checkmark2 == null) {
        break missingId;
      }

      id = R.id.checkmark3;
      ImageView checkmark3 = ViewBindings.findChildViewById(rootView, id);
      if (checkmark3 == null) {
        break missingId;
      }

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.imageView2;
      // The result is cast to RoundedImageView on assignment, so a plain ImageView under this ID
      // fails with ClassCastException instead of the missing-view exception.
      RoundedImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.title_textview;
      TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      // The root is cast only here, after all ten lookups have succeeded, and a root that is not a
      // RelativeLayout throws ClassCastException.
      return new StartDialogStep3Binding((RelativeLayout) rootView, bulletText1, bulletText2,
          bulletText3, checkmark1, checkmark2, checkmark3, continueButton, imageView2, skipButton,
          titleTextview);
    }
    // This is reached only via a break; getResourceName turns the ID into its full
    // package:type/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
