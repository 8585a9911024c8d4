package com.welvelin.android.base;

/**
 * Listener interface to get notified when the WelvelinKit initialization is completed.
 */
public interface InitializationListener {

    /**
     * Called once the kit has finished its initialization, whether or not an advertising id could
     * be retrieved.
     */
    void onInitialized();
}
