/*
 * Shows the last onboarding dialog: a non-cancelable, untitled panel with a title and three bullet
 * texts in the Comfortaa font. Either of its two buttons closes it. Both buttons only call
 * dismiss, and the overridden dismiss continues the flow. On a device whose default language is
 * not English, it opens the language chooser if external storage permission is already granted and
 * otherwise requests that permission.
 */
package com.galtatra.ui.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.PermissionManager;

import java.util.Locale;

/**
 * Creates the dialog step 3 of 3 in the onboarding
 */
public class StartDialogStep3 extends AppCompatDialog {
    private TextView titleTextView;
    private TextView bulletTextView1;
    private TextView bulletTextView2;
    private TextView bulletTextView3;
    /**
     * Declared as TextView, which accepts either a Button or a plain TextView from the layout.
     */
    private TextView continueButton;
    private Button skipButton;

    public StartDialogStep3(Context context) {
        super(context);
        initView();
    }

    public StartDialogStep3(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected StartDialogStep3(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView(){
        // Replaces the default dialog window background with transparency, so only what the layout
        // draws is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.start_dialog_step3);
        bindViews();
        setCancelable(false);
        Typeface typeface = LSFontUtil.getFontFromRes(R.raw.comfortaa_bold);
        continueButton.setTypeface(typeface);
        titleTextView.setTypeface(typeface);
        bulletTextView1.setTypeface(typeface);
        bulletTextView2.setTypeface(typeface);
        bulletTextView3.setTypeface(typeface);
        skipButton.setTypeface(typeface);
        continueButton.setOnClickListener(v->{
            dismiss();
        });
        skipButton.setOnClickListener(v->{
            dismiss();
        });
    }

    /**
     * Bind all UI views to members
     */
    private void bindViews() {
        titleTextView = findViewById(R.id.title_textview);
        bulletTextView1 = findViewById(R.id.bullet_text_1);
        bulletTextView2 = findViewById(R.id.bullet_text_2);
        bulletTextView3 = findViewById(R.id.bullet_text_3);
        continueButton = findViewById(R.id.continueButton);
        skipButton = findViewById(R.id.skipButton);
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first. The language follow-up below then runs on every dismiss
        // call, whichever button or caller triggered it.
        super.dismiss();

        // getLanguage returns only the language code, so "en" matches every English locale such as
        // en_US or en_GB. For those locales, dismissing just ends onboarding.
        String deviceLanguage = Locale.getDefault().getLanguage();
        if(! deviceLanguage.equals("en")) {
            // The chooser opens only when the permission is already held. Otherwise this method
            // only requests the permission and does not open the chooser itself.
            if(PermissionManager.checkExternalStoragePermission(getContext()))
                GaltatraFrameActivity.getActivity().showLanguageChooserDialog(false);
            else
                PermissionManager.requestExternalStoragePermission(GaltatraFrameActivity.getActivity());
        }
    }
}
