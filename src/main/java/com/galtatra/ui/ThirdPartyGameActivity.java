/*
 * Hosts a landscape WebView game loaded from a URL passed in the launch intent, with an optional
 * native close button. Pages can close the activity by calling Android.closeWebview() through the
 * bridge. showActivity only builds the launch intent; the caller must start it.
 */
package com.galtatra.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.galtatra.R;
import com.galtatra.ui.subscription.LSWebViewClient;
import com.galtatra.utils.ActivityUtils;

public class ThirdPartyGameActivity extends AppCompatActivity {

    private static final String SHOW_BACK_KEY = "backKey";
    private static final String URL_KEY = "urlKey";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The close button is shown unless the intent asks for it to be hidden.
        boolean showCloseButton = getIntent().getBooleanExtra(SHOW_BACK_KEY, true);
        String url = getIntent().getStringExtra(URL_KEY);
        // The no-title feature must be requested before content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityUtils.applyEdgeToEdge(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_game);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ActivityUtils.applyWindowInsets(this);

        //WebView setup
        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new LSWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bridge is exposed to page scripts as "Android". Only @JavascriptInterface methods
        // can be called from there.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

        webView.loadUrl(url);

        Button closeButton = findViewById(R.id.closeButton);

        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(view -> {
            ThirdPartyGameActivity.this.finish();
        });
    }

    /**
     * Returns the intent without starting it. The caller passes it to startActivity.
     */
    public static Intent showActivity(Activity activity, String url, boolean showCloseButton) {
        Intent intent = new Intent(activity, ThirdPartyGameActivity.class);
        intent.putExtra(SHOW_BACK_KEY, showCloseButton);
        intent.putExtra(URL_KEY, url);
        return intent;
    }

    private static class JavaScriptInterface {

        private static final String TAG = "JavaScriptInterface";
        final AppCompatActivity activity;

        public JavaScriptInterface(AppCompatActivity activity) {
            this.activity = activity;
        }


        @JavascriptInterface
        public void closeWebview() {
            // Closes the game the same way as the native close button.
            activity.finish();
        }

    }
}
