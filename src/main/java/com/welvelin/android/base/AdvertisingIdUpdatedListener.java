package com.welvelin.android.base;

/**
 * Listener interface to get notified when an advertising id update procedure is completed.
 */
public interface AdvertisingIdUpdatedListener {

    /**
     * Called on the main thread when the update has finished.
     *
     * @param advertisingId the current advertising id, or null if none could be retrieved so far
     */
    void onAdvertisingIdUpdated(String advertisingId);
}
