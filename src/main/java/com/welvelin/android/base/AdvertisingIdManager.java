package com.welvelin.android.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welvelin.android.utility.logger.Logger;
import com.welvelin.android.utility.logger.Logger.LogType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Retrieves the device's advertising id from Google Play services and keeps the last one known.
 */
class AdvertisingIdManager {

    /**
     * The application context, so the manager does not keep an activity alive.
     */
    private final Context context;

    /**
     * getAdvertisingIdInfo blocks and must not be called on the main thread, so updates run here,
     * one at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Listeners are notified on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays null until an update succeeds; a failed update keeps the previous value.
     */
    private volatile String advertisingId;

    AdvertisingIdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Fetches the advertising id in the background. The listener hears the outcome in every case,
     * also when Google Play services are missing or the request fails.
     *
     * @param listener - notified with the current advertising id, may be null
     */
    void updateAdvertisingId(AdvertisingIdUpdatedListener listener) {
        executor.execute(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingId = info.getId();
                Logger.log(LogType.DEBUG, "Advertising id updated, limit ad tracking: " + info.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                // IOException, IllegalStateException and the Play services availability exceptions
                // all end here.
                Logger.log(LogType.ERROR, "Failed to update advertising id.", e);
            }
            if (listener != null) {
                String currentAdvertisingId = advertisingId;
                mainHandler.post(() -> listener.onAdvertisingIdUpdated(currentAdvertisingId));
            }
        });
    }

    /**
     * Returns the last advertising id retrieved, or null if none was retrieved yet.
     */
    String getAdvertisingId() {
        return advertisingId;
    }
}
