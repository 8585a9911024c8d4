/*
 * Wraps the start_dialog_step2 layout, giving typed access to its two buttons, two text views and
 * the email EditText. inflate builds the layout and passes the root to bind. bind finds each child
 * by ID in a fixed order and throws NullPointerException naming the first one that is absent. The
 * root must be a RelativeLayout.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtatra.R;

public final class StartDialogStep2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final EditText emailTextView;

  @NonNull
  public final TextView mainTextView;

  @NonNull
  public final Button skipButton;

  /**
   * The constructor is private, so only bind creates instances, and it does so once all five views
   * are found.
   */
  private StartDialogStep2Binding(@NonNull RelativeLayout rootView,
      @NonNull Button continueButton, @NonNull TextView descriptionTextView,
      @NonNull EditText emailTextView, @NonNull TextView mainTextView,
      @NonNull Button skipButton) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.descriptionTextView = descriptionTextView;
    this.emailTextView = emailTextView;
    this.mainTextView = mainTextView;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartDialogStep2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartDialogStep2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means parent only supplies layout params; attaching happens in the next step,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.start_dialog_step2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartDialogStep2Binding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is updated before each lookup, so after a break it still holds the ID of the missing view
    // and the later lookups are skipped.
    missingId: {
      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.emailTextView;
      // The found view is cast to EditText on assignment, so a view of a different class under
      // this ID raises ClassCastException, not the missing-view exception.
      EditText emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.mainTextView;
      TextView mainTextView = ViewBindings.findChildViewById(rootView, id);
      if (mainTextView == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The root is cast here, after all five lookups succeed, and a root of another type fails
      // with ClassCastException.
      return new StartDialogStep2Binding((RelativeLayout) rootView, continueButton,
          descriptionTextView, emailTextView, mainTextView, skipButton);
    }
    // This is reached only through a break; the resource name gives the message the
    // package:type/name form of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
