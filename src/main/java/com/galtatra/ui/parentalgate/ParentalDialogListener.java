package com.galtatra.ui.parentalgate;

/**
 * Answers of the parental gate: all correct buttons pressed, a wrong button pressed, or the gate
 * closed.
 */
public interface ParentalDialogListener {
    void onSuccess();

    void onFailed();

    void onCanceled();
}
