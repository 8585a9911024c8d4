package com.galtatra.ui.languagechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.AppTest;
import com.galtatra.GaltaTraApplication;
import com.galtatra.GaltatraFrameActivity;
import com.galtatra.R;
import com.galtatra.utils.FileUtil;
import com.galtatra.utils.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * Language download: the chooser's downloadable row fetches the pack zip from the asset server
 * replacement, unpacks it into files/<code>, stores its version, sets the language and restarts;
 * a failed download (404, no server, offline, broken zip) shows the error and keeps nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageDownloadTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadInstallsThePackSetsTheLanguageAndRestarts() {
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_ENGLISH);
        GaltatraFrameActivity frame = launch(new Intent(app, GaltatraFrameActivity.class));
        LanguageChooserDialog chooser = openChooser(frame);

        // pt-BR is at version 2: the replacement has it only under v2/.
        row(chooser, Language.LANGUAGE_PORTUGAL).performClick();
        Intent restart = waitFor("the restart", 10_000, () -> shadowOf(frame).getNextStartedActivity());
        // The progress dialog showed the download's progress, and is gone.
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.progress) != null).findFirst().get();
        assertEquals("100 %", ((TextView) progress.findViewById(R.id.current_progress_holder)).getText().toString());
        assertFalse(progress.isShowing());

        assertTrue(new File(app.getFilesDir(), "pt-BR/fnt/cursive/font.txt").isFile());
        assertFalse(new File(app.getFilesDir(), "pt-BR/pt-BR.zip").exists());
        assertFalse(new File(app.getFilesDir(), "downloads/pt-BR.zip").exists());
        assertEquals(Language.LANGUAGE_PORTUGAL, GaltaTraApplication.localeManager.getLearningLanguage());
        assertEquals(2, SettingsUtil.getAssetVersion("pt-BR"));
        assertTrue(frame.isFinishing());
        assertEquals(GaltatraFrameActivity.class.getName(), restart.getComponent().getClassName());
        // The new carousel keeps the pack (a version-1 pt-BR would be replaced by English).
        launch(restart);
        assertEquals(Language.LANGUAGE_PORTUGAL, GaltaTraApplication.localeManager.getLearningLanguage());
        assertTrue(new File(app.getFilesDir(), "pt-BR").isDirectory());
    }

    @Test
    public void secondDownloadIsRefusedAndVersion1ComesFromTheRoot() throws Exception {
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_ENGLISH);
        GaltatraFrameActivity frame = launch(new Intent(app, GaltatraFrameActivity.class));
        LanguageChooserDialog chooser = openChooser(frame);

        // de-DE is at version 1: the replacement has it only at the root. The second tap comes
        // while the first download runs.
        Button german = row(chooser, Language.LANGUAGE_GERMAN);
        Button spanish = row(chooser, Language.LANGUAGE_SPANISH);
        german.performClick();
        spanish.performClick();
        waitFor("the restart", 10_000, () -> shadowOf(frame).getNextStartedActivity());
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(app.getFilesDir(), "de-DE/version.info").isFile());
        assertEquals(1, SettingsUtil.getAssetVersion("de-DE"));
        assertEquals(Language.LANGUAGE_GERMAN, GaltaTraApplication.localeManager.getLearningLanguage());
        assertFalse(new File(app.getFilesDir(), "es-ES").exists());
        assertFalse(new File(app.getFilesDir(), "downloads/es-ES.zip").exists());
    }

    @Test
    public void failedDownloadsShowTheErrorAndKeepNothing() throws Exception {
        GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_ENGLISH);
        GaltatraFrameActivity frame = launch(new Intent(app, GaltatraFrameActivity.class));
        LanguageChooserDialog chooser = openChooser(frame);
        File files = app.getFilesDir();

        // Offline: the no-internet error, and no download begins.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(chooser, Language.LANGUAGE_GERMAN).performClick();
        assertEquals(app.getString(R.string.nointernet_assets), error());
        assertFalse(new File(files, "downloads").exists());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // 404: the replacement has no French pack.
        row(chooser, Language.LANGUAGE_FRENCH).performClick();
        assertEquals(app.getString(R.string.noserver_assets), error());
        assertFalse(new File(files, "fr-FR").exists());
        assertFalse(new File(files, "downloads/fr-FR.zip").exists());

        // No server.
        StubServer.stop();
        try {
            row(chooser, Language.LANGUAGE_GERMAN).performClick();
            assertEquals(app.getString(R.string.noserver_assets), error());
        } finally {
            StubServer.start();
        }
        assertFalse(new File(files, "de-DE").exists());
        assertEquals(Language.LANGUAGE_ENGLISH, GaltaTraApplication.localeManager.getLearningLanguage());
        assertNull(shadowOf(frame).getNextStartedActivity());

        // A broken zip: the unpack fails and the language's folder goes, with what it held before.
        Files.write(FileUtil.getLanguageDownloadFile(app, "de-DE").toPath(), "PK not a zip".getBytes());
        new File(files, "de-DE/fnt").mkdirs();
        FileUtil.saveDownloadedLanguage(app, "de-DE");
        assertFalse(new File(files, "de-DE").exists());
        assertFalse(FileUtil.getLanguageDownloadFile(app, "de-DE").exists());
    }

    /** Waits for the error dialog, closes it and gives its message. */
    private static String error() {
        AlertDialog dialog = waitFor("the error", 10_000, () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() ? latest : null;
        });
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    /** The flag of the carousel, the parental gate (3, 6, 9), then the chooser. */
    static LanguageChooserDialog openChooser(GaltatraFrameActivity frame) {
        frame.findViewById(R.id.learning_language_chooser_button).performClick();
        passParentalGate();
        LanguageChooserDialog chooser = (LanguageChooserDialog) ShadowDialog.getLatestDialog();
        waitFor("the chooser's rows", 5_000, () -> list(chooser).getChildCount() > 0);
        return chooser;
    }

    static RecyclerView list(Dialog chooser) {
        return chooser.findViewById(R.id.local_languages_rv);
    }

    /** The name button of the row that shows the language's name. */
    static Button row(Dialog chooser, Language language) {
        RecyclerView list = list(chooser);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = holder(list, position);
            if (holder instanceof LanguageViewHolder
                    && ((LanguageViewHolder) holder).button.getText().toString().equals(language.toString())) {
                return ((LanguageViewHolder) holder).button;
            }
        }
        throw new AssertionError("No row for " + language);
    }

    /** The row at the position, scrolled to and laid out at once. */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position);
    }
}
