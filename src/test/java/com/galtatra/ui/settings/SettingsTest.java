/*
 * Exercises the settings dialog from both the carousel and the running game, always opened through
 * openSettings, which calls showSettings and then passes the parental gate. Choices made in the
 * dialog are checked in SettingsUtil, LSFontUtil and the prefs folders, and on the game side in
 * the text that GameTest captures from the engine's calls. setUp starts that capture before each
 * test, and tearDown ends any game a test started and restores the default locale, because
 * choosing a menu language changes it. Each test calls unpackEnglish first, so the en-US pack with
 * its two typefaces is present.
 */
package com.galtatra.ui.settings;

import static com.galtatra.GameTest.carousel;
import static com.galtatra.GameTest.drawFrame;
import static com.galtatra.GameTest.engine;
import static com.galtatra.GameTest.glIdle;
import static com.galtatra.GameTest.startGame;
import static com.galtatra.GameTest.unpackEnglish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.galtatra.AppTest;
import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraApplication;
import com.galtatra.GaltatraFrameActivity;
import com.galtatra.GameTest;
import com.galtatra.R;
import com.galtatra.ui.BaseActivity;
import com.galtatra.ui.languagechooser.LanguageChooserDialog;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.ui.subscription.SubscriptionDialog;
import com.galtatra.utils.AssetUnpacker;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The settings dialog, opened as the screens open it: behind the parental gate; the game's
 * side is read from the engine's lines (GameTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * The default locale when the test instance is created, restored after each test.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set only by tests that start the game; tearDown passes it to GameTest.endGame.
     */
    private ActivityController<GaltaTraActivity> game;

    @Before
    public void setUp() {
        GameTest.captureEngine();
    }

    @After
    public void tearDown() {
        GameTest.endGame(game);
        // A menu language is also set as the JVM's default locale, which a later test's app reads.
        Locale.setDefault(locale);
    }

    @Test
    public void profileAndTypefaceChosenHereAreWhatTheGameStartsWith() {
        unpackEnglish();
        SettingsDialog settings = openSettings(carousel());
        // Profiles are stored per learning language, here English, and the chosen profile gets the
        // active background.
        settings.findViewById(R.id.user2Button).performClick();
        assertEquals(2, SettingsUtil.getSelectedUserNumber(Language.LANGUAGE_ENGLISH));
        assertEquals(R.drawable.kid2_active, shadowOf(settings.findViewById(R.id.user2Button).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.kid1, shadowOf(settings.findViewById(R.id.user1Button).getBackground()).getCreatedFromResId());
        String chosen = chooseTheOtherTypeface(settings);

        // The game starts after the choices are made, so they can reach it only through what was
        // stored.
        game = startGame("en-US", "set1");
        drawFrame(game.get());
        // The capture fills in after the first frame is drawn, so the test waits for the
        // initialize call before reading it.
        waitFor("the engine", 5000, () -> engine().contains("initialize("));
        // The initialize line must carry the chosen font and user2, the profile picked above;
        // engine() as the message shows the captured text on failure.
        assertTrue(engine(), engine().contains("font " + chosen + ", orientation 1, set set1, en-US, 6, user user2)"));
    }

    @Test
    public void firstCallbacksAreSkippedAndAMenuLanguageRestartsTheScreen() {
        unpackEnglish();
        // A font name the pack does not have is stored for user1, so the spinner has nothing to
        // match.
        LSFontUtil.saveFontName("gone", "en-US", "user1");
        GaltatraFrameActivity carousel = carousel();
        SettingsDialog settings = openSettings(carousel);
        // Opening calls both spinners back once: nothing changes; an unknown font shows the first.
        assertTrue(settings.isShowing());
        Spinner typefaces = settings.findViewById(R.id.menuTypefaceSpinner);
        // The spinner falls back to the first typeface, and that typeface's name is what is now
        // stored for user1.
        assertEquals(0, typefaces.getSelectedItemPosition());
        assertEquals(typefaces.getItemAtPosition(0).toString(), LSFontUtil.loadFontName("en-US", "user1"));
        // The opening callbacks start no activity.
        assertNull(shadowOf(carousel).getNextStartedActivity());

        Spinner languages = settings.findViewById(R.id.menuLanguageSpinner);
        // The spinner's positions follow Language.getAvailableLanguages(), so German's index in
        // that list is its spinner position.
        int german = Language.getAvailableLanguages().indexOf(Language.LANGUAGE_GERMAN);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.language_de_DE),
                ((TextView) languages.getAdapter().getView(german, null, languages)).getText().toString());
        languages.setSelection(german);
        // Idling lets the selection callback run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Language.LANGUAGE_GERMAN, GaltaTraApplication.localeManager.getMenuLanguage());
        assertFalse(settings.isShowing());
        assertTrue(carousel.isFinishing());
        // Choosing a menu language closes the settings, finishes the carousel and starts it again.
        assertNotNull(shadowOf(carousel).getNextStartedActivity());
    }

    @Test
    public void resetOutsideTheGameRemovesProgressAndInItTheChoicesReachTheGame() throws IOException {
        unpackEnglish();
        GaltatraFrameActivity carousel = carousel();
        // Progress is kept in one folder per profile under the en-US prefs path.
        String prefs = AssetUnpacker.getPrefsPath(carousel, "en-US");
        for (String user : new String[] {"user1", "user2"}) {
            new File(prefs, user).mkdirs();
            new File(prefs, user + "/progress").createNewFile();
        }
        // Profile 2 is current, so a reset on the carousel deletes only user2's folder.
        SettingsUtil.setSelectedUserNumber(Language.LANGUAGE_ENGLISH, 2);
        SettingsDialog settings = openSettings(carousel);
        settings.findViewById(R.id.reset).performClick();
        assertFalse(new File(prefs, "user2").exists());
        assertTrue(new File(prefs, "user1/progress").exists());
        // Outside the game, the dialog stays open after a reset.
        assertTrue(settings.isShowing());

        game = startGame("en-US", "set1");
        GaltaTraActivity activity = game.get();
        drawFrame(activity);
        waitFor("the engine", 5000, () -> engine().contains("initialize("));
        // Opening the settings in the game must not report a font to the engine; glIdle lets any
        // queued engine call run before the check.
        settings = openSettings(activity);
        glIdle(activity);
        assertFalse(engine(), engine().contains("fontSelected("));
        settings.findViewById(R.id.user3Button).performClick();
        String chosen = chooseTheOtherTypeface(settings);
        // As the upgrade page leaves the game: closing the settings turns it back to portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        settings.findViewById(R.id.reset).performClick();
        // In the game, a reset goes to the engine together with the profile and font chosen in the
        // dialog, and user1's progress file stays on disk.
        waitFor("the reset", 5000, () -> engine().contains("resetGame()"));
        assertTrue(engine(), engine().contains("userSelected(user3)"));
        assertTrue(engine(), engine().contains("fontSelected(" + chosen + ")"));
        assertTrue(new File(prefs, "user1/progress").exists());
        assertFalse(settings.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void supportLanguageAndShopButtons() {
        unpackEnglish();
        game = startGame("en-US", "set1");
        GaltaTraActivity activity = game.get();
        SettingsDialog settings = openSettings(activity);
        settings.findViewById(R.id.support_button).performClick();
        assertFalse(settings.isShowing());
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        // The support button closes the settings and opens the support page in a view intent.
        assertEquals("http://www.app-support.example/support", support.getDataString());

        openSettings(activity).findViewById(R.id.learningLanguageButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LanguageChooserDialog);
        // The shop opens the upgrade page at once: the settings were behind the gate already.
        openSettings(activity).findViewById(R.id.shop_button).performClick();
        // openSettings passes the gate each time, so the shop button can open the subscription
        // page without a second gate.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubscriptionDialog);
    }

    /** Selects the typeface the spinner does not show (the pack has two) and returns its name. */
    private static String chooseTheOtherTypeface(SettingsDialog settings) {
        Spinner typefaces = settings.findViewById(R.id.menuTypefaceSpinner);
        // With two typefaces, 1 minus the current position picks the other one: 0 gives 1 and 1
        // gives 0.
        int other = 1 - typefaces.getSelectedItemPosition();
        typefaces.setSelection(other);
        // Idling lets the spinner's selection callback store the new typeface before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return typefaces.getItemAtPosition(other).toString();
    }

    /** Opens the settings as the screens do, through the parental gate (3, 6 and 9). */
    private static SettingsDialog openSettings(BaseActivity activity) {
        activity.showSettings();
        passParentalGate();
        // Idling lets the callbacks triggered by opening finish before the caller touches the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsDialog) ShadowDialog.getLatestDialog();
    }
}
