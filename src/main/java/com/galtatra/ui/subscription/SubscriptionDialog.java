/*
 * Shows an upgrade or registration web page in a WebView dialog and lets the page call back into
 * the app through a JavaScript bridge named "Android". Every constructor ends in initLayout. It
 * restores a saved WebView state, loads a given registration URL, or builds a query URL from app,
 * locale and in-app price data. Bridge calls start or restore purchases, store teacher credentials
 * through the application's CredentialStore, or close the dialog. Results go to the hosting
 * activity if it implements PurchaseCallback, or to a default callback that saves state and
 * dismisses. show forces landscape and dismiss returns GaltaTraActivity to portrait.
 * saveDialogState and fromSavedState carry the URL, theme, close-button flag and page state across
 * activity recreation.
 */
package com.galtatra.ui.subscription;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraApplication;
import com.galtatra.R;
import com.galtatra.feature.base.GaltaTraComposeActivity;
import com.galtatra.inapp.InappHelper;
import com.galtatra.inapp.PurchaseCallback;
import com.galtatra.ui.BaseActivity;
import com.galtatra.utils.AlertUtil;
import com.galtatra.utils.DeviceUtil;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.Logger;
import com.galtatra.utils.keychain.KeyChainException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class SubscriptionDialog extends AppCompatDialog {

    private static final String TAG = "SubscriptionDialog";
    private static final String STATE_WEB_VIEW_KEY = "webViewState";
    private static final String STATE_STUDENT_REGISTRATION_URL_KEY = "studentRegistrationUrl";
    private static final String STATE_THEME_RES_ID_KEY = "themeResId";
    private static final String STATE_CLOSE_BUTTON_VISIBLE_KEY = "closeButtonVisible";

    private static final String BASE_URL = "https://www.app-site.example/upgrade/index.php?";

    private static final String APP_CODE_KEY = "app_code";
    private static final String APP_LANGUAGE_CODE_KEY = "app_code";
    private static final String APP_VERSION_KEY = "app_version";
    private static final String DEVICE_LANG_CODE_KEY = "device_language_code";
    private static final String DEVICE_KEY = "device";
    private static final String MONTH_KEY = "month_price";
    private static final String QUATER_KEY = "quarter_price";
    private static final String YEAR_KEY = "year_price";
    private static final String IDFV_KEY = "idfv";

    private static final String DEVICE_VALUE = "android";


    /**
     * Weak, so an open dialog or bridge does not keep a destroyed activity alive; each use
     * re-reads it and checks for null, finishing or destroyed.
     */
    private final WeakReference<AppCompatActivity> activityReference;
    private final int themeResId;
    /**
     * When non-null, this URL is loaded instead of the built upgrade URL.
     */
    private String studentRegistrationUrl = null;
    /**
     * Controls both the close button's visibility and whether the back key closes the dialog.
     */
    private boolean closeButtonVisible = true;

    /**
     * webViewState is non-null only when it comes through fromSavedState, and then initLayout
     * tries to restore the page instead of reloading it.
     */
    private SubscriptionDialog(Context context, AppCompatActivity activity, String studentRegistrationUrl, @StyleRes int themeResId, @Nullable Bundle webViewState) {
        super(context, themeResId);
        this.activityReference = new WeakReference<>(activity);
        this.studentRegistrationUrl = studentRegistrationUrl;
        this.themeResId = themeResId;
        initLayout(context, webViewState);
    }

	/**
	 * initLayout runs after setCancelable(true) and calls setCancelable(false), so the dialog ends
	 * up not cancelable. With no registration URL, the built upgrade URL is loaded.
	 */
	protected SubscriptionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
        this.activityReference = new WeakReference<>(activityFrom(context));
        this.themeResId = 0;
        setCancelable(true);
		initLayout(context,null);
	}

    /**
     * A theme id of 0 lets AppCompatDialog take its theme from the context.
     */
    public SubscriptionDialog(Context context, AppCompatActivity activity) {
        this(context, activity, null, 0, null);
    }

    public SubscriptionDialog(Context context, AppCompatActivity activity, String studentRegistrationUrl) {
        this(context, activity, studentRegistrationUrl, 0, null);
    }

    public SubscriptionDialog(Context context, AppCompatActivity activity, String studentRegistrationUrl, @StyleRes int themeResId) {
        this(context, activity, studentRegistrationUrl, themeResId, null);
    }

    /**
     * If the context is not an AppCompatActivity, the activity reference holds null, so show()
     * returns without showing anything.
     */
    public SubscriptionDialog(Context context) {
        this(context, activityFrom(context), null, 0, null);
    }
    public SubscriptionDialog(Context context, @StyleRes int themeResId) {
        this(context, activityFrom(context), null, themeResId, null);
    }

    /** Helper function to get AppCompatActivity from context parameter.
     * @param context A context to extract AppCompatActivity from.
     * @return Valid AppCompatActivity object or null if context is not AppCompatActivity.
     */
    private static AppCompatActivity activityFrom(@NonNull Context context) {
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else {
            return null;
        }
    }

	@SuppressLint({"NewApi", "AddJavascriptInterface"})
	private void initLayout(Context context, final @Nullable Bundle webViewState) {
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_subscription);
		setCancelable(false);

		WebView webView = findViewById(R.id.webView);
		AppCompatActivity activity = activityReference.get();

		if (webView != null) {
			webView.setWebViewClient(new LSWebViewClient(activity));
			// Methods marked @JavascriptInterface on this object become callable from page script
			// as Android.<method>.
			webView.addJavascriptInterface(new JavaScriptInterface(context, activityReference, this), "Android");

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			// Every load goes to the network, so prices and page content are never served from the
			// WebView cache.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // restoreState is attempted only when a saved state exists; a null return means it
            // could not restore, and the code falls back to a fresh load.
            if(webViewState == null || webView.restoreState(webViewState) == null) {
                if (this.studentRegistrationUrl != null) {
                    webView.loadUrl(this.studentRegistrationUrl);
                } else {
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append(BASE_URL);
                    urlBuilder.append(IDFV_KEY).append('=');
                    urlBuilder.append("").append('&');
                    urlBuilder.append(APP_CODE_KEY).append('=');
                    urlBuilder.append("en-US").append('&');
                    urlBuilder.append(APP_LANGUAGE_CODE_KEY).append('=');
                    urlBuilder.append("en-US").append('&');
                    urlBuilder.append(APP_VERSION_KEY).append('=');
                    urlBuilder.append("3.0.1").append('&');
                    urlBuilder.append(DEVICE_LANG_CODE_KEY).append('=');
                    // Adds the system language code, for example "de" gives
                    // device_language_code=de.
                    urlBuilder.append(Resources.getSystem().getConfiguration().locale.getLanguage()).append('&');
                    urlBuilder.append(DEVICE_KEY).append('=');
                    urlBuilder.append(DEVICE_VALUE).append('&');

                    // A price object that is null becomes "-". Each value is URL-encoded as UTF-8,
                    // so "4,99 €" becomes 4%2C99+%E2%82%AC. The year price is the last parameter
                    // and gets no trailing '&'.
                    try {
                        String monthPrice;
                        if(InappHelper.getMonthPrice() != null)
                            monthPrice = InappHelper.getMonthPrice().normalizePrice();
                        else
                            monthPrice = "-";

                        String quaterPrice;
                        if(InappHelper.getQuaterPrice() != null)
                            quaterPrice = InappHelper.getQuaterPrice().normalizePrice();
                        else
                            quaterPrice = "-";

                        String yearPrice;
                        if(InappHelper.getYearPrice() != null)
                            yearPrice = InappHelper.getYearPrice().normalizePrice();
                        else
                            yearPrice = "-";

                        urlBuilder.append(MONTH_KEY).append('=');
                        urlBuilder.append(URLEncoder.encode(monthPrice, "utf-8")).append('&');
                        urlBuilder.append(QUATER_KEY).append('=');
                        urlBuilder.append(URLEncoder.encode(quaterPrice, "utf-8")).append('&');
                        urlBuilder.append(YEAR_KEY).append('=');
                        urlBuilder.append(URLEncoder.encode(yearPrice, "utf-8"));
                        String urlToLoad = urlBuilder.toString();
                        Logger.debug("Url to load in subscription dialog: " + urlToLoad);
                        webView.loadUrl(urlToLoad);
                    } catch (RuntimeException | UnsupportedEncodingException e) {
                        Logger.error(TAG, "Couldn't load price data.", e);
                    }
                }
            } else {
                Logger.debug("Restored subscription dialog web content.");
            }
         }

		// The close button calls dismiss directly, so it works even though the dialog is not
		// cancelable.
		View closeButton = findViewById(R.id.closeButton);
        if(closeButton != null)
            closeButton.setOnClickListener(view -> dismiss());
	}

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so super.onBackPressed does not close it; the explicit
        // dismiss does. When the close button is hidden, back is ignored.
        if (closeButtonVisible) {
            super.onBackPressed();
            dismiss();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void dismiss() {
        AppCompatActivity activity = activityReference.get();
        // Undoes the landscape lock set in show, skipped on Windows devices and for an activity
        // that is going away.
        if(activity instanceof GaltaTraActivity && !DeviceUtil.isWindows() && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View view = null;
        final boolean viewNotNull;
        final boolean viewAttachedToLayout;
        Window window = getWindow();
        if(window != null)
            view = window.getDecorView();
        viewNotNull = view != null;
        // The decor view must exist and be attached both to hide the keyboard with its window
        // token and to dismiss without a window-manager error.
        viewAttachedToLayout = viewNotNull && view.isAttachedToWindow();

        //hides keyboard
        if(viewAttachedToLayout) {
            InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            if(imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Dismissal can be asked for from the bridge or the close button at any time. Skipping or
        // catching here stops a dialog that is already detached from crashing the app.
        if (this.isShowing() && viewNotNull && viewAttachedToLayout) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "Subscription dialog was already detached from window manager.", e);
            } catch (RuntimeException e) {
                Logger.error(TAG, "Failed to dismiss subscription dialog.", e);
            }
        } else {
            Logger.error(TAG, "Skip dismissing subscription dialog because it is already detached.");
        }
    }
	
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void show() {
	    AppCompatActivity activity = activityReference.get();
	    // Does nothing when the activity is gone, because showing a dialog on a finishing or
	    // destroyed activity fails.
	    if(activity == null || activity.isFinishing() || activity.isDestroyed()) return;
		super.show();
        // Compose-based activities keep their orientation; all other hosts are switched to
        // landscape after the dialog appears.
        if(!(activity instanceof GaltaTraComposeActivity))
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

    /**
     * Save dialog state for configuration changes or activity recreation.
     *
     * @return Bundle with saved dialog current state.
     */
    public Bundle saveDialogState() {
        // Whether the dialog was showing is not saved; fromSavedState returns a dialog that the
        // caller must show.
        Bundle dialogState = new Bundle();
        dialogState.putBoolean(STATE_CLOSE_BUTTON_VISIBLE_KEY, closeButtonVisible);
        dialogState.putString(STATE_STUDENT_REGISTRATION_URL_KEY, studentRegistrationUrl);
        dialogState.putInt(STATE_THEME_RES_ID_KEY, themeResId);
        WebView webView = findViewById(R.id.webView);
        if(webView != null) {
            Bundle webViewState = new Bundle();
            webView.saveState(webViewState);
            dialogState.putBundle(STATE_WEB_VIEW_KEY, webViewState);
        }
        return dialogState;
    }

    /**
     * Recreates dialog from previously saved state.
     *
     * @param context A context from which new dialog will be created. Can be an activity context.
     * @param activity A valid activity object from which dialog was created. Is mandatory when context is not an activity context.
     * @param savedDialogState A previously saved dialog state obtained from saveDialogState()
     *                         method.
     * @return A valid SubscriptionDialog instance. Note that dialog is not showed by default after it is restored.
     * You should explicitly call show on it.
     */
    public static SubscriptionDialog fromSavedState(Context context, AppCompatActivity activity, Bundle savedDialogState) {
        // savedDialogState must be non-null. A missing theme falls back to 0 and a missing
        // close-button flag falls back to true.
        SubscriptionDialog dialog = new SubscriptionDialog(context, activity,
                savedDialogState.getString(STATE_STUDENT_REGISTRATION_URL_KEY),
                savedDialogState.getInt(STATE_THEME_RES_ID_KEY, 0),
                savedDialogState.getBundle(STATE_WEB_VIEW_KEY)
        );
        // Applied after construction because the close button exists only once initLayout has set
        // the content view.
        dialog.setCloseButtonVisible(savedDialogState.getBoolean(STATE_CLOSE_BUTTON_VISIBLE_KEY, true));
        return dialog;
    }

    public void setCloseButtonVisible(boolean closeButtonVisible) {
        // The field also drives onBackPressed, so hiding the button also turns off the back key.
        this.closeButtonVisible = closeButtonVisible;
        View closeButton = findViewById(R.id.closeButton);
        if (closeButton != null) {
            closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

	/**
	 * The WebView calls these methods on its own background thread, not the UI thread, which is
	 * why the UI work below goes through runOnUiThread.
	 */
	private static class JavaScriptInterface {

		private static final String TAG = "JavaScriptInterface";

		private final Context context;
		private final WeakReference<AppCompatActivity> activityReference;
        private final AppCompatDialog dialog;

        public JavaScriptInterface(Context context, WeakReference<AppCompatActivity> activityReference, AppCompatDialog dialog) {
			// Keeps the application context so the bridge never holds an activity context
			// directly.
			this.context = context.getApplicationContext();
			this.activityReference = activityReference;
			this.dialog = dialog;
		}

        /** Start purchase flow for item.
         * @param id Product identifier.
         */
        @JavascriptInterface
        public void subscriptSelected(String id) {
            final AppCompatActivity activity = getValidActivity();
            if(activity == null) return;
            // Without in-app billing set up, the user is offered a jump to system Settings instead
            // of a purchase.
            if(GaltaTraApplication.getInappHelper().isInappSet()) {
                GaltaTraApplication.getInappHelper().buy(activity, id, purchaseCallbackFor(activity));
            } else {
                String msg = activity.getString(R.string.error_google_account_not_found);
                AlertUtil.showQuestion(activity, activity.getString(R.string.error), msg,
                        (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            activity.startActivityForResult(intent, 0);
                        }, null);
            }
        }

        @JavascriptInterface
        public void restorePurchase() {
            Logger.log("jsinterface", "restore method called");
            if (getValidActivity() == null) return;
            // Once purchased items have reloaded, the activity is checked again, because it may
            // have been destroyed in the meantime. The callback is then told onPurchased(null).
            GaltaTraApplication.getInappHelper().loadPurchasedItems(() -> {
                final AppCompatActivity activity = getValidActivity();
                if (activity == null) return;
                PurchaseCallback callback = purchaseCallbackFor(activity);
                activity.runOnUiThread(() -> callback.onPurchased(null));
            });
        }
        
        @JavascriptInterface
		public void teacherLoggedIn(String accountid) {
            if (getValidActivity() == null) return;
            // Expects "<sub>_<id>". For example "abc_42" stores sub "abc" and id "42", and "a_b_c"
            // ignores "c". Input without '_' throws ArrayIndexOutOfBoundsException before anything
            // is stored, and it is caught below.
            final String[] arrayCredentials = accountid.split("_");
            try {
                GaltaTraApplication.getCredentialStore().setCredentials(arrayCredentials[0], arrayCredentials[1]);
                // The validation call takes the id first and the sub second. Its isValid result is
                // not read: the callback reports onPurchased(null) either way.
                TeacherManager.checkValidation(arrayCredentials[1], arrayCredentials[0], isValid -> {
                    final AppCompatActivity activity = getValidActivity();
                    if (activity == null) return;
                    PurchaseCallback callback = purchaseCallbackFor(activity);
                    activity.runOnUiThread(() -> callback.onPurchased(null));

                });
            } catch (IndexOutOfBoundsException | KeyChainException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showAppReviewWindow() {
            final AppCompatActivity activity = getValidActivity();
            // A null or non-BaseActivity activity fails the instanceof test, so the call is
            // skipped.
            if(activity instanceof BaseActivity) {
                activity.runOnUiThread(((BaseActivity)activity)::showAppReviewWindow);
            }
        }

        @JavascriptInterface
        public void closeWebview() {
            // The bridge is built in initLayout with the dialog itself, so this branch dismisses
            // the dialog rather than finishing the activity.
            if (this.dialog != null) {
                this.dialog.dismiss();
            } else {
                final AppCompatActivity activity = getValidActivity();
                if(activity == null) {
                    return;
                }
                activity.runOnUiThread(activity::finish);
            }
		}

        private AppCompatActivity getValidActivity() {
            AppCompatActivity activity = activityReference.get();
            // Returns the activity only while it can still take UI calls; all bridge entry points
            // check this before doing any work.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return null;
            return activity;
        }

        /** Returns PurchaseCallback object which was used to inform UI about the in-app purchase result.
         * @param activity Activity from which PurchaseCallback will be got.
         * @return PurchaseCallback object which can be used for informing the UI about inapp purchase result.
         * Note that activity must implement PurchaseCallback interface in order to be used.
         * Otherwise, default implementation is returned.
         */
        private PurchaseCallback purchaseCallbackFor(final AppCompatActivity activity) {
            // Activities that implement PurchaseCallback handle results themselves. Otherwise, a
            // success saves the full-version state and dismisses the dialog if it is showing, and
            // a failure with a non-null message shows an error alert. Both of these run on the UI
            // thread.
            if (activity instanceof PurchaseCallback) {
                return (PurchaseCallback) activity;
            } else {
                return new PurchaseCallback() {
                    @Override
                    public void onPurchased(@Nullable String productId) {
                        LSUserHandlerUtil.saveCurrentInappState(GaltaTraApplication.getInappHelper().isFullversion());
                        activity.runOnUiThread(() -> {
                            if (dialog.isShowing()) dialog.dismiss();
                        });
                    }

                    @Override
                    public void onFail(@Nullable String errorMessage) {
                        if(errorMessage == null) return;
                        activity.runOnUiThread(() -> AlertUtil.showError(activity.getString(R.string.error), errorMessage, activity));
                    }
                };
            }
        }

	}
}
