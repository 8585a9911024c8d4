/*
 * Checks which onboarding a first start puts over the carousel, as decided by the onboarding data
 * that OnboardingUtil keeps from the backend reply. Each test first waits for that reply. It then
 * either launches the carousel through carousel(), which needs the first-start flag and advances
 * the main looper past the delay, or overwrites the stored data with saveOnboardingData to steer
 * the choice. The first two tests cover the page in a SubscriptionDialog, either floating with a
 * close button or full screen without one. The third walks the legacy StartDialog steps, including
 * the e-mail check and the locale-dependent last step.
 */
package com.galtatra.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.galtatra.AppTest;
import com.galtatra.GaltaTraApplication;
import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.ui.languagechooser.LanguageChooserDialog;
import com.galtatra.ui.subscription.SubscriptionDialog;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.OnboardingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/**
 * The onboarding a first start shows on the carousel: the backend's page (its reply at the start
 * asks for it: stubs/server-data/backend/en-US/onboarding.properties), or the legacy three steps.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends AppTest {

    /**
     * The page address the stub reply carries; both the stored URL and the WebView's last loaded
     * URL are compared with it.
     */
    private static final String PAGE = "https://www.app-site.example/onboarding/index.php?app_code=en-US";

    @Test
    public void firstStartShowsTheBackendsOnboardingPage() {
        // The reply arrives asynchronously after the app starts, and urlToShow() stays null until
        // it does.
        waitFor("the start's backend reply", 10_000, () -> OnboardingUtil.urlToShow() != null);
        assertEquals(PAGE, OnboardingUtil.urlToShow());
        // A Spanish learner, whom the splash sends to the carousel
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_SPANISH);
        // Launching the carousel on a first start shows the page after its delay and clears the
        // first-start flag, which the last assertion checks.
        SubscriptionDialog page = (SubscriptionDialog) carousel();
        assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.closeButton).getVisibility());
        // With the default reply, the page is a floating dialog with a visible close button.
        assertTrue(page.getWindow().isFloating());
        assertFalse(LSUserHandlerUtil.isFirstStart());
    }

    @Test
    public void theBackendsSettingsChooseTheOnboarding() {
        waitFor("the start's backend reply", 10_000, () -> OnboardingUtil.urlToShow() != null);
        // With the stored reply, the page is wanted and the legacy steps are not.
        assertTrue(OnboardingUtil.shouldShowSubscriptionOnboarding(RuntimeEnvironment.getApplication()));
        assertFalse(OnboardingUtil.shouldShowLegacy(RuntimeEnvironment.getApplication()));
        // A reply that says not to: none
        OnboardingUtil.saveOnboardingData("false", "true", PAGE, "false", "false");
        // A reply whose settings say no suppresses the page without falling back to the legacy
        // steps; the fallback comes only when the settings are missing.
        assertFalse(OnboardingUtil.shouldShowSubscriptionOnboarding(RuntimeEnvironment.getApplication()));
        assertFalse(OnboardingUtil.shouldShowLegacy(RuntimeEnvironment.getApplication()));
        // A reply without the settings: the legacy steps
        OnboardingUtil.saveOnboardingData(null, null, null, null, null);
        assertFalse(OnboardingUtil.shouldShowSubscriptionOnboarding(RuntimeEnvironment.getApplication()));
        assertTrue(OnboardingUtil.shouldShowLegacy(RuntimeEnvironment.getApplication()));
        // Without settings, no URL is kept either.
        assertNull(OnboardingUtil.urlToShow());

        // The page full screen, without its close button; first start only
        OnboardingUtil.saveOnboardingData("true", "false", PAGE, "true", "false");
        // carousel() needs the first-start flag, which nothing in this test has cleared yet.
        Dialog page = carousel();
        assertFalse(page.getWindow().isFloating());
        assertEquals(View.GONE, page.findViewById(R.id.closeButton).getVisibility());
        // The first-start-only setting takes effect: once the carousel has cleared the flag, the
        // page is no longer wanted.
        assertFalse(OnboardingUtil.shouldShowSubscriptionOnboarding(RuntimeEnvironment.getApplication()));
        OnboardingUtil.saveOnboardingData(null, null, null, null, null);
        // Once the first start is over, even a reply without settings no longer brings the legacy
        // steps.
        assertFalse(OnboardingUtil.shouldShowLegacy(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void legacyStepsCheckTheEmailAndOfferTheLanguages() {
        waitFor("the start's backend reply", 10_000, () -> OnboardingUtil.urlToShow() != null);
        // Clearing the settings sends this first start down the legacy path.
        OnboardingUtil.saveOnboardingData(null, null, null, null, null);
        Dialog step1 = carousel();
        assertTrue(step1 instanceof StartDialog);
        assertFalse(LSUserHandlerUtil.isFirstStart());
        step1.findViewById(R.id.continue_button).performClick();
        Dialog step2 = ShadowDialog.getLatestDialog();
        // Each step hides itself when it opens the next, so the latest dialog is the new step and
        // the previous one is closed.
        assertTrue(step2 instanceof StartDialogStep2 && step2.isShowing() && !step1.isShowing());

        // A bad address is marked and kept; typing clears the mark; skip leads on
        EditText email = step2.findViewById(R.id.emailTextView);
        email.setText("kid@example");
        step2.findViewById(R.id.continueButton).performClick();
        assertTrue(step2.isShowing());
        assertEquals(R.drawable.error_border, shadowOf(email.getBackground()).getCreatedFromResId());
        // Any edit replaces the error border with a plain colour background.
        email.append("x");
        assertTrue(email.getBackground() instanceof ColorDrawable);
        step2.findViewById(R.id.skipButton).performClick();
        Dialog step3 = ShadowDialog.getLatestDialog();
        assertTrue(step3 instanceof StartDialogStep3 && step3.isShowing() && !step2.isShowing());
        // Skipping saves an empty address.
        assertEquals("", LSUserHandlerUtil.INSTANCE.getSavedUserEmail());
        // On an English device the last step just closes
        step3.findViewById(R.id.continueButton).performClick();
        assertFalse(step3.isShowing());
        // No new dialog appears after the last step on an English device.
        assertSame(step3, ShadowDialog.getLatestDialog());

        // A good address is kept; on a German device the last step opens the language chooser
        Locale device = Locale.getDefault();
        // The last step's outcome depends on the JVM default locale, so the locale is set to
        // German here and restored in finally so that later tests see the device locale.
        try {
            Locale.setDefault(Locale.GERMAN);
            // Step 2 is built directly on the frame activity, because the carousel has already
            // used up its first start.
            Dialog again = new StartDialogStep2(GaltatraFrameActivity.getActivity(), R.style.NoActionbarDialog);
            again.show();
            ((EditText) again.findViewById(R.id.emailTextView)).setText("kid@example.com");
            again.findViewById(R.id.continueButton).performClick();
            assertEquals("kid@example.com", LSUserHandlerUtil.INSTANCE.getSavedUserEmail());
            Dialog last = ShadowDialog.getLatestDialog();
            assertTrue(last instanceof StartDialogStep3);
            // On a German device, skipping the last step opens the language chooser.
            last.findViewById(R.id.skipButton).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof LanguageChooserDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Locale.setDefault(device);
        }
    }

    /** A first start's carousel; answers the dialog shown over it 500 ms later. */
    private static Dialog carousel() {
        // The carousel shows onboarding only on a first start, and launching it clears the flag,
        // so each test can use this helper once.
        assertTrue(LSUserHandlerUtil.isFirstStart());
        launch(new Intent(RuntimeEnvironment.getApplication(), GaltatraFrameActivity.class));
        // Advancing 600 ms covers the 500 ms delay before the dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
