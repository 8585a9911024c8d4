package com.galtatra.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galtatra.utils.Logger;

/**
 * Records screens and events with Firebase Crashlytics, the Firebase service the app carries: each
 * one becomes a log line of the next report (through Logger, which also writes it to logcat), and
 * the latest screen, event and start check are kept as custom keys, so a report shows where the
 * user was and what happened last.
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";

    private static final String KEY_SCREEN = "last_screen";
    private static final String KEY_EVENT = "last_event";
    private static final String KEY_APP_START = "app_start";

    private static AnalyticsManager instance;

    private final FirebaseCrashlytics crashlytics;

    private AnalyticsManager() {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void trackScreen(String screenName) {
        crashlytics.setCustomKey(KEY_SCREEN, String.valueOf(screenName));
        Logger.log(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label, long value) {
        String event = category + "/" + action + "/" + label + "/" + value;
        crashlytics.setCustomKey(KEY_EVENT, event);
        Logger.log(TAG, "event: " + event);
    }

    /**
     * The splash's readiness checks: where it is (e.g. "timer"), what happened ("check", "end"),
     * the resources' state and how many checks it has waited.
     */
    public void debugAppStartEvents(String category, String action, String label, int count) {
        String event = category + "/" + action + "/" + label + "/" + count;
        crashlytics.setCustomKey(KEY_APP_START, event);
        Logger.log(TAG, "app start: " + event);
    }
}
