/*
 * Holds direct references to the views of the start_dialog layout, so callers can reach them
 * without repeated lookups. Either inflate overload builds the layout and hands its root to bind.
 * bind looks up each required child by ID in a fixed order, and it constructs the binding only
 * after every lookup has succeeded. The root must be a RelativeLayout: getRoot returns it, and it
 * is also exposed as contentRelativeLayout. All fields are final and set once in the private
 * constructor, so a binding stays tied to the view tree it was built from.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtatra.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class StartDialogBinding implements ViewBinding {
  /**
   * This is the same object that bind received, cast to RelativeLayout, and getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout awardsRl;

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
  public final TextView congratulationsTextview;

  /**
   * This is not a separate child, because bind assigns the root view itself here, so this field
   * and getRoot() return the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout contentRelativeLayout;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final RoundedImageView imageView;

  @NonNull
  public final ImageView ribbonImageview;

  @NonNull
  public final RelativeLayout ribonRr;

  @NonNull
  public final TextView titleTextview;

  /**
   * The constructor is private so that instances come only from bind, after every view has been
   * checked as non-null.
   */
  private StartDialogBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout awardsRl,
      @NonNull TextView bulletText1, @NonNull TextView bulletText2, @NonNull TextView bulletText3,
      @NonNull ImageView checkmark1, @NonNull ImageView checkmark2, @NonNull ImageView checkmark3,
      @NonNull TextView congratulationsTextview, @NonNull RelativeLayout contentRelativeLayout,
      @NonNull Button continueButton, @NonNull RoundedImageView imageView,
      @NonNull ImageView ribbonImageview, @NonNull RelativeLayout ribonRr,
      @NonNull TextView titleTextview) {
    this.rootView = rootView;
    this.awardsRl = awardsRl;
    this.bulletText1 = bulletText1;
    this.bulletText2 = bulletText2;
    this.bulletText3 = bulletText3;
    this.checkmark1 = checkmark1;
    this.checkmark2 = checkmark2;
    this.checkmark3 = checkmark3;
    this.congratulationsTextview = congratulationsTextview;
    this.contentRelativeLayout = contentRelativeLayout;
    this.continueButton = continueButton;
    this.imageView = imageView;
    this.ribbonImageview = ribbonImageview;
    this.ribonRr = ribonRr;
    this.titleTextview = titleTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout params and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while parent still supplies layout
    // params; attaching happens below with addView, so the view returned here is the layout root
    // rather than the parent.
    View root = inflater.inflate(R.layout.start_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each lookup writes its ID into id before the null test, so a break out of this block leaves
    // id naming the view that was not found. For example, if bullet_text_2 is missing, id holds
    // R.id.bullet_text_2 and the lookups after it never run.
    missingId: {
      id = R.id.awards_rl;
      // The generic result of findChildViewById is cast to the declared type on assignment, so a
      // view of another class under this ID raises ClassCastException rather than the missing-view
      // exception.
      LinearLayout awardsRl = ViewBindings.findChildViewById(rootView, id);
      if (awardsRl == null) {
        break missingId;
      }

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

      id = R.id.congratulations_textview;
      TextView congratulationsTextview = ViewBindings.findChildViewById(rootView, id);
      if (congratulationsTextview == null) {
        break missingId;
      }

      // This view is not looked up; the root itself is cast, which throws ClassCastException
      // before the remaining lookups if the layout's root is not a RelativeLayout.
      RelativeLayout contentRelativeLayout = (RelativeLayout) rootView;

      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      RoundedImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ribbon_imageview;
      ImageView ribbonImageview = ViewBindings.findChildViewById(rootView, id);
      if (ribbonImageview == null) {
        break missingId;
      }

      id = R.id.ribon_rr;
      RelativeLayout ribonRr = ViewBindings.findChildViewById(rootView, id);
      if (ribonRr == null) {
        break missingId;
      }

      id = R.id.title_textview;
      TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      // This line is reached only when all thirteen lookups have returned non-null.
      return new StartDialogBinding((RelativeLayout) rootView, awardsRl, bulletText1, bulletText2,
          bulletText3, checkmark1, checkmark2, checkmark3, congratulationsTextview,
          contentRelativeLayout, continueButton, imageView, ribbonImageview, ribonRr, titleTextview);
    }
    // This is reached only through a break; getResourceName turns the numeric ID back into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
