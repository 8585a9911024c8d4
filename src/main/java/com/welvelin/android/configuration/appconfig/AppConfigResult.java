package com.welvelin.android.configuration.appconfig;

import com.welvelin.android.configuration.base.AppConfigurationReason;

import java.util.Map;

/**
 * The outcome of an app configuration check. It is built with why the check ended as it did and
 * the server's message; callers read only the parameters to use.
 */
public class AppConfigResult {

    /**
     * Maps "system" and "app" to their parameters; empty when nothing was ever received.
     */
    private final Map<String, Map<String, Object>> params;

    public AppConfigResult(AppConfigurationReason reason, String message, Map<String, Map<String, Object>> params) {
        this.params = params;
    }

    public Map<String, Map<String, Object>> getParams() {
        return params;
    }
}
