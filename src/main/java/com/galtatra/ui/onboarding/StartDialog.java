package com.galtatra.ui.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;
import com.galtatra.utils.LSFontUtil;

/**
 * Creates the dialog step 1 of 3 in the onboarding
 */
public class StartDialog extends AppCompatDialog {
    private TextView titleTextView;
    private TextView congratulationsTextView;
    private TextView bulletTextView1;
    private TextView bulletTextView2;
    private TextView bulletTextView3;
    private Button continueButton;

    public StartDialog(Context context) {
        super(context, R.style.NoActionbarDialog);
        initView();
    }

    /**
     * Back and outside taps are disabled, so only Continue leads on, to step 2.
     */
    private void initView() {
        // A transparent window background means only the layout's own drawable is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must come before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.start_dialog);
        bindViews();
        setCancelable(false);
        Typeface typeface = LSFontUtil.getFontFromRes(R.raw.comfortaa_bold);
        titleTextView.setTypeface(typeface);
        congratulationsTextView.setTypeface(typeface);
        bulletTextView1.setTypeface(typeface);
        bulletTextView2.setTypeface(typeface);
        bulletTextView3.setTypeface(typeface);
        continueButton.setTypeface(typeface);
        continueButton.setOnClickListener(v -> goToStep2());
    }

    /**
     * Bind all UI views to members
     */
    private void bindViews() {
        titleTextView = findViewById(R.id.title_textview);
        congratulationsTextView = findViewById(R.id.congratulations_textview);
        bulletTextView1 = findViewById(R.id.bullet_text_1);
        bulletTextView2 = findViewById(R.id.bullet_text_2);
        bulletTextView3 = findViewById(R.id.bullet_text_3);
        continueButton = findViewById(R.id.continue_button);
    }

    /**
     * Step 2 is built on the frame activity before this dialog closes. If that window is no longer
     * valid, the BadTokenException is swallowed and no dialog stays on screen.
     */
    private void goToStep2() {
        try {
            StartDialogStep2 startDialogStep2 = new StartDialogStep2(GaltatraFrameActivity.getActivity(), R.style.NoActionbarDialog);
            dismiss();
            startDialogStep2.show();
        } catch (WindowManager.BadTokenException e) {
            // The activity window is no longer valid
        }
    }
}
