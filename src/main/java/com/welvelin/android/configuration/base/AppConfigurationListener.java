package com.welvelin.android.configuration.base;

/**
 * Listener interface to get the result of an app configuration request asynchronously.
 *
 * @param <T> the type of the result
 */
public interface AppConfigurationListener<T> {

    /**
     * Called on the main thread when the request has finished.
     *
     * @param result the result of the request, never null
     */
    void onResult(T result);
}
