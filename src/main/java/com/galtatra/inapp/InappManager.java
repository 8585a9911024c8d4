package com.galtatra.inapp;

/**
 * Purchase state as the Compose screens see it. A Java method, so Kotlin may call it both as
 * isFullversion() and as the property isFullversion.
 */
public interface InappManager {

    boolean isFullversion();
}
