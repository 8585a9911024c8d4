/*
 * Implements a parental gate: a dialog of numbered buttons in which the user must tap 3, 6 and 9,
 * while a tap on 2, 4, 5, 7 or 8 counts as a failure. Correct taps are collected in a set, so
 * tapping the same button again adds nothing, and once all three are present the listener's
 * onSuccess runs. The dialog makes no decision beyond that; the listener chooses what success,
 * failure and cancel do. showDialogWithParentalGate wires a listener that closes the gate on every
 * outcome and shows a target dialog only on success.
 */
package com.galtatra.ui.parentalgate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.galtatra.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates the parental gate over a dialog to protect access
 */
public class ParentalGateDialog extends AppCompatDialog {
    /**
     * Holds the numbers of correct buttons tapped so far. As a set it reaches size 3 only after 3,
     * 6 and 9 have each been tapped, in any order. A wrong tap does not clear it.
     */
    private Set<Integer> selectedButtons = new HashSet<>();
    private ParentalDialogListener parentalDialogListener;

    public ParentalGateDialog(Context context) {
        super(context);
        initLayout();
    }

    public ParentalGateDialog(Context context, int theme) {
        super(context, theme);
        initLayout();
    }

    protected ParentalGateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initLayout();
    }

    private void initLayout(){
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_parentalgate);

        // Shared by the five wrong buttons. With no listener set, a wrong tap does nothing and the
        // gate stays open.
        View.OnClickListener incorrectOptionListener = v -> {
            if (null != parentalDialogListener) {
                parentalDialogListener.onFailed();
            }
        };
        findViewById(R.id.button2).setOnClickListener(incorrectOptionListener);
        findViewById(R.id.button4).setOnClickListener(incorrectOptionListener);
        findViewById(R.id.button5).setOnClickListener(incorrectOptionListener);
        findViewById(R.id.button7).setOnClickListener(incorrectOptionListener);
        findViewById(R.id.button8).setOnClickListener(incorrectOptionListener);
        findViewById(R.id.button3).setOnClickListener(v -> {
            // Marks the view selected so its selected-state appearance shows that it was tapped,
            // then records the number and checks whether the gate is complete.
            v.setSelected(true);
            selectedButtons.add(3);
            dismissIfOk();
        });
        findViewById(R.id.button6).setOnClickListener(v -> {
            v.setSelected(true);
            selectedButtons.add(6);
            dismissIfOk();
        });
        findViewById(R.id.button9).setOnClickListener(v -> {
            v.setSelected(true);
            selectedButtons.add(9);
            dismissIfOk();
        });

        // With a listener, closing is left to onCanceled and the dialog does not dismiss itself.
        // Without a listener it dismisses directly.
        findViewById(R.id.closeButton).setOnClickListener(v -> {
            if (parentalDialogListener != null) {
                parentalDialogListener.onCanceled();
            } else {
                dismiss();
            }
        });
    }

    private void dismissIfOk() {
        // Example: taps on 3, 3 and 6 leave the set as {3, 6}, size 2, so nothing happens. A
        // following tap on 9 makes the size 3 and calls onSuccess. Without a listener, completing
        // the gate leaves it open.
        if (selectedButtons.size() == 3) {
            if (parentalDialogListener != null) {
                parentalDialogListener.onSuccess();
            }
        }
    }

    public void setParentalDialogListener(ParentalDialogListener parentalDialogListener) {
        this.parentalDialogListener = parentalDialogListener;
    }

    /**
     * Shows the parental gate and, once it is passed, the given dialog
     *
     * @param context Context of the activity that should show the parental gate
     * @param dialog  The dialog that should be displayed if the parental gate is successfully opened
     */
    public static void showDialogWithParentalGate(Context context, final Dialog dialog) {
        // The gate is built on the caller's context, so it attaches to that activity's window.
        final ParentalGateDialog parentalGateDialog = new ParentalGateDialog(context);
        parentalGateDialog.setParentalDialogListener(new ParentalDialogListener() {
            @Override
            public void onSuccess() {
                if (parentalGateDialog != null) {
                    try {
                        // A RuntimeException from dismiss, such as the one thrown when the window
                        // is already detached, is ignored so that the target dialog below is still
                        // shown.
                        parentalGateDialog.dismiss();
                    } catch (RuntimeException e) {
                    }
                }
                // The gate is closed before the target appears. A null target means the gate just
                // closes with nothing after it.
                if (dialog != null) {
                    dialog.show();
                }
            }

            @Override
            public void onFailed() {
                // Failure and cancel only close the gate, so the target dialog is never shown on
                // these two paths.
                if (parentalGateDialog != null) {
                    try {
                        parentalGateDialog.dismiss();
                    } catch (RuntimeException e) {
                    }
                }
            }

            @Override
            public void onCanceled() {
                if (parentalGateDialog != null) {
                    try {
                        parentalGateDialog.dismiss();
                    } catch (RuntimeException e) {
                    }
                }
            }
        });
        // Only the gate is shown here. The target appears later, from onSuccess.
        parentalGateDialog.show();
    }
}
