/*
 * Drives the language chooser dialog under Robolectric, opened from the carousel and from the
 * game, and checks its rows against the language folders under the app's files directory. The
 * folders are created before the activity is launched, so the chooser finds them when it builds
 * its list. The helpers holder and list, shared with LanguageDownloadTest, force a layout so that
 * a row's view holder exists before it is read. The first test covers listing, highlighting, a
 * cancelled and a confirmed delete, and a choice that restarts the carousel. The second checks
 * that inside the game a choice only finishes the game and that no delete button is shown.
 */
package com.galtatra.ui.languagechooser;

import static com.galtatra.ui.languagechooser.LanguageDownloadTest.holder;
import static com.galtatra.ui.languagechooser.LanguageDownloadTest.list;
import static com.galtatra.ui.languagechooser.LanguageDownloadTest.openChooser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.AppTest;
import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraApplication;
import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The chooser: downloaded languages (a folder files/<code>), the separator, then the downloadable
 * ones; the current one highlighted, delete after confirmation, choosing restarts the owner.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageChooserTest extends AppTest {

    /**
     * The application whose files directory holds one folder per downloaded language code.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsDownloadedThenDownloadableDeletesAndChooses() {
        // English is the current learning language, so its row is highlighted and its delete
        // button stays hidden.
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_ENGLISH);
        // Three downloaded packs, named by language code; every other language goes to the
        // downloadable part.
        for (String code : new String[]{"en-US", "es-ES", "de-DE"}) {
            new File(app.getFilesDir(), code).mkdirs();
        }
        GaltatraFrameActivity frame = launch(new Intent(app, GaltatraFrameActivity.class));
        LanguageChooserDialog chooser = openChooser(frame);

        // Declaration order within each part: English, Spanish, German | separator | Portuguese...
        RecyclerView list = list(chooser);
        // One row per language plus the separator, so each language appears exactly once,
        // downloaded or not.
        assertEquals(Language.values().length + 1, list.getAdapter().getItemCount());
        // The last argument is the delete button's visibility: the current language hides it,
        // other downloaded rows show it, and downloadable rows (-1) have no delete button at all.
        assertRow(list, 0, Language.LANGUAGE_ENGLISH, View.GONE);
        assertRow(list, 1, Language.LANGUAGE_SPANISH, View.VISIBLE);
        assertRow(list, 2, Language.LANGUAGE_GERMAN, View.VISIBLE);
        assertTrue(holder(list, 3) instanceof LanguageSeparatorViewHolder);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(3));
        // Portuguese is the first downloadable row, right after the separator.
        assertRow(list, 4, Language.LANGUAGE_PORTUGAL, -1);
        assertRow(list, 12, Language.LANGUAGE_ARABIC, -1);
        // Only the current language is highlighted.
        assertEquals(R.drawable.settings_button_active, shadowOf(button(list, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.settings_button, shadowOf(button(list, 1).getBackground()).getCreatedFromResId());

        // The current language: nothing happens.
        button(list, 0).performClick();
        // Clicking the current language keeps the chooser open and restarts nothing.
        assertTrue(chooser.isShowing());

        // Delete German: cancel keeps it; OK removes it and it moves to the downloadable part.
        ((LanguageViewHolder) holder(list, 2)).deleteButton.performClick();
        // Cancelling the confirmation must leave the de-DE folder on disk.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(app.getFilesDir(), "de-DE").isDirectory());
        ((LanguageViewHolder) holder(list, 2)).deleteButton.performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(app.getFilesDir(), "de-DE").exists());
        // A delete rebuilds the list. The lambda returns null, which keeps waitFor polling, until
        // list(chooser) gives a RecyclerView other than the old one and that view has laid-out
        // rows.
        RecyclerView refreshed = waitFor("the new list", 5_000,
                () -> list(chooser) != list && list(chooser).getChildCount() > 0 ? list(chooser) : null);
        // With only English and Spanish still downloaded, the separator moves up to row 2 and
        // German joins the downloadable part.
        assertTrue(holder(refreshed, 2) instanceof LanguageSeparatorViewHolder);
        assertRow(refreshed, 5, Language.LANGUAGE_GERMAN, -1);
        // A delete alone starts no activity.
        assertNull(shadowOf(frame).getNextStartedActivity());

        // Spanish: becomes the learning language and the carousel restarts.
        button(refreshed, 1).performClick();
        assertEquals(Language.LANGUAGE_SPANISH, GaltaTraApplication.localeManager.getLearningLanguage());
        assertFalse(chooser.isShowing());
        assertTrue(frame.isFinishing());
        assertEquals(GaltatraFrameActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inTheGameChoosingFinishesItAndOffersNoDelete() {
        // Only English and Spanish are downloaded, so Spanish is row 1.
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_ENGLISH);
        for (String code : new String[]{"en-US", "es-ES"}) {
            new File(app.getFilesDir(), code).mkdirs();
        }
        GaltatraFrameActivity frame = launch(new Intent(app, GaltatraFrameActivity.class));
        GaltaTraActivity game = launch(GaltaTraActivity.showActivity(frame, "en-US", "set1"));
        // The chooser is opened straight from the game, not through the carousel's gate, so the
        // dialog is fetched as the latest one shown.
        game.showLanguageChooserDialog(false);
        RecyclerView list = waitFor("the chooser's rows", 5_000, () -> {
            RecyclerView rows = list(ShadowDialog.getLatestDialog());
            return rows != null && rows.getChildCount() > 0 ? rows : null;
        });

        // In the game, even a downloaded language that is not current hides its delete button.
        assertEquals(View.GONE, ((LanguageViewHolder) holder(list, 1)).deleteButton.getVisibility());
        button(list, 1).performClick();
        assertEquals(Language.LANGUAGE_SPANISH, GaltaTraApplication.localeManager.getLearningLanguage());
        // In the game, a choice finishes the game and starts nothing, whereas the carousel
        // restarts itself.
        assertTrue(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** The row shows the language's name and small flag; delete as given (-1: the row has none). */
    private static void assertRow(RecyclerView list, int position, Language language, int delete) {
        LanguageViewHolder row = (LanguageViewHolder) holder(list, position);
        assertEquals(language.toString(), row.button.getText().toString());
        assertTrue(row.flagImageView.getDrawable() != null);
        // -1 marks a downloadable row, whose holder has no delete button.
        if (delete == -1) {
            assertNull(row.deleteButton);
        } else {
            assertEquals(delete, row.deleteButton.getVisibility());
        }
    }

    /**
     * The row's name button; clicking it chooses that language.
     */
    private static Button button(RecyclerView list, int position) {
        return ((LanguageViewHolder) holder(list, position)).button;
    }

    /** Answers the confirmation with the button given. */
    private static void confirm(int which) {
        // The confirmation is taken as the most recent AlertDialog, so confirm must be called
        // right after the delete click.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_language_asset),
                shadowOf(question).getMessage().toString());
        question.getButton(which).performClick();
        // Idling lets the main-thread work queued by the click run before the caller checks the
        // files.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
