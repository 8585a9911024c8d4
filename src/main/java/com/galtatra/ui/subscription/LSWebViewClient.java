package com.galtatra.ui.subscription;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galtatra.utils.Logger;

/**
 * Keeps http and https pages inside the WebView. Any other scheme (mailto:, market:, tel:, ...)
 * is handed to another app with a view intent started from the activity; without an activity
 * it is only logged. Load errors are logged.
 */
public class LSWebViewClient extends WebViewClient {

    private static final String TAG = "LSWebViewClient";

    @Nullable
    private final AppCompatActivity activity;

    public LSWebViewClient(@Nullable AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (activity == null) {
            Logger.error(TAG, "No activity to open " + uri);
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "No app to open " + uri, e);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Logger.error(TAG, "Error " + error.getErrorCode() + " loading " + request.getUrl() + ": " + error.getDescription());
    }
}
