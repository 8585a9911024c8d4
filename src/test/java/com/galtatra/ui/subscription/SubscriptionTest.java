package com.galtatra.ui.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galtatra.AppTest;
import com.galtatra.BuildConfig;
import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraApplication;
import com.galtatra.GaltaTraVideoActivity;
import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;
import com.galtatra.inapp.InappHelper;
import com.galtatra.utils.LSPreferences;
import com.galtatra.utils.LSUserHandlerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The upgrade page (SubscriptionDialog) from the trial button behind the parental
 * gate, its "Android" interface (played here, as Robolectric loads no page), the store's absence
 * (the app stays unpaid) and the review prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends AppTest {

    private static final String PAGE = "https://www.app-site.example/upgrade/index.php?idfv=&app_code=en-US&";

    @Test
    public void upgradePageAndTeacherLogin() throws Exception {
        BackendSyncTest.settle();
        GaltatraFrameActivity frame = frame(new Intent());
        SubscriptionDialog page = openPage(frame);
        // The page URL carries the app's parameters, and "-" for the prices the store never gave
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PAGE) && url.contains("&app_version=3.0.1&device_language_code=en&device=android&"));
        assertTrue(url, url.endsWith("&month_price=-&quarter_price=-&year_price=-"));

        // A teacher logs in on the page: the credentials are stored at once, then checked with the
        // backend, which finds the account (its German data is kept) and refuses (status "none"):
        // the credentials are cleared, the result reported (the page closes) and the app stays locked.
        String[] account = BackendSyncTest.account("de_DE");
        List<String> written = new ArrayList<>();
        frame.getSharedPreferences("lsKeyChain", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener((preferences, key) -> written.add(key));
        call(page, "teacherLoggedIn", account[1] + "_" + account[0]);
        assertEquals(Arrays.asList("ls_sub", "ls_id"), written);
        waitFor("the teacher check's report", 20_000, () -> !page.isShowing());
        assertEquals("Alle Buchstaben freischalten", LSPreferences.getUpgradeButtonText());
        assertNull(GaltaTraApplication.getCredentialStore().getCredentials().getSub());
        assertFalse(GaltaTraApplication.getCredentialStore().isTeacherValid());
        assertFalse(GaltaTraApplication.getInappHelper().isFullversion());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.trial_button).getVisibility());
    }

    @Test
    public void pageCallsWithoutTheStore() throws Exception {
        GaltatraFrameActivity frame = frame(new Intent());
        InappHelper inapp = GaltaTraApplication.getInappHelper();
        waitFor("the store's answer", 10_000, inapp::isInitialized);
        assertFalse(inapp.isInappSet());
        assertNull(InappHelper.getMonthPrice());
        SubscriptionDialog page = openPage(frame);

        // Buying without a store asks about the Google account; OK opens the system settings
        call(page, "subscriptSelected", BuildConfig.SKU_ID_MONTHLY);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(frame.getString(R.string.error_google_account_not_found), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(frame).getNextStartedActivityForResult().intent.getAction());
        assertTrue(page.isShowing());

        // The review request fails here and is only logged
        call(page, "showAppReviewWindow");
        waitFor("the review request's failure", 10_000, () -> reviewFailures() == 1);

        // Restore reloads the purchases, saves the (unpaid) state, announces it and reports
        List<Boolean> announced = new ArrayList<>();
        LSUserHandlerUtil.PurchaseStateListener listener = announced::add;
        LSUserHandlerUtil.INSTANCE.registerPurchaseStateListener(listener);
        call(page, "restorePurchase");
        waitFor("the restore's report", 10_000, () -> !page.isShowing());
        LSUserHandlerUtil.INSTANCE.unregisterPurchaseStateListener(listener);
        assertEquals(Arrays.asList(false), announced);
        assertEquals(Boolean.FALSE, LSUserHandlerUtil.getSavedInappState());

        // The close button closes the page
        SubscriptionDialog again = openPage(frame);
        again.findViewById(R.id.closeButton).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void deepLinkPageSurvivesRecreation() throws Exception {
        String register = TeacherManager.STUDENT_URL + "class-42";
        LSUserHandlerUtil.setFirstStartFalse();
        ActivityController<GaltatraFrameActivity> controller = Robolectric.buildActivity(GaltatraFrameActivity.class,
                new Intent().putExtra(GaltaTraVideoActivity.STUDENT_REGISTER_URL_KEY, register)).setup();
        SubscriptionDialog page = passGate();
        assertEquals(register, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // As the onboarding does when the backend hides the close button
        page.setCloseButtonVisible(false);

        controller.recreate();
        SubscriptionDialog restored = (SubscriptionDialog) ShadowDialog.getLatestDialog();
        assertNotSame(page, restored);
        assertTrue(restored.isShowing());
        assertEquals(register, ((WebView) restored.findViewById(R.id.webView)).getUrl());
        assertEquals(View.GONE, restored.findViewById(R.id.closeButton).getVisibility());
        // Back is ignored without the close button; the page's own close works
        restored.onBackPressed();
        assertTrue(restored.isShowing());
        call(restored, "closeWebview");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(restored.isShowing());
    }

    @Test
    public void offlineShowsTheErrorInstead() {
        GaltatraFrameActivity frame = frame(new Intent());
        shadowOf((ConnectivityManager) frame.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        frame.findViewById(R.id.trial_button).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof AlertDialog);
        assertEquals(frame.getString(R.string.nointernet_title), shadowOf((AlertDialog) shown).getTitle().toString());
    }

    @Test
    public void reviewAfterRestartAndPortraitAfterGamePage() throws Exception {
        // The restart a full-version purchase makes asks for the review prompt, 5 s later
        GaltatraFrameActivity frame = frame(new Intent());
        frame.restart(true);
        Activity restarted = launch(shadowOf(frame).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, reviewFailures());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor("the review request's failure", 10_000, () -> reviewFailures() == 1);
        assertFalse(restarted.getIntent().hasExtra("showAppreview"));

        // The page over the game turns it to landscape; closing it restores portrait
        GaltaTraActivity game = launch(GaltaTraActivity.showActivity(restarted, "en-US", "set1"));
        SubscriptionDialog page = openPage(game);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        page.onBackPressed();
        assertFalse(page.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
    }

    private static GaltatraFrameActivity frame(Intent intent) {
        // Not a first start, so no onboarding comes over the screen
        LSUserHandlerUtil.setFirstStartFalse();
        return Robolectric.buildActivity(GaltatraFrameActivity.class, intent).setup().get();
    }

    /** The trial button, then the parental gate's 3, 6 and 9. */
    private static SubscriptionDialog openPage(Activity activity) {
        activity.findViewById(R.id.trial_button).performClick();
        return passGate();
    }

    private static SubscriptionDialog passGate() {
        passParentalGate();
        shadowOf(Looper.getMainLooper()).idle();
        SubscriptionDialog page = (SubscriptionDialog) ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing() && page.getWindow().getDecorView().isAttachedToWindow());
        return page;
    }

    /** Calls the page's "Android" interface as the page's JavaScript would. */
    private static void call(SubscriptionDialog page, String method, String... args) throws Exception {
        Object android = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("Android");
        for (Method candidate : android.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(JavascriptInterface.class)) {
                candidate.setAccessible(true);
                candidate.invoke(android, (Object[]) args);
                return;
            }
        }
        throw new AssertionError("The page cannot call " + method);
    }

    private static long reviewFailures() {
        return ShadowLog.getLogsForTag("BaseActivity").stream().filter(log -> log.msg.equals("Failed to receive result from review flow")).count();
    }
}
