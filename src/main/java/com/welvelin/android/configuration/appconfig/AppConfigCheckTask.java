package com.welvelin.android.configuration.appconfig;

import android.content.Context;
import android.os.AsyncTask;

import com.welvelin.android.configuration.base.AppConfigurationListener;

/**
 * Runs one app configuration check in the background and hands the result to the listener on the
 * main thread.
 */
class AppConfigCheckTask extends AsyncTask<Context, Void, AppConfigResult> {

    private final String appId;

    private final String releaseType;

    /**
     * May be null; the result is then only available through get().
     */
    private final AppConfigurationListener<AppConfigResult> listener;

    AppConfigCheckTask(String appId, String releaseType, AppConfigurationListener<AppConfigResult> listener) {
        this.appId = appId;
        this.releaseType = releaseType;
        this.listener = listener;
    }

    @Override
    protected AppConfigResult doInBackground(Context... contexts) {
        return AppConfig.getInstance().getAppConfigResult(contexts[0], appId, releaseType);
    }

    @Override
    protected void onPostExecute(AppConfigResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
