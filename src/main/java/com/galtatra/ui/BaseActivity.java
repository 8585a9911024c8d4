/*
 * Base for the app's screens that manages shared dialogs and restarts. It downloads language
 * assets with a progress dialog, switches the learning language on success, then finishes the game
 * screen or restarts the frame screen. It also shows the language chooser (behind a storage
 * permission and optional parental gate), subscription and onboarding dialogs, settings and the
 * Play in-app review. A showing subscription dialog is saved in onSaveInstanceState and rebuilt in
 * onPostCreate, with its layout mode kept in subscriptionDialogUsesSafeArea. restart picks between
 * GaltaTraComposeActivity and GaltatraFrameActivity from the current learning language and its
 * dynamic card collections.
 */
package com.galtatra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraApplication;
import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;
import com.galtatra.analytics.AnalyticsManager;
import com.galtatra.domain.model.DynamicCardCollection;
import com.galtatra.feature.base.GaltaTraComposeActivity;
import com.galtatra.ui.languagechooser.AssetDownloadDialog;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.ui.languagechooser.LanguageChooserDialog;
import com.galtatra.ui.parentalgate.ParentalGateDialog;
import com.galtatra.ui.settings.SettingsDialog;
import com.galtatra.ui.subscription.SubscriptionDialog;
import com.galtatra.utils.ActivityUtils;
import com.galtatra.utils.AlertUtil;
import com.galtatra.utils.DynamicCardUtil;
import com.galtatra.utils.FileUtil;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.Logger;
import com.galtatra.utils.NetworkUtil;
import com.galtatra.utils.OnboardingUtil;
import com.galtatra.utils.PermissionManager;
import com.galtatra.utils.SettingsUtil;
import com.galtatra.utils.filedownloader.AssetDownloadManager;
import com.galtatra.utils.filedownloader.DownloadProgress;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    private static final String RESTART_INTENT_APPREVIEW_KEY = "showAppreview";
    private static final String SUBSCRIPTION_DIALOG_STATE_KEY = "subscriptionDialogState";
    private static final String SUBSCRIPTION_DIALOG_SAFE_AREA_KEY = "subscriptionDialogSafeArea";

    protected LanguageChooserDialog languageChooserDialog;
    protected SubscriptionDialog subscriptionDialog;
    /**
     * Records which layout the current subscription dialog uses: true for onboarding with
     * system-bar insets, false for the plain full-screen purchase dialog. It is saved with the
     * dialog so that a recreated activity applies the same layout.
     */
    private boolean subscriptionDialogUsesSafeArea;
    //This variable represents review info that needs to be initialized to launch AppReview window
    private ReviewInfo reviewInfo = null;
    /**
     * The fragment tag is the only link between showProgress, findAssetDownloadDialog and
     * dismissAssetDownloadDialog, so all three must use this value.
     */
    public static final String DIALOG_ASSET_TAG = "asset-languageChooserDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is set up before super.onCreate, and the window insets only after it.
        ActivityUtils.applyEdgeToEdge(this);
        super.onCreate(savedInstanceState);
        ActivityUtils.applyWindowInsets(this);
        // The fragment manager restores fragments during super.onCreate, so a dialog found here is
        // one left from a recreated instance, and it is dismissed rather than left showing stale
        // progress.
        if (findAssetDownloadDialog() != null) {
            dismissAssetDownloadDialog();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Bundle dialogState = savedInstanceState.getBundle(SUBSCRIPTION_DIALOG_STATE_KEY);
            if (dialogState != null) {
                // The dialog is rebuilt in onPostCreate, after onCreate has set up the activity.
                subscriptionDialog = SubscriptionDialog.fromSavedState(this, this, dialogState);
                subscriptionDialogUsesSafeArea = savedInstanceState.getBoolean(SUBSCRIPTION_DIALOG_SAFE_AREA_KEY, false);
                // show() comes before the layout calls because applySafeArea looks up
                // subscriptionRoot in the dialog content, which only exists once the dialog has
                // been created.
                subscriptionDialog.show();
                if (subscriptionDialogUsesSafeArea) {
                    applySafeArea(subscriptionDialog);
                } else {
                    applyMatchParentLayout(subscriptionDialog);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only a dialog that is showing is saved, so a dismissed one is not brought back after
        // recreation.
        if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
            outState.putBundle(SUBSCRIPTION_DIALOG_STATE_KEY, subscriptionDialog.saveDialogState());
            outState.putBoolean(SUBSCRIPTION_DIALOG_SAFE_AREA_KEY, subscriptionDialogUsesSafeArea);
        }
        super.onSaveInstanceState(outState);
    }

    public abstract boolean isInGame();

    public void downloadCurrentAssetsAgain() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            AlertUtil.showError(getString(R.string.nointernet_title), this.getString(R.string.nointernet_assets), this);
        } else {
            // Downloads the assets of the current learning language again.
            final String assetCode = GaltaTraApplication.localeManager.getLearningLanguage().getAssetCode();
            startAssetDownload(assetCode);
        }
    }

    public void startAssetDownload(final String assetCode) {
        Context context = this.getApplicationContext();
        AssetDownloadManager manager = new AssetDownloadManager(context, new AssetDownloadManager.OnAssetDownloadListener() {
            @Override
            public void onAssetDownloadProgress(Context context, DownloadProgress progress) {
                Logger.log(TAG, "download progress " + progress.getProgress());
                showProgress(progress);
            }

            @Override
            public void onAssetDownloadSuccess(Context context) {
                Logger.log(TAG, "Assets download success: " + assetCode);
                // Success saves the downloaded language, switches the learning language to it and
                // records its asset version, even if this activity is already finishing.
                FileUtil.saveDownloadedLanguage(context, assetCode);
                Language downloadedLanguage = Language.getLanguageForAssetCode(assetCode);
                Logger.log(TAG, "Change learning language from: " + GaltaTraApplication.localeManager.getLearningLanguage().getLangCode() + " to: " + downloadedLanguage.getLangCode() + " after download.");
                GaltaTraApplication.localeManager.setLearningLanguage(downloadedLanguage);
                SettingsUtil.setAssetVersion(assetCode, downloadedLanguage.getVersion());

                if (isActivityAvailable(BaseActivity.this)) {
                    dismissAssetDownloadDialog();
                    if (languageChooserDialog != null) {
                        languageChooserDialog.refresh(BaseActivity.this);
                    }
                } else {
                    Logger.error(TAG, "Cannot refresh asset download UI because activity is not usable.");
                }

                // The restart runs even when this activity is unusable, because the helpers below
                // fall back to the static activity instances.
                restartAfterAssetDownload();
            }

            @Override
            public void onAssetDownloadFailed(Context context) {
                Logger.error(TAG, "Download failed");
                if (isActivityAvailable(BaseActivity.this)) {
                    dismissAssetDownloadDialog();
                    // The error alert is posted to the UI thread before it is shown.
                    runOnUiThread(() -> {
                        AlertUtil.showError(BaseActivity.this.getString(R.string.error),
                                BaseActivity.this.getString(R.string.noserver_assets),
                                BaseActivity.this);
                    });
                } else {
                    Logger.error(TAG, "Cannot show asset download failure because activity is not usable.");
                }
            }

        }

        );

        manager.startDownload(assetCode);
    }

    private void restartAfterAssetDownload() {
        if (isInGame()) {
            // During a game, finishing the game activity returns to the screen beneath it.
            finishGameActivityAfterAssetDownload();
        } else {
            restartFrameActivityAfterAssetDownload();
        }
    }

    /**
     * Prefers the static GaltaTraActivity instance, then this activity. If neither is usable
     * it only logs.
     */
    private void finishGameActivityAfterAssetDownload() {
        Activity activity = GaltaTraActivity.getActivity();
        if (isActivityAvailable(activity)) {
            activity.finish();
        } else if (isActivityAvailable(this)) {
            finish();
        } else {
            Logger.error(TAG, "GaltaTraActivity reference was not available after asset download and current activity is not usable.");
        }
    }

    private void restartFrameActivityAfterAssetDownload() {
        GaltatraFrameActivity activity = GaltatraFrameActivity.getActivity();
        if (isActivityAvailable(activity)) {
            // false: no review prompt after an asset-triggered restart.
            activity.restart(false);
        } else if (isActivityAvailable(this)) {
            restart(false);
        } else {
            Logger.error(TAG, "GaltatraFrameActivity reference was not available after asset download and current activity is not usable.");
        }
    }

    private void dismissAssetDownloadDialog() {
        AssetDownloadDialog dialog = findAssetDownloadDialog();
        if (dialog != null) {
            try {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state
                // has been saved. The isAdded check and the catch cover a dialog that was already
                // detached.
                if (dialog.isAdded()) {
                    dialog.dismissAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Asset download dialog was already detached", e);
            }
        }
    }

    private AssetDownloadDialog findAssetDownloadDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DIALOG_ASSET_TAG);
        // instanceof is also false for null, so a missing fragment returns null.
        if (fragment instanceof AssetDownloadDialog) {
            return (AssetDownloadDialog) fragment;
        } else {
            return null;
        }
    }

    public void restart(boolean showAppReview) {
        // Does nothing when this activity is already finishing or destroyed.
        if (isActivityAvailable(this)) {
            Intent restartIntent;
            if (isNeedToChangeActivity()) {
                restartIntent = getNewIntent();
            } else {
                // Reusing the current intent keeps its existing extras.
                restartIntent = this.getIntent();
            }

            if (showAppReview) {
                restartIntent.putExtra(RESTART_INTENT_APPREVIEW_KEY, true);
            }
            // This instance is finished first, then the chosen activity is started.
            this.finish();
            startActivity(restartIntent);
        }
    }

    private boolean isNeedToChangeActivity() {
        Language currentLanguage = GaltaTraApplication.localeManager.getLearningLanguage();
        List<DynamicCardCollection> cardCollections = DynamicCardUtil.getDynamicCardsCollection(currentLanguage.getAssetCode());

        // This condition must match the one in getNewIntent, or restart could launch the activity
        // it just finished.
        boolean isComposeDesired = currentLanguage == Language.LANGUAGE_ENGLISH && !cardCollections.isEmpty();
        boolean isComposeActivity = this instanceof GaltaTraComposeActivity;
        boolean isFrameActivity = this instanceof GaltatraFrameActivity;

        // Open a new compose activity if desired but not running
        if (isComposeDesired && !isComposeActivity)
            return true;

        // Open a new frame activity if compose is not desired and this is not a frame activity
        if (!isComposeDesired && !isFrameActivity) {
            return true;
        } else {
            return false;
        }
    }

    private Intent getNewIntent() {
        Language currentLanguage = GaltaTraApplication.localeManager.getLearningLanguage();
        List<DynamicCardCollection> cardCollections = DynamicCardUtil.getDynamicCardsCollection(currentLanguage.getAssetCode());

        boolean isComposeDesired = currentLanguage == Language.LANGUAGE_ENGLISH && !cardCollections.isEmpty();

        Intent intent;

        if (isComposeDesired) {
            intent = new Intent(this, GaltaTraComposeActivity.class);
        } else {
            intent = new Intent(this, GaltatraFrameActivity.class);
        }

        return intent;
    }


    private void showProgress(DownloadProgress progress) {
        // Progress callbacks may arrive after the activity has gone, and they are ignored then.
        if (!isActivityAvailable(this)) {
            Logger.error(TAG, "Cannot show asset download progress because activity is not usable.");
            return;
        }

        AssetDownloadDialog dialog = findAssetDownloadDialog();
        if (dialog == null) {
            dialog = new AssetDownloadDialog();
            dialog.setDownloadProgress(progress);
            try {
                // showNow adds the fragment at once, so the next progress call finds it by tag and
                // only updates it instead of stacking a second dialog.
                dialog.showNow(getSupportFragmentManager(), DIALOG_ASSET_TAG);
            } catch (IllegalStateException e) {
                Logger.error(TAG, "ERROR_MESSAGE_FRAGMENT_ALREADY_DISMISSED", e);
            }
        } else {
            dialog.setDownloadProgress(progress);
        }
    }

    private static boolean isActivityAvailable(Activity activity) {
        // Null-safe, and it rejects activities that are finishing as well as destroyed ones.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public void showLanguageChooserDialog(boolean parental) {
        // A new dialog every time. The field lets a finished download refresh it and onPause
        // dismiss it.
        languageChooserDialog = new LanguageChooserDialog(this);
        if (parental) {
            ParentalGateDialog.showDialogWithParentalGate(this, languageChooserDialog);
        } else {
            languageChooserDialog.show();
        }
    }

    public void openLanguageChooser(boolean parental) {
        if (PermissionManager.checkExternalStoragePermission(this)) {
            showLanguageChooserDialog(parental);
        } else {
            // The chooser then opens from onRequestPermissionsResult once access is granted.
            PermissionManager.requestExternalStoragePermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage permission request reopens the chooser.
        if (requestCode == PermissionManager.EXTERNAL_STORAGE_REQUEST_CODE) {
            // grantResults is empty when the request is cancelled. A grant always reopens the
            // chooser with the parental gate, whatever value was first passed in.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showLanguageChooserDialog(true);
            }
        }
    }

    public void showSubscription(Context context, String studentRegistrationUrl, boolean parental) {
        // The event is tracked before the network check, so offline taps are counted too.
        AnalyticsManager.getInstance().trackEvent("PURCHASE", "purchase_button", "", 0L);
        if (NetworkUtil.isNetworkAvailable(this)) {
            subscriptionDialog = new SubscriptionDialog(context, this, studentRegistrationUrl);
            // The purchase dialog fills the window with no inset padding.
            subscriptionDialogUsesSafeArea = false;
            if (parental) {
                ParentalGateDialog.showDialogWithParentalGate(context, subscriptionDialog);
            } else {
                subscriptionDialog.show();
            }
            // Layout is applied even when the dialog waits behind the parental gate.
            applyMatchParentLayout(subscriptionDialog);
        } else {
            AlertUtil.showError(getString(R.string.nointernet_title), this.getString(R.string.nointernet_text), this);
        }
    }

    public void showOnboarding(Context context) {

        String urlToShow = OnboardingUtil.urlToShow();
        if (OnboardingUtil.isFullScreen()) {
            subscriptionDialog = new SubscriptionDialog(context, this, urlToShow, R.style.OnboardingFullWindowDialogTheme);
        } else {
            subscriptionDialog = new SubscriptionDialog(context, this, urlToShow);
        }
        // Onboarding pads its content to the safe area.
        subscriptionDialogUsesSafeArea = true;
        subscriptionDialog.setCloseButtonVisible(OnboardingUtil.showCloseButton());
        subscriptionDialog.show();
        applySafeArea(subscriptionDialog);
        // The first-start flag is cleared once onboarding has been shown.
        LSUserHandlerUtil.setFirstStartFalse();
    }

    private void applyMatchParentLayout(SubscriptionDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Needs both the window and subscriptionRoot; if either is missing, neither insets nor layout
     * are changed.
     */
    private void applySafeArea(SubscriptionDialog dialog) {
        Window window = dialog.getWindow();
        View root = dialog.findViewById(R.id.subscriptionRoot);
        if (window != null && root != null) {
            // Lets the dialog draw behind the system bars so that their sizes reach the listener
            // below as insets.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            // The original padding is captured once, so each inset pass adds to the base value
            // instead of piling up. For example, top padding 16 and a 24 px status bar give 40,
            // and the same 40 after every later pass.
            int paddingLeft = root.getPaddingLeft();
            int paddingTop = root.getPaddingTop();
            int paddingRight = root.getPaddingRight();
            int paddingBottom = root.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                view.setPadding(paddingLeft + systemInsets.left,
                        paddingTop + systemInsets.top,
                        paddingRight + systemInsets.right,
                        paddingBottom + systemInsets.bottom);
                // Insets are returned unconsumed, so child views still receive them.
                return insets;
            });
            // Starts an inset pass at once, so the padding is applied without waiting for a later
            // layout.
            ViewCompat.requestApplyInsets(root);
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void showSettings() {
        ParentalGateDialog.showDialogWithParentalGate(this, new SettingsDialog(this));
    }

    protected void setTrialButtonTitle(Button button) {
        Typeface typeFace = LSFontUtil.getFontFromRes(R.raw.comfortaa_bold);
        button.setTypeface(typeFace);
        Language menuLanguage = GaltaTraApplication.localeManager.getMenuLanguage();
        String defaultTitle = getResources().getString(R.string.gamesetselector_startfreetrial);
        // A stored title for the menu language overrides the default, and it may contain HTML
        // markup.
        String title = SettingsUtil.getTrialButtonTitle(menuLanguage);
        if (title == null) {
            title = defaultTitle;
        }

        // FROM_HTML_MODE_LEGACY requires API 24. Older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            button.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        } else {
            button.setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    protected void onPause() {
        // Only the language chooser is closed on pause. The subscription dialog stays open and is
        // carried over by onSaveInstanceState.
        dismissDialogs();
        // Pairs with the onResume call at the end of the class.
        GaltaTraApplication.getInappHelper().onPause();
        super.onPause();
    }

    private void dismissDialogs() {
        if (languageChooserDialog != null) {
            languageChooserDialog.dismiss();
        }
    }

    public void showAppReviewWindow() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        // The request is asynchronous. The review UI is launched only after it succeeds; on
        // failure the app only logs and goes on.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
            } else {
                // There was some problem, continue regardless of the result.
                reviewInfo = null;
                Logger.error(TAG, "Failed to receive result from review flow");
            }

            if (reviewInfo != null) {
                runOnUiThread(() -> {
                    // The launch is posted to the UI thread with the ReviewInfo kept in the field.
                    Task<Void> flow = manager.launchReviewFlow(BaseActivity.this, reviewInfo);
                    flow.addOnCompleteListener(result -> {
                                Logger.log(TAG, "result: " + result);
                            }
                    ).addOnFailureListener(error -> {
                                Logger.error(TAG, "result error: " + error);
                            }
                    );
                });
            }


        });

    }


    //Verify if it is needed to show Google Play window and show it with 5000 ms delay
    protected void showAppReviewWindowOnStartIfNeeded(Intent intent) {
        if (intent != null && intent.getBooleanExtra(RESTART_INTENT_APPREVIEW_KEY, false)) {
            // The extra is removed so that a later restart reusing this intent does not ask for a
            // review again.
            intent.removeExtra(RESTART_INTENT_APPREVIEW_KEY);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                runOnUiThread(() -> {
                    showAppReviewWindow();
                });
            }, 5000);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GaltaTraApplication.getInappHelper().onResume();
    }
}
