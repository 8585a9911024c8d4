package com.galtatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galtatra.feature.base.GaltaTraComposeActivity;
import com.galtatra.ui.LSVideoView;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.ui.parentalgate.ParentalGateDialog;
import com.galtatra.ui.subscription.SubscriptionDialog;
import com.galtatra.utils.AssetUnpacker;
import com.galtatra.utils.SettingsUtil;
import com.welvelin.android.configuration.base.AppConfigurationHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The splash (GaltaTraVideoActivity) from the launcher and from a deep link, and the analytics calls. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTest {

    private static final String REGISTER_URL = "https://www.writekid.example/register/class-42";

    /**
     * Launcher: the intro video plays, the en-US pack is unpacked, the config's "app" entries are
     * saved where the app reads them, English with card collections opens the Compose home, and
     * the start's checks reach analytics.
     */
    @Test
    public void launcherStartUnpacksSavesConfigAndOpensHome() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppConfigurationHttpClient.getHttpClient(app).cache().evictAll(); // a fresh install's first check
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals("android.resource://com.galtatra.lite/raw/introls",
                shadowOf((LSVideoView) splash.findViewById(R.id.videoView)).getVideoURIString());

        Intent main = playVideo(splash);
        assertEquals(GaltaTraComposeActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra(GaltaTraVideoActivity.STUDENT_REGISTER_URL_KEY));
        assertEquals(View.GONE, splash.findViewById(R.id.whiteBg).getVisibility());
        assertTrue(new File(app.getFilesDir(), "en-US/fnt/cursive/font.txt").isFile());
        assertTrue(analytics("app start: timer/end/teacher:true_iap:true_network:true_assets:true/"));

        waitFor("the app config", 15_000, () -> SettingsUtil.getTrialButtonTitle(Language.LANGUAGE_GERMAN));
        assertEquals("Kostenlos <b>testen</b>", SettingsUtil.getTrialButtonTitle(Language.LANGUAGE_GERMAN));
        assertEquals("Try it <b>free</b>", SettingsUtil.getTrialButtonTitle(Language.LANGUAGE_ENGLISH));
    }

    /** A first start on a device set to Norwegian Bokmål (language "nb") shows the menus in Norwegian. */
    @Test
    @Config(qualifiers = "nb-rNO")
    public void aNorwegianBokmalDeviceStartsInNorwegian() {
        assertEquals(Language.LANGUAGE_NORVEGIAN, GaltaTraApplication.localeManager.getMenuLanguage());
    }

    /** The pack is copied again only when the bundled version.hash differs from the unpacked one. */
    @Test
    public void unchangedVersionHashSkipsTheCopy() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File pack = new File(AssetUnpacker.getAssetPath(app, "en-US"));
        File font = new File(pack, "fnt/block/font.txt");
        AssetUnpacker.unpackAssets(app.getAssets(), pack);
        String bundled = Files.readString(font.toPath());

        Files.writeString(font.toPath(), "changed");
        AssetUnpacker.unpackAssets(app.getAssets(), pack);
        assertEquals("changed", Files.readString(font.toPath()));

        Files.writeString(new File(pack, "version.hash").toPath(), "en-US 0\n");
        AssetUnpacker.unpackAssets(app.getAssets(), pack);
        assertEquals(bundled, Files.readString(font.toPath()));
    }

    /**
     * A view intent in the manifest's scheme with a /register/ URL carries it to the main screen
     * (here the carousel: a language without card collections), which opens the upgrade page on it
     * behind the parental gate (and tells analytics); a view intent without one carries nothing.
     */
    @Test
    public void deepLinkCarriesTheRegisterUrlToTheUpgradePage() {
        Application app = RuntimeEnvironment.getApplication();
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_GERMAN);
        assertFalse(playVideo(launch(viewIntent(app, "://open")))
                .hasExtra(GaltaTraVideoActivity.STUDENT_REGISTER_URL_KEY));

        Intent main = playVideo(launch(viewIntent(app, "://link?url=" + REGISTER_URL)));
        assertEquals(GaltatraFrameActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(REGISTER_URL, main.getStringExtra(GaltaTraVideoActivity.STUDENT_REGISTER_URL_KEY));

        launch(main);
        Dialog gate = waitFor("the parental gate", 5_000, () -> shown(ParentalGateDialog.class));
        for (int button : new int[] {R.id.button3, R.id.button6, R.id.button9}) {
            gate.findViewById(button).performClick();
        }
        Dialog page = waitFor("the upgrade page", 5_000, () -> shown(SubscriptionDialog.class));
        assertEquals(REGISTER_URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(analytics("event: PURCHASE/purchase_button//0"));
    }

    /** The game bridge's screen and event calls (the engine's part played here) reach analytics. */
    @Test
    public void gameBridgeScreenAndEventsReachAnalytics() {
        GaltaTraNativeInterface.trackerSetScreenName("letters");
        GaltaTraNativeInterface.trackerEvent("game", "set_done", "set1", 3L);
        GaltaTraNativeInterface.cioEvent("profile", "user2");
        assertTrue(analytics("screen: letters"));
        assertTrue(analytics("event: game/set_done/set1/3"));
        assertTrue(analytics("event: profile/user2//0"));
    }

    private static boolean analytics(String prefix) {
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith(prefix));
    }

    /** A link in the splash's VIEW scheme, resolved the way Android does: through the manifest's filters. */
    private static Intent viewIntent(Application app, String rest) {
        String scheme = shadowOf(app.getPackageManager())
                .getIntentFiltersForActivity(new ComponentName(app, GaltaTraVideoActivity.class)).stream()
                .filter(filter -> filter.hasAction(Intent.ACTION_VIEW)).findFirst().get().getDataScheme(0);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + rest)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(app, target.activityInfo.name);
    }

    /** Plays the video to its end (Robolectric plays none) and waits for the screen the splash opens. */
    private static Intent playVideo(Activity splash) {
        ShadowVideoView video = shadowOf((LSVideoView) splash.findViewById(R.id.videoView));
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        video.getOnCompletionListener().onCompletion(null);
        return waitFor("the main screen", 25_000, () -> shadowOf(splash).getNextStartedActivity());
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
