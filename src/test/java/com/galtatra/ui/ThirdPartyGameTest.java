/*
 * Starts ThirdPartyGameActivity from the intent that showActivity builds and checks the page it
 * loads, the WebView settings, the landscape orientation and the close button, which
 * showActivity's last argument shows or hides.
 */
package com.galtatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galtatra.AppTest;
import com.galtatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web game as a server card opens it (the carousel's tap and the page's close: CarouselTest). */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyGameTest extends AppTest {

    private static final String LINK = "https://www.app-site.example/games/memory/index.html";

    @Test
    public void closeButtonFollowsTheCard() {
        // A bare activity that is never created serves only as the context that showActivity
        // builds its intent from.
        Activity carousel = Robolectric.buildActivity(Activity.class).get();
        ThirdPartyGameActivity noClose = launch(ThirdPartyGameActivity.showActivity(carousel, LINK, false));
        assertEquals(View.GONE, noClose.findViewById(R.id.closeButton).getVisibility());
        WebView page = noClose.findViewById(R.id.webView);
        assertEquals(LINK, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());
        // LOAD_NO_CACHE makes each start fetch the game page anew rather than reading it from the
        // WebView cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, page.getSettings().getCacheMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, noClose.getRequestedOrientation());

        ThirdPartyGameActivity withClose = launch(ThirdPartyGameActivity.showActivity(carousel, LINK, true));
        View close = withClose.findViewById(R.id.closeButton);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(withClose.isFinishing());
    }
}
