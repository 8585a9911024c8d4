package com.welvelin.android.base;

import android.content.Context;

import com.welvelin.android.utility.logger.Logger;
import com.welvelin.android.utility.logger.Logger.LogType;

/**
 * Core part of the Android library. Using this class you can initialize the library and update the device's advertising id.
 */
public class WelvelinKit {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static WelvelinKit instance;

    private AdvertisingIdManager advertisingIdManager;

    /**
     * Defaults to true, so logging is on unless setDebug(false) is called before initialize.
     */
    private boolean debug = true;

    private WelvelinKit() {
    }

    /**
     * Gives you the single instance of this class.
     *
     * @return the {@link WelvelinKit} instance
     */
    public static WelvelinKit getInstance() {
        if (instance == null) {
            instance = new WelvelinKit();

        }
        return instance;
    }

    /**
     * Initializes the WelvelinKit with the given context.
     *
     * @param context - application or activity context
     */
    public void initialize(Context context, InitializationListener listener) {
        // advertisingIdManager also serves as the initialized flag. A second call only logs and
        // returns, so a listener passed to it is never notified.
        if (advertisingIdManager != null) {
            // Kit already initialized
            Logger.log(LogType.INFO, "WelvelinKit already initialized...");
            return;
        }
        Logger.initialize(context);
        // This reads debug once, at initialization; calling setDebug afterwards does not change
        // the logger.
        Logger.setLogEnabled(debug);
        // This must be set before initializeKit, because updateAdvertisingId returns early while
        // the manager is null.
        advertisingIdManager = new AdvertisingIdManager(context);
        initializeKit(listener);
    }

    private void initializeKit(InitializationListener listener) {
        // Advertising id should be retrieved at library initialization
        updateAdvertisingId(new AdvertisingIdUpdatedListener() {
            @Override
            public void onAdvertisingIdUpdated(String advertisingId) {
                if (listener != null) {
                    // Initialization completed
                    listener.onInitialized();
                }
            }
        });
    }

    /**
     * Updates the device's advertising id.
     *
     * @param listener - {@link AdvertisingIdUpdatedListener} - Listener interface to get notified when the update procedure is completed
     */
    public void updateAdvertisingId(AdvertisingIdUpdatedListener listener) {
        // Before initialize, nothing happens here and the listener is never called.
        if (advertisingIdManager == null) {
            Logger.log(LogType.ERROR, "Advertising Id cannot be updated. Initialize WelvelinKit first.");
            return;
        }
        advertisingIdManager.updateAdvertisingId(listener);
    }

    /**
     * Returns the device's advertising id.
     *
     * @return advertising id
     */
    public String getAdvertisingId() {
        if (advertisingIdManager == null) {
            Logger.log(LogType.ERROR, "Advertising Id cannot be retrieved. Initialize WelvelinKit first.");
            return null;
        }
        return advertisingIdManager.getAdvertisingId();
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
