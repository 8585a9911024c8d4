package com.galtatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.ui.LSVideoView;
import com.galtatra.ui.ThirdPartyGameActivity;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.ui.parentalgate.ParentalGateDialog;
import com.galtatra.ui.subscription.SubscriptionDialog;
import com.galtatra.ui.subscription.TeacherManager;
import com.galtatra.utils.DynamicCardUtil;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.OnboardingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The card carousel of a German learner whose start brought the backend's German cards (a free web
 * game and a locked set card): rows, locks, taps on each kind of row, purchase reports, snapping.
 * (Its trial, flag and settings buttons: SubscriptionTest, LanguageDownloadTest, ParentalGateTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest extends AppTest {

    @Test
    public void freeSetOpensTheGameOnItsSet() {
        Application app = RuntimeEnvironment.getApplication();
        germanLearner();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowVideoView video = shadowOf((LSVideoView) splash.findViewById(R.id.videoView));
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        video.getOnCompletionListener().onCompletion(null);
        GaltatraFrameActivity frame = launch(waitFor("the main screen", 25_000, () -> shadowOf(splash).getNextStartedActivity()));
        RecyclerView list = frame.findViewById(R.id.item_list);

        // Padding, 6 sets and the try card, the 2 server cards last first, padding; half the rows free
        assertEquals(11, list.getAdapter().getItemCount());
        String[] titles = {"", "Learn to write", "Learn to write", "Learn to write", "Learn to write", "Learn to write",
                "Learn to write", "Try English", "Zahlen", "Memory", ""};
        boolean[] locked = {false, false, false, false, false, true, true, false, true, false, false};
        for (int position = 0; position < titles.length; position++) {
            View row = row(list, position);
            TextView title = row.findViewById(R.id.item_text);
            View lock = row.findViewById(R.id.tile_overlay);
            assertEquals("row " + position, titles[position], title == null ? "" : title.getText().toString());
            assertEquals("row " + position, locked[position], lock != null && lock.getVisibility() == View.VISIBLE);
        }
        assertEquals("Shapes", ((TextView) row(list, 1).findViewById(R.id.description_text)).getText().toString());

        // A free set opens the game on the language's set: German shapes are set 6, small letters set 4
        tap(list, 1);
        Intent game = shadowOf(frame).getNextStartedActivity();
        assertEquals(GaltaTraActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("de-DE", game.getStringExtra(GaltaTraActivity.STARTING_LANGUAGE_KEY));
        assertEquals("set6", game.getStringExtra(GaltaTraActivity.STARTING_SET_KEY));
        tap(list, 4);
        assertEquals("set4", shadowOf(frame).getNextStartedActivity().getStringExtra(GaltaTraActivity.STARTING_SET_KEY));
    }

    @Test
    public void lockedRowsOpenTheUpgradePageBehindTheGateAndTheTryCardSwitchesToEnglish() {
        GaltatraFrameActivity frame = carousel(germanLearner());
        RecyclerView list = frame.findViewById(R.id.item_list);
        for (int position : new int[]{5, 8}) {
            tap(list, position);
            assertNull(shadowOf(frame).getNextStartedActivity());
            assertTrue(passGate() instanceof SubscriptionDialog);
            ShadowDialog.getLatestDialog().dismiss();
        }
        tap(list, 7);
        assertEquals(Language.LANGUAGE_ENGLISH, GaltaTraApplication.localeManager.getLearningLanguage());
        assertTrue(frame.isFinishing());
        assertEquals(GaltatraFrameActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());

        // Arabic: 2 sets and the try card; the second set is locked, and shown so
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_ARABIC);
        GaltatraFrameActivity arabic = carousel(new Intent(frame, GaltatraFrameActivity.class));
        RecyclerView arabicList = arabic.findViewById(R.id.item_list);
        assertEquals(5, arabicList.getAdapter().getItemCount());
        assertEquals(View.GONE, row(arabicList, 1).findViewById(R.id.tile_overlay).getVisibility());
        assertEquals(View.VISIBLE, row(arabicList, 2).findViewById(R.id.tile_overlay).getVisibility());
        tap(arabicList, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ParentalGateDialog);
        tap(arabicList, 1);
        assertEquals("set2", shadowOf(arabic).getNextStartedActivity().getStringExtra(GaltaTraActivity.STARTING_SET_KEY));
    }

    @Test
    public void freeServerCardOpensTheWebGameWhichItsPageCloses() throws Exception {
        GaltatraFrameActivity frame = carousel(germanLearner());
        RecyclerView list = frame.findViewById(R.id.item_list);
        tap(list, 9);
        ThirdPartyGameActivity game = launch(shadowOf(frame).getNextStartedActivity());
        WebView page = game.findViewById(R.id.webView);
        assertEquals("https://www.app-site.example/games/memory/index.html?lang=de", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, game.findViewById(R.id.closeButton).getVisibility());
        call(shadowOf(page).getJavascriptInterface("Android"), "closeWebview");
        assertTrue(game.isFinishing());

        // Offline the card shows the no-internet error instead
        ConnectivityManager connectivity = (ConnectivityManager) frame.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(list, 9);
        assertNull(shadowOf(frame).getNextStartedActivity());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(frame.getString(R.string.nointernet_title), shadowOf(error).getTitle().toString());
    }

    @Test
    public void purchaseReportReloadsTheCards() throws Exception {
        // The carousel is made before the German cards arrive; the upgrade page's restore reports back
        registered();
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_GERMAN);
        ActivityController<GaltatraFrameActivity> controller = Robolectric.buildActivity(GaltatraFrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GaltatraFrameActivity.class)).create();
        GaltatraFrameActivity frame = controller.get();
        RecyclerView list = frame.findViewById(R.id.item_list);
        int before = list.getAdapter().getItemCount();
        germanLearner();
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame.findViewById(R.id.trial_button).performClick();
        Dialog page = passGate();
        call(shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("Android"), "restorePurchase");
        waitFor("the purchase report", 10_000, () -> !page.isShowing());
        assertFalse(frame.isFinishing());
        assertEquals(before + 2, list.getAdapter().getItemCount());
        tap(list, 9);
        assertEquals(ThirdPartyGameActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());

        // A failed purchase shows its message; none (a cancel) shows nothing
        frame.onFail(null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        frame.onFail("Product not available");
        assertEquals("Product not available", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void listSnapsToACard() {
        LSUserHandlerUtil.setFirstStartFalse();
        ActivityController<GaltatraFrameActivity> controller = Robolectric.buildActivity(GaltatraFrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GaltatraFrameActivity.class)).setup();
        RecyclerView list = controller.get().findViewById(R.id.item_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The start scrolls to card 1 (the second set row), centred at full size, its neighbours smaller
        assertEquals(2, centred(list));
        // A fling ending between cards snaps to the nearest one
        list.smoothScrollBy(430, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, centred(list));
        // So does the purchase reload after a turn of the device that ends an unfinished drag
        list.scrollBy(-170, 0);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, centred(controller.get().findViewById(R.id.item_list)));
    }

    @Test
    public void portugueseVersion1IsReplacedByEnglish() {
        Application app = RuntimeEnvironment.getApplication();
        registered();
        LSUserHandlerUtil.setFirstStartFalse();
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_PORTUGAL);
        File pack = new File(app.getFilesDir(), "pt-BR");
        assertTrue(pack.mkdirs());
        GaltatraFrameActivity frame = carousel(new Intent(app, GaltatraFrameActivity.class));
        assertFalse(pack.exists());
        assertEquals(Language.LANGUAGE_ENGLISH, GaltaTraApplication.localeManager.getLearningLanguage());
        // English's 6 sets, no try card, English's server cards
        assertEquals(8 + DynamicCardUtil.getDynamicCards("en-US").size(),
                ((RecyclerView) frame.findViewById(R.id.item_list)).getAdapter().getItemCount());
    }

    /** A returning German learner whose registration brought the backend's German cards. */
    private static Intent germanLearner() {
        registered();
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_GERMAN);
        TeacherManager.checkOnStart();
        waitFor("the German cards", 10_000, () -> DynamicCardUtil.getDynamicCards("de-DE").size() == 2);
        LSUserHandlerUtil.setFirstStartFalse();
        return new Intent(RuntimeEnvironment.getApplication(), GaltatraFrameActivity.class);
    }

    /**
     * Waits for the start's own registration (English) to have saved its cards, so they can't come
     * after later ones. The saved cards outlive a test (DynamicCardUtil keeps its preferences).
     */
    static void registered() {
        waitFor("the first registration", 10_000, () -> OnboardingUtil.urlToShow() != null
                && !DynamicCardUtil.getDynamicCardsCollection("en-US").isEmpty()
                && DynamicCardUtil.getDynamicCards("de-DE").isEmpty());
    }

    private static GaltatraFrameActivity carousel(Intent intent) {
        GaltatraFrameActivity frame = launch(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return frame;
    }

    /** The row at an adapter position, scrolled into view and bound. */
    static View row(RecyclerView list, int position) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger's tap on the row at an adapter position. */
    static void tap(RecyclerView list, int position) {
        // A pause since the last tap, which would otherwise make a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parental gate's 3, 6 and 9; answers the dialog shown behind it. */
    static Dialog passGate() {
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof ParentalGateDialog);
        passParentalGate();
        assertFalse(gate.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        return shown;
    }

    /** Calls a page's "Android" interface as the page's JavaScript would. */
    static void call(Object android, String method) throws Exception {
        Method call = android.getClass().getMethod(method);
        call.setAccessible(true);
        call.invoke(android);
    }

    /** The adapter position of the row centred in the list at full size; the others are smaller. */
    private static int centred(RecyclerView list) {
        int centred = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getLeft() + child.getWidth() / 2 == list.getWidth() / 2) {
                assertEquals(1f, child.getScaleX(), 0.001f);
                centred = list.getChildAdapterPosition(child);
            } else {
                assertTrue(child.getScaleX() < 1f);
            }
        }
        return centred;
    }
}
