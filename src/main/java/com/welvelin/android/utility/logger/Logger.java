package com.welvelin.android.utility.logger;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Utility class that provides necessary methods to provide logging and log
 * handling.
 */
public class Logger {

    /**
     * Levels are ordered from most to least verbose and map onto the matching android.util.Log
     * levels.
     */
    public enum LogType {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }

    // Default logging tag, used as primary tag for logging.
    private static final String LOG_TAG = "WelvelinKit";

    /**
     * Logging is on by default. When it is turned off, every level is suppressed, errors included.
     */
    private static boolean logEnabled = true;

    /**
     * A weak reference so the logger does not keep the given context alive.
     */
    private static WeakReference<Context> context;

    /**
     * Initialize the Logger per given context.
     *
     * @param applicationContext context to be set
     */
    public static void initialize(Context applicationContext) {
        context = new WeakReference<>(applicationContext);
    }

    /**
     * Log a message with given log type and message.
     *
     * @param logType    Type of the log.
     * @param logMessage Log message body.
     */
    public static void log(LogType logType, String logMessage) {
        // Messages without an explicit tag use LOG_TAG.
        log(logType, logMessage, LOG_TAG);
    }

    /**
     * Log a message with given log type, tag and message.
     *
     * @param logType    The log type.
     * @param logMessage Log message body.
     * @param logTag     Log tag.
     */
    public static void log(LogType logType, String logMessage, String logTag) {
        // A null throwable is passed on to android.util.Log, which then logs only the message.
        log(logType, logMessage, logTag, null);
    }

    /**
     * Log a message with throwable and message.
     *
     * @param logType    Log type
     * @param logMessage Log message body
     * @param throwable  Message related throwable
     */
    public static void log(LogType logType, String logMessage, Throwable throwable) {
        log(logType, logMessage, LOG_TAG, throwable);
    }

    /**
     * Log a message with throwable, message and tag.
     *
     * @param logType    Log type
     * @param logMessage Log message body
     * @param logTag     Log tag
     * @param throwable  Message related throwable
     */
    public static void log(LogType logType, String logMessage, String logTag, Throwable throwable) {
        // This is a global static switch that applies to every overload, since all of them end up
        // here.
        if (!logEnabled) {
            return;
        }

        switch (logType) {
            case VERBOSE:
                logVerbose(logMessage, throwable);
                break;
            case DEBUG:
                logDebug(logMessage, throwable);
                break;
            case INFO:
                logInfo(logMessage, throwable);
                break;
            case WARNING:
                logWarning(logMessage, throwable);
                break;
            case ERROR:
                logError(logMessage, throwable);
                break;
            // None of the five current values reach this branch. It logs at debug level if a new
            // LogType is added without its own case.
            default:
                logDebug(logMessage, throwable);
        }
    }

    /**
     * Method that helps logging verbose messages.
     *
     * @param logMessage Message body.
     * @param throwable  Message related throwable.
     */
    private static void logVerbose(String logMessage, Throwable throwable) {
        Log.v(LOG_TAG, logMessage, throwable);
    }

    /**
     * Method that helps logging debug messages.
     *
     * @param logMessage Message body.
     * @param throwable  Message related throwable.
     */
    private static void logDebug(String logMessage, Throwable throwable) {
        Log.d(LOG_TAG, logMessage, throwable);
    }

    /**
     * Method that helps logging info messages.
     *
     * @param logMessage Message body.
     * @param throwable  Message related throwable.
     */
    private static void logInfo(String logMessage, Throwable throwable) {
        Log.i(LOG_TAG, logMessage, throwable);
    }

    /**
     * Method that helps logging warning messages.
     *
     * @param logMessage Message body.
     * @param throwable  Message related throwable.
     */
    private static void logWarning(String logMessage, Throwable throwable) {
        Log.w(LOG_TAG, logMessage, throwable);
    }

    /**
     * Method that helps logging error messages.
     *
     * @param logMessage Message body.
     * @param throwable  Message related throwable.
     */
    private static void logError(String logMessage, Throwable throwable) {
        Log.e(LOG_TAG, logMessage, throwable);
    }

    public static void setLogEnabled(boolean isLogEnabled) {
        logEnabled = isLogEnabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Logging given map objects into log.
     *
     * @param map  Log information map. Each entry is logged as an info message.
     * @param info Additional log argument, not used.
     */
    public static void log(Map<String, ?> map, String info) {
        // A null or empty map logs nothing.
        if (map == null || map.isEmpty()) {
            return;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // Each entry is written at info level as "key=value", one log line per entry.
            logInfo(entry.toString(), null);
        }
    }
}
