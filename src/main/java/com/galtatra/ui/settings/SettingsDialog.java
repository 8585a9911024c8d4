/*
 * Shows the settings dialog: three user profiles, the menu language, a font for the learning
 * language, a reset action and links to the language chooser, support and shop. Labels are
 * localized through LocaleManager in the current menu language. The learning language decides
 * which fonts are offered and scopes the stored user number and per-user font in SettingsUtil.
 * Both spinners ignore their first selection callback, which Spinner delivers for the initial
 * selection, so only later picks take effect. The constructor context must be an Activity, since
 * initLayout casts it unconditionally, and several buttons further cast it to BaseActivity or
 * GaltaTraActivity.
 */
package com.galtatra.ui.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraApplication;
import com.galtatra.R;
import com.galtatra.ui.BaseActivity;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.utils.DeviceUtil;
import com.galtatra.utils.FileUtil;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.LocaleManager;
import com.galtatra.utils.Logger;
import com.galtatra.utils.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsDialog extends AppCompatDialog {
    private static final String SUPPORT_URL = "http://www.app-support.example/support";

    private static final String TAG = "SettingsDialog";

    /**
     * Each flag stays false until its spinner's first onItemSelected, which is swallowed. After
     * that every selection is treated as a user choice.
     */
    private boolean languagesLoaded       = false;
    private boolean fontsLoaded           = false;
    /**
     * The constructor's own context is kept because a dialog's getContext returns a theme wrapper
     * around it, and the instanceof checks and casts here need the caller's actual type.
     */
    private Context context;
    private Button  user1Button;
    private Button  user2Button;
    private Button  user3Button;
    /**
     * Active user, 1 to 3. The SettingsUtil key is "user" plus this number, so 2 gives "user2".
     */
    private int     selectedUserNumber    = 1;
    /**
     * Fonts offered for the learning language, in spinner order. Spinner positions index directly
     * into this list.
     */
    private List<LSTypeface> typefaceList;
    private Spinner typefaceSpinner;

    public SettingsDialog(Context context) {
        super(context);
        initLayout(context);
    }

    public SettingsDialog(Context context, int theme) {
        super(context, theme);
        initLayout(context);
    }

    protected SettingsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initLayout(context);
    }

    private void initLayout(final Context context) {
        this.context = context;

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Both languages are read once and captured by the listeners, so changes made elsewhere
        // while the dialog is open do not reach its labels or font list.
        final Language menuLanguage = GaltaTraApplication.localeManager.getMenuLanguage();
        final Language learningLanguage = GaltaTraApplication.localeManager.getLearningLanguage();

        // Create a list of all available typefaces
        typefaceList = new ArrayList<LSTypeface>();
        for (String typefaceString : LSFontUtil.getFonts(context, learningLanguage)) {
            typefaceList.add(new LSTypeface(typefaceString, learningLanguage));
        }

        // Loaded before updateUserSelection runs below, so the first highlight matches the stored
        // user.
        selectedUserNumber = SettingsUtil.getSelectedUserNumber(learningLanguage);
        user1Button = findViewById(R.id.user1Button);
        // Each user handler saves the number, notifies the game activity if it hosts the dialog,
        // moves the font spinner to that user's saved font, and then redraws the highlights.
        user1Button.setOnClickListener(v -> {
            selectedUserNumber = 1;
            SettingsUtil.setSelectedUserNumber(learningLanguage, selectedUserNumber);
            if (isInGaltatra()) {
                final GaltaTraActivity activity = (GaltaTraActivity) GaltaTraActivity.getActivity();
                activity.userSelected("user1");
            }
            selectFontForUser(learningLanguage, "user1");
            updateUserSelection();
        });
        user2Button = findViewById(R.id.user2Button);
        user2Button.setOnClickListener(v -> {
            selectedUserNumber = 2;
            SettingsUtil.setSelectedUserNumber(learningLanguage, selectedUserNumber);
            if (isInGaltatra()) {
                final GaltaTraActivity activity = (GaltaTraActivity) GaltaTraActivity.getActivity();
                activity.userSelected("user2");
            }
            selectFontForUser(learningLanguage, "user2");
            updateUserSelection();
        });
        user3Button = findViewById(R.id.user3Button);
        user3Button.setOnClickListener(v -> {
            selectedUserNumber = 3;
            SettingsUtil.setSelectedUserNumber(learningLanguage, selectedUserNumber);
            if (isInGaltatra()) {
                final GaltaTraActivity activity = (GaltaTraActivity) GaltaTraActivity.getActivity();
                activity.userSelected("user3");
            }
            selectFontForUser(learningLanguage, "user3");
            updateUserSelection();
        });
        updateUserSelection();

        // close settings dialog when user clicks its 'x' button
        final View closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> dismiss());

        findViewById(R.id.learningLanguageButton).setOnClickListener(view -> {
            ((BaseActivity) context).openLanguageChooser(false);
            dismiss();
        });
        findViewById(R.id.support_button).setOnClickListener(view -> {
            // Dismisses before starting the browser intent. If no app can view the URL, the
            // exception is logged and the dialog stays closed.
            try {
                dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(SUPPORT_URL));
                SettingsDialog.this.context.startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                Log.e(TAG, "Support button - error", anfe);
            }
        });
        findViewById(R.id.shop_button).setOnClickListener(view -> {
            dismiss();
            ((BaseActivity) context).showSubscription(SettingsDialog.this.context, null, false);
        });

        // The learning language button shows that language's name from the context's resources,
        // while the labels below are fetched through LocaleManager in the menu language.
        String learningLanguageName = context.getString(learningLanguage.getStringResource());

        Button learningLanguageButton =  findViewById(R.id.learningLanguageButton);
        learningLanguageButton.setText(learningLanguageName);
        Button resetButton =  findViewById(R.id.reset);
        resetButton.setText(LocaleManager.getString((Activity) context, menuLanguage, R.string.reset_game));
        Button support = findViewById(R.id.support_button);
        support.setText(LocaleManager.getString((Activity) context, menuLanguage, R.string.support));
        Button shop = findViewById(R.id.shop_button);
        shop.setText(LocaleManager.getString((Activity) context, menuLanguage, R.string.shop));
        TextView tvTitle = findViewById(R.id.title_textview);
        tvTitle.setText(LocaleManager.getString((Activity) context, menuLanguage, R.string.settings));
        TextView tvLang = findViewById(R.id.language_textview);
        tvLang.setText(LocaleManager.getString((Activity) context, menuLanguage, R.string.language));
        TextView tvMenuLang = findViewById(R.id.menu_lang_textview);
        tvMenuLang.setText(LocaleManager.getString((Activity) context, menuLanguage, R.string.app_language));
        TextView tvLearningLang = findViewById(R.id.learning_language_textview);
        tvLearningLang.setText(LocaleManager.getString((Activity) context, menuLanguage, R.string.asset_language));
        TextView tvMenuTypeface = findViewById(R.id.menu_typeface_textview);
        tvMenuTypeface.setText(LocaleManager.getString((Activity) context, menuLanguage, R.string.LSTypeface));

        // Language spinner
        final Spinner spinner = findViewById(R.id.menuLanguageSpinner);
        // Application of the Array to the Spinner
        final MenuLanguagesAdapter spinnerArrayAdapter = new MenuLanguagesAdapter(context, R.layout.spinner_item, Language.getAvailableLanguages());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Preselects the current menu language. The callback delivered for this initial selection
        // is the one that languagesLoaded swallows.
        spinner.setSelection(Language.getAvailableLanguages().indexOf(GaltaTraApplication.localeManager.getMenuLanguage()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Example: opening the dialog reports the current language's position with
                // languagesLoaded false, which only sets the flag. A later tap on position 2 looks
                // up the language at index 2 and applies it through setNewLocale.
                if (languagesLoaded) {
                    final Language language =  Language.getAvailableLanguages().get(position);
                    setNewLocale(language,false);
                    Logger.log(TAG, "Change menu language to: " + language.getLangCode());
                    dismiss();
                } else {
                    languagesLoaded = true;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Typeface spinner
        typefaceSpinner = findViewById(R.id.menuTypefaceSpinner);
        // Application of the Array to the Spinner
        final TypefaceAdapter typefaceSpinnerArrayAdapter = new TypefaceAdapter(context, R.layout.spinner_item, typefaceList);
        typefaceSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typefaceSpinner.setAdapter(typefaceSpinnerArrayAdapter);
        // Restores the current user's saved font. indexOf matches by LSTypeface.equals, and a font
        // missing from the list falls back to position 0.
        LSTypeface selectedTypeface = new LSTypeface(SettingsUtil.getSelectedFont(learningLanguage, "user" + selectedUserNumber), learningLanguage);
        int indexOfTypeface = typefaceList.indexOf(selectedTypeface);
        if (indexOfTypeface == -1) indexOfTypeface = 0;
        typefaceSpinner.setSelection(indexOfTypeface);
        typefaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (fontsLoaded) {
                    // The position maps straight into typefaceList, which backs the adapter. The
                    // font is stored for whichever user is active when the selection happens.
                    final String selectedFont = typefaceList.get(position).getTypeface();
                    final String username = "user" + selectedUserNumber;
                    SettingsUtil.setSelectedFont(learningLanguage, selectedFont, username);

                    if (isInGaltatra()) {
                        final GaltaTraActivity activity = (GaltaTraActivity) GaltaTraActivity.getActivity();
                        activity.fontSelected(selectedFont);
                    }
                } else {
                    fontsLoaded = true;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        // Reset depends on the host. Outside the game it deletes the selected user's progress
        // files and leaves the dialog open; inside the game the activity resets itself and the
        // dialog closes.
        findViewById(R.id.reset).setOnClickListener(view -> {
            if (!isInGaltatra()) {
                FileUtil.removeProgressFiles(context, SettingsUtil.getSelectedUserNumber(learningLanguage));
            } else {
                final GaltaTraActivity activity = (GaltaTraActivity) GaltaTraActivity.getActivity();
                activity.resetGame();
                dismiss();
            }
        });

        setFontFaces();

    }

    private void selectFontForUser(Language learningLanguage, String username) {
        // Uses the same lookup as the initial selection, with a missing font mapping to position
        // 0. If the position changes, the spinner listener fires and, once fontsLoaded is true,
        // stores that font for the current user.
        String selectedFont = SettingsUtil.getSelectedFont(learningLanguage, username);
        LSTypeface selectedTypeface = new LSTypeface(selectedFont, learningLanguage);
        int indexOfTypeface = typefaceList.indexOf(selectedTypeface);
        if (indexOfTypeface == -1) indexOfTypeface = 0;
        typefaceSpinner.setSelection(indexOfTypeface);
    }

    private boolean setNewLocale(final Language language, final boolean restartProcess) {
        GaltaTraApplication.localeManager.setNewMenuLocale(context, language);
        // Outside the game activity, a BaseActivity host is restarted after the new menu locale
        // has been stored.
        if (!isInGaltatra() && context instanceof BaseActivity) {
                ((BaseActivity) context).restart(false);
        }
        // The only caller in this class passes false, so the dialog is dismissed and the process
        // keeps running.
        if (restartProcess) {
            System.exit(0);
        } else {
            dismiss();
        }
        return true;
    }

    /**
     * Applies the bundled Comfortaa bold font to the user, action and language buttons and to
     * three of the headings.
     */
    private void setFontFaces() {
        final Typeface comfortaaTypeface = LSFontUtil.getFontFromRes(R.raw.comfortaa_bold);
        ((Button) findViewById(R.id.user1Button)).setTypeface(comfortaaTypeface);
        ((Button) findViewById(R.id.user2Button)).setTypeface(comfortaaTypeface);
        ((Button) findViewById(R.id.user3Button)).setTypeface(comfortaaTypeface);
        ((Button) findViewById(R.id.support_button)).setTypeface(comfortaaTypeface);
        ((Button) findViewById(R.id.reset)).setTypeface(comfortaaTypeface);
        ((Button) findViewById(R.id.shop_button)).setTypeface(comfortaaTypeface);
        ((Button) findViewById(R.id.learningLanguageButton)).setTypeface(comfortaaTypeface);
        ((TextView) findViewById(R.id.title_textview)).setTypeface(comfortaaTypeface);
        ((TextView) findViewById(R.id.language_textview)).setTypeface(comfortaaTypeface);
        ((TextView) findViewById(R.id.menu_lang_textview)).setTypeface(comfortaaTypeface);
    }

    private void updateUserSelection() {
        // All three buttons are reset to their plain images first, so a number from 1 to 3
        // highlights exactly one button and any other value highlights none.
        user1Button.setBackground(getContext().getResources().getDrawable(R.drawable.kid1));
        user2Button.setBackground(getContext().getResources().getDrawable(R.drawable.kid2));
        user3Button.setBackground(getContext().getResources().getDrawable(R.drawable.kid3));
        switch (selectedUserNumber) {
            case 1:
                user1Button.setBackground(getContext().getResources().getDrawable(R.drawable.kid1_active));
                break;
            case 2:
                user2Button.setBackground(getContext().getResources().getDrawable(R.drawable.kid2_active));
                break;
            case 3:
                user3Button.setBackground(getContext().getResources().getDrawable(R.drawable.kid3_active));
                break;
        }
    }

    @Override
    public void dismiss() {
        // Return to portrait orientation
        if (context instanceof GaltaTraActivity && !DeviceUtil.isWindows()) {
            final GaltaTraActivity activity = (GaltaTraActivity) context;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // hide soft keyboard
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden with the decor view's token before super.dismiss removes the
        // window, while that token is still valid.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        super.dismiss();
    }

    /**
     * True only when the dialog was created directly on the game activity. It gates every call
     * made on GaltaTraActivity.getActivity() in this class.
     */
    private boolean isInGaltatra() {
        return context instanceof GaltaTraActivity;
    }
}
