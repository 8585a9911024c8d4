/*
 * Binds the dialog_subscription layout. inflate creates the tree without letting the inflater
 * attach it, optionally adds it to a parent, and bind resolves the close button and the web view
 * by id. bind fails with a NullPointerException that names the first id it cannot find. The root
 * RelativeLayout is reused as subscriptionRoot rather than looked up.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtatra.R;

public final class DialogSubscriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final RelativeLayout subscriptionRoot;

  @NonNull
  public final WebView webView;

  private DialogSubscriptionBinding(@NonNull RelativeLayout rootView, @NonNull Button closeButton,
      @NonNull RelativeLayout subscriptionRoot, @NonNull WebView webView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.subscriptionRoot = subscriptionRoot;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left to the code below so parent only supplies layout params; a true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      // closeButton is checked first, so if both views are missing the error names closeButton.
      if (closeButton == null) {
        break missingId;
      }

      // Cast rather than searched, because the root itself is the subscription container; a root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout subscriptionRoot = (RelativeLayout) rootView;

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new DialogSubscriptionBinding((RelativeLayout) rootView, closeButton, subscriptionRoot,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
