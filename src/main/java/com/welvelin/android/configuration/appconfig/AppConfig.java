package com.welvelin.android.configuration.appconfig;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.welvelin.android.configuration.base.AppConfigurationHttpClient;
import com.welvelin.android.configuration.base.AppConfigurationListener;
import com.welvelin.android.configuration.base.AppConfigurationReason;
import com.welvelin.android.utility.AppUtils;
import com.welvelin.android.utility.logger.Logger;
import com.welvelin.android.utility.logger.Logger.LogType;

import java.util.concurrent.ExecutionException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the remote app configuration for an app id, app version and release type. On failure it
 * falls back to the last saved parameters.
 */
public class AppConfig {

    /**
     * The three %s slots are filled in order with appId, the installed app version and
     * releaseType.
     */
    private static final String APP_CONFIG_BACKEND_URL =
            "https://appservices.example/appconfig/api/config/v2/appId/%s/appVersion/%s/releaseType/%s";

    private static AppConfig instance;

    private AppConfig() {
    }

    /**
     * Returns with the app configuration singleton instance
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();

        }
        return instance;
    }

    /**
     * Runs check logic for app configuration parameters
     *
     * @param context     a context object, it might be an {@link android.app.Application} or an {@link android.app.Activity} context
     * @param appId       the application id which you got from the platform
     * @param releaseType the release type which you can set on the platform
     * @param listener    a listener for getting the answer asynchronously
     */
    public void check(Context context, String appId, String releaseType, AppConfigurationListener<AppConfigResult> listener) {
        new AppConfigCheckTask(appId, releaseType, listener).execute(context);
    }

    /**
     * ATTENTION: This call will result in a synchronous check. The check is a time-consuming operation,
     * make sure that it doesn't run on the UI thread!
     * <p>
     * Runs check logic for app configuration parameters
     *
     * @param context     a context object, it might be an {@link android.app.Application} or an {@link android.app.Activity} context
     * @param appId       the application id which you got from the platform
     * @param releaseType the release type which you can set on the platform
     * @return the result of the app configuration check in {@link AppConfigResult} format
     */
    public AppConfigResult check(Context context, String appId, String releaseType) throws InterruptedException {
        try {
            // With a null listener the result comes only from blocking on get(), so this must not
            // run on the UI thread.
            return new AppConfigCheckTask(appId, releaseType, null).execute(context).get();
        } catch (InterruptedException e) {
            Logger.log(LogType.ERROR, "Failed to execute AppConfig check.", e);
            // An interrupt is logged and rethrown so the caller can react to it. An
            // ExecutionException is only logged, and the method returns null.
            throw e;
        } catch (ExecutionException e) {
            Logger.log(LogType.ERROR, "Failed to execute AppConfig check.", e);
        }
        return null;
    }

    /**
     * Any exception while building, sending or parsing becomes an ERROR result. It carries the
     * exception message and the saved parameters, so callers always get a result object.
     */
    AppConfigResult getAppConfigResult(Context context, String appId, String releaseType) {
        try {
            Request request = getAppConfigRequest(getAppConfigUrl(context, appId, releaseType));
            // This blocks the current thread; the Firebase Performance wrapper records the call's
            // network metrics.
            Response response = FirebasePerfOkHttpClient.execute(AppConfigurationHttpClient.getHttpClient(context).newCall(request));
            return AppConfigHelper.getInstance().parseAppConfigResponse(context, response);
        } catch (Exception e) {
            Logger.log(LogType.ERROR, "Failed to get AppConfig result", e);
            return new AppConfigResult(AppConfigurationReason.ERROR, e.getMessage(), AppConfigHelper.getInstance().loadParameters(context));
        }
    }

    private String getAppConfigUrl(Context context, String appId, String releaseType) {
        // For example, appId "demo", version "1.2.0" and release "beta" give
        // .../appId/demo/appVersion/1.2.0/releaseType/beta.
        String appVersion = AppUtils.getApplicationVersion(context);
        return String.format(APP_CONFIG_BACKEND_URL, appId, appVersion, releaseType);
    }

    private Request getAppConfigRequest(String url) {
        return new Request.Builder().url(url).build();
    }
}
