package com.welvelin.android.configuration.appconfig;

import com.welvelin.android.configuration.base.AppConfigurationReason;

import java.util.Map;

/**
 * The outcome of an app configuration check: why it ended as it did, the server's message and the
 * parameters to use.
 */
public class AppConfigResult {

    private final AppConfigurationReason reason;

    /**
     * The server's appconfig-message header, or a message of the kit; may be null.
     */
    private final String message;

    /**
     * Maps "system" and "app" to their parameters; empty when nothing was ever received.
     */
    private final Map<String, Map<String, Object>> params;

    public AppConfigResult(AppConfigurationReason reason, String message, Map<String, Map<String, Object>> params) {
        this.reason = reason;
        this.message = message;
        this.params = params;
    }

    public AppConfigurationReason getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Map<String, Object>> getParams() {
        return params;
    }
}
