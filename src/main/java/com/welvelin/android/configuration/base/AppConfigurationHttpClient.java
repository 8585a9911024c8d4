package com.welvelin.android.configuration.base;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Holds the one HTTP client shared by the configuration requests.
 */
public class AppConfigurationHttpClient {

    private static final long TIMEOUT_SEC = 15;

    /**
     * The responses are cached, so an unchanged configuration is only revalidated with the server
     * (a 304 answer) instead of being downloaded again.
     */
    private static final long CACHE_SIZE_BYTES = 1024 * 1024;

    private static final String CACHE_DIRECTORY_NAME = "appconfig";

    private static OkHttpClient httpClient;

    /**
     * Private constructor to instantiate this utility class.
     */
    private AppConfigurationHttpClient() {
        // No public instantiation.
    }

    /**
     * Returns the shared client, created with the first call's context.
     *
     * @param context a context object, used for the cache folder
     * @return the shared {@link OkHttpClient}
     */
    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (httpClient == null) {
            File cacheDirectory = new File(context.getApplicationContext().getCacheDir(), CACHE_DIRECTORY_NAME);
            httpClient = new OkHttpClient.Builder()
                    .cache(new Cache(cacheDirectory, CACHE_SIZE_BYTES))
                    .connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }
}
