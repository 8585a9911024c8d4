/*
 * Shows a non-cancelable onboarding dialog that asks for an email address and then opens
 * StartDialogStep3. Continue checks the typed text with LSUserHandlerUtil.validate. Valid text is
 * saved and the flow advances, and invalid text gets an error border that the text watcher clears
 * as soon as the user types again. Skip advances without saving anything. The description gets one
 * colored span over the "85%" substring of its string resource. Both paths build step 3 against
 * GaltatraFrameActivity.getActivity() rather than this dialog's own context.
 */
package com.galtatra.ui.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.LSUserHandlerUtil;

/**
 * Creates the dialog step 2 of 3 in the onboarding
 */
public class StartDialogStep2 extends AppCompatDialog {
    private static final String TAG = "StartDialogStep2";
    private TextView mainTextView;
    private TextView descriptionTextView;
    private Button continueButton;
    private Button skipButton;
    private EditText emailTv;

    /**
     * Every constructor runs initView right after super, so the content view and listeners are in
     * place as soon as the dialog is constructed.
     */
    public StartDialogStep2(Context context) {
        super(context);
        initView();
    }

    public StartDialogStep2(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected StartDialogStep2(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView(){
        // The no-title feature has to be requested before setContentView, because the framework
        // rejects window feature requests once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.start_dialog_step2);
        // bindViews searches the content that was just set, so it must follow setContentView.
        // Every field stays null until it runs.
        bindViews();
        // Back presses and outside taps cannot close this step, so the user leaves it through
        // Continue or Skip.
        setCancelable(false);
        Typeface typeface = LSFontUtil.getFontFromRes(R.raw.comfortaa_bold);
        mainTextView.setTypeface(typeface);
        descriptionTextView.setTypeface(typeface);
        continueButton.setTypeface(typeface);
        emailTv.setTypeface(typeface);
        skipButton.setTypeface(typeface);
        continueButton.setOnClickListener(view -> {
            if (LSUserHandlerUtil.validate(emailTv.getText().toString())) {
                LSUserHandlerUtil.saveUserEmail(emailTv.getText().toString());
                goToStep3();
            } else {
                // On failure the dialog stays open and only the background changes to the error
                // border. The watcher below resets it on the next edit.
                emailTv.setBackgroundResource(R.drawable.error_border);
            }
        });
        String stringWithMarkup = getContext().getString(R.string.onboarding_morethan);
        Spannable descriptionSpannable = new SpannableString(stringWithMarkup);
        // The span covers exactly three characters from the first "85%". For a text "More than 85%
        // ..." start is 10, and characters 10 to 12 are colored because the end index 13 is
        // exclusive.
        int start = stringWithMarkup.indexOf("85%");
        descriptionSpannable.setSpan(new ForegroundColorSpan(descriptionTextView.getContext().getResources().getColor(R.color.openingLayoutPercentColor)), start, start + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionTextView.setText(descriptionSpannable);
        emailTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change, including a deletion, restores the normal edit background and so
                // removes the error border left by a failed Continue.
                emailTv.setBackgroundColor(GaltatraFrameActivity.getActivity().getResources().getColor(R.color.openingLayoutEditTextBG));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        skipButton.setOnClickListener(view -> {
            // Skip dismisses first and shows step 3 only while the host activity is not finishing,
            // so no new dialog is attached to a window that is going away.
            dismiss();
            if (!(GaltatraFrameActivity.getActivity().isFinishing()))
                new StartDialogStep3(GaltatraFrameActivity.getActivity(), R.style.NoActionbarDialog).show();
        });
    }
    /**
     * Bind all UI views to members
     */
    private void bindViews() {
        mainTextView = findViewById(R.id.mainTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        continueButton = findViewById(R.id.continueButton);
        skipButton = findViewById(R.id.skipButton);
        emailTv = findViewById(R.id.emailTextView);
    }

    private void goToStep3() {
        // Step 3 is created before this dialog is dismissed. If show throws BadTokenException
        // because the activity window token is no longer valid, the exception is swallowed and
        // onboarding simply stops here.
        try {
            StartDialogStep3 startDialogStep3 = new StartDialogStep3(GaltatraFrameActivity.getActivity(), R.style.NoActionbarDialog);
            dismiss();
            startDialogStep3.show();
        } catch (WindowManager.BadTokenException e) {
            // The activity window is no longer valid
        }
    }
}
