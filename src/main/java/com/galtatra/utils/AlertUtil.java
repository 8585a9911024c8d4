package com.galtatra.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.galtatra.R;

/**
 * Utility class with shortcuts to AlertDialog.Builder.
 *
 */
public class AlertUtil {

	/**
	 * Show's an alert with an Okay button.
	 * 
	 * @param title
	 * @param message
	 * @param context
	 */
	public static void showError(final String title, final String message, Context context) {
		// Any exception while building or showing the dialog is only logged, so the caller gets no
		// signal that the alert never appeared.
		try {
			new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setNegativeButton("Ok",
					(dialog, which) -> dialog.dismiss()).show();
		} catch (final Exception e) {
			Log.e("AlertUtil", "Couldn't show alert dialog");
		}
	}

	/**
	 * Show's a question with a OK/Cancel button.
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param onPositive
	 * @param onNegative
	 */
	public static void showQuestion(Context context, String title, String message, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		try {
			// This catch is the only protection for the six-argument overload, which catches
			// nothing itself; calling that overload directly lets exceptions reach the caller.
			showQuestion(context, title, message, "OK", onPositive, onNegative);
		} catch (final Exception e) {
			Log.e("AlertUtil", "Couldn't show alert dialog");
		}

	}

	/**
	 * Show's a question with a custom positive button.
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param positiveText
	 * @param onPositive
	 * @param onNegative
	 */
	public static void showQuestion(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
		// The caller supplies the positive label, but the negative label always comes from
		// R.string.cancel.
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(positiveText, onPositive)
		.setNegativeButton(context.getText(R.string.cancel),
				onNegative)
				.show();
	}

}
