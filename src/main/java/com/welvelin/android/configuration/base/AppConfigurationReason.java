package com.welvelin.android.configuration.base;

/**
 * Tells why an app configuration result carries the parameters it does.
 */
public enum AppConfigurationReason {
    /**
     * The request or the response failed; the result carries the last saved parameters.
     */
    ERROR,
    /**
     * The server has no configuration to give; the result carries the last saved parameters.
     */
    NO_CONTENT,
    /**
     * The configuration did not change since the last request; the result carries the saved parameters.
     */
    NO_UPDATE,
    /**
     * The server sent a new configuration; the result carries it, and it has been saved.
     */
    UPDATE
}
