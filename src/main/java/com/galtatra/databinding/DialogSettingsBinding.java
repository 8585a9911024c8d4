/*
 * Binds the dialog_settings layout to typed view references. The single-argument inflate delegates
 * to the three-argument inflate, which builds the view tree without letting the inflater attach
 * it, adds it to the parent only on request, and passes it to bind. bind looks up fifteen child
 * views by id, checks each one, and hands them with the root to the private constructor. The root
 * RelativeLayout is also exposed as settingsdialog. A lookup that finds nothing stops construction
 * with a NullPointerException naming the missing id, so any binding that is returned holds
 * non-null references.
 */
package com.galtatra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtatra.R;

public final class DialogSettingsBinding implements ViewBinding {
  /**
   * The inflated top view; the same object is also exposed as settingsdialog.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView languageTextview;

  @NonNull
  public final Button learningLanguageButton;

  @NonNull
  public final TextView learningLanguageTextview;

  @NonNull
  public final TextView menuLangTextview;

  @NonNull
  public final Spinner menuLanguageSpinner;

  @NonNull
  public final Spinner menuTypefaceSpinner;

  @NonNull
  public final TextView menuTypefaceTextview;

  @NonNull
  public final Button reset;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this is the same object
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout settingsdialog;

  @NonNull
  public final Button shopButton;

  @NonNull
  public final Button supportButton;

  @NonNull
  public final TextView titleTextview;

  @NonNull
  public final Button user1Button;

  @NonNull
  public final Button user2Button;

  @NonNull
  public final Button user3Button;

  /**
   * Private so that instances come only from bind, which has already checked every looked-up view
   * for null.
   */
  private DialogSettingsBinding(@NonNull RelativeLayout rootView, @NonNull Button closeButton,
      @NonNull TextView languageTextview, @NonNull Button learningLanguageButton,
      @NonNull TextView learningLanguageTextview, @NonNull TextView menuLangTextview,
      @NonNull Spinner menuLanguageSpinner, @NonNull Spinner menuTypefaceSpinner,
      @NonNull TextView menuTypefaceTextview, @NonNull Button reset,
      @NonNull RelativeLayout settingsdialog, @NonNull Button shopButton,
      @NonNull Button supportButton, @NonNull TextView titleTextview, @NonNull Button user1Button,
      @NonNull Button user2Button, @NonNull Button user3Button) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.languageTextview = languageTextview;
    this.learningLanguageButton = learningLanguageButton;
    this.learningLanguageTextview = learningLanguageTextview;
    this.menuLangTextview = menuLangTextview;
    this.menuLanguageSpinner = menuLanguageSpinner;
    this.menuTypefaceSpinner = menuTypefaceSpinner;
    this.menuTypefaceTextview = menuTypefaceTextview;
    this.reset = reset;
    this.settingsdialog = settingsdialog;
    this.shopButton = shopButton;
    this.supportButton = supportButton;
    this.titleTextview = titleTextview;
    this.user1Button = user1Button;
    this.user2Button = user2Button;
    this.user3Button = user3Button;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes get no container to resolve against
   * and the view stays detached.
   */
  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params; attaching
    // is done separately below, and a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // Each lookup writes its id here first, so after a break it still holds the id of the view
    // that was not found.
    int id;
    // Any break leaves this block and falls through to the exception below; only a full pass
    // returns a binding.
    missingId: {
      id = R.id.closeButton;
      // findChildViewById returns null when nothing under rootView carries the id; a null result
      // skips all remaining lookups, so only the first missing view in this order is reported.
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.language_textview;
      TextView languageTextview = ViewBindings.findChildViewById(rootView, id);
      if (languageTextview == null) {
        break missingId;
      }

      id = R.id.learningLanguageButton;
      Button learningLanguageButton = ViewBindings.findChildViewById(rootView, id);
      if (learningLanguageButton == null) {
        break missingId;
      }

      id = R.id.learning_language_textview;
      TextView learningLanguageTextview = ViewBindings.findChildViewById(rootView, id);
      if (learningLanguageTextview == null) {
        break missingId;
      }

      id = R.id.menu_lang_textview;
      TextView menuLangTextview = ViewBindings.findChildViewById(rootView, id);
      if (menuLangTextview == null) {
        break missingId;
      }

      id = R.id.menuLanguageSpinner;
      Spinner menuLanguageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (menuLanguageSpinner == null) {
        break missingId;
      }

      id = R.id.menuTypefaceSpinner;
      Spinner menuTypefaceSpinner = ViewBindings.findChildViewById(rootView, id);
      if (menuTypefaceSpinner == null) {
        break missingId;
      }

      id = R.id.menu_typeface_textview;
      TextView menuTypefaceTextview = ViewBindings.findChildViewById(rootView, id);
      if (menuTypefaceTextview == null) {
        break missingId;
      }

      id = R.id.reset;
      Button reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      // The root is the dialog's own RelativeLayout, so it is cast instead of looked up; a root of
      // another type fails here with ClassCastException rather than the missing-id error.
      RelativeLayout settingsdialog = (RelativeLayout) rootView;

      id = R.id.shop_button;
      Button shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.support_button;
      Button supportButton = ViewBindings.findChildViewById(rootView, id);
      if (supportButton == null) {
        break missingId;
      }

      id = R.id.title_textview;
      TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      id = R.id.user1Button;
      Button user1Button = ViewBindings.findChildViewById(rootView, id);
      if (user1Button == null) {
        break missingId;
      }

      id = R.id.user2Button;
      Button user2Button = ViewBindings.findChildViewById(rootView, id);
      if (user2Button == null) {
        break missingId;
      }

      id = R.id.user3Button;
      Button user3Button = ViewBindings.findChildViewById(rootView, id);
      if (user3Button == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView parameter, so rootView and settingsdialog
      // refer to the same view.
      return new DialogSettingsBinding((RelativeLayout) rootView, closeButton, languageTextview,
          learningLanguageButton, learningLanguageTextview, menuLangTextview, menuLanguageSpinner,
          menuTypefaceSpinner, menuTypefaceTextview, reset, settingsdialog, shopButton,
          supportButton, titleTextview, user1Button, user2Button, user3Button);
    }
    // Turns the failed id into its full resource name, so a missing R.id.reset gives a message
    // ending in id/reset; getResourceName itself throws if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
