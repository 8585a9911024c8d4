package com.galtatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.galtatra.feature.base.GaltaTraComposeActivity;
import com.galtatra.ui.LSVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the manifest's application, then the launcher activity (the splash), whose intro
 * video is played to its end here, since Robolectric plays none; then the main screen it opens on a
 * first start. Prints which activity shows and the texts it shows. README: the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void firstStartReachesTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GaltaTraApplication);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launcher);
        System.out.println("Shows: " + splash.getClass().getSimpleName());

        ShadowVideoView video = shadowOf((LSVideoView) splash.findViewById(R.id.videoView));
        System.out.println("Plays: " + video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        video.getOnCompletionListener().onCompletion(null);

        Intent main = waitFor("the main screen", 25_000, () -> shadowOf(splash).getNextStartedActivity());
        Activity screen = launch(main);
        waitFor("the screen's texts", 10_000, () -> !texts(screen).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("Shows: " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        // The server-driven onboarding page follows 500 ms later on a first start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            WebView page = dialog.findViewById(R.id.webView);
            System.out.println("Shows: " + dialog.getClass().getSimpleName() + " " + shadowOf(page).getLastLoadedUrl());
        }
        // The stub backend has card collections for English, so a first start opens the Compose home.
        assertEquals(GaltaTraComposeActivity.class, screen.getClass());
        assertTrue(splash.isFinishing());
    }

    /** The texts shown: those of visible text views, and those of Compose content. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof RootForTest) {
            // Robolectric draws nothing, so Compose's layout pass that runs while drawing is run here.
            ((RootForTest) view).measureAndLayoutForTest();
            collect(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void collect(SemanticsNode node, List<String> texts) {
        List<AnnotatedString> text = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (text != null) {
            for (AnnotatedString part : text) {
                texts.add(part.getText());
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            collect(child, texts);
        }
    }
}
