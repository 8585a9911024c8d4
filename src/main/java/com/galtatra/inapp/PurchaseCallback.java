package com.galtatra.inapp;

/**
 * Told how a purchase (or a restore) ended.
 */
public interface PurchaseCallback {

    /**
     * @param productId the product bought, or null when the state was only reloaded.
     */
    void onPurchased(String productId);

    /**
     * @param errorMessage text to show, or null when nothing should be shown (e.g. user cancelled).
     */
    void onFail(String errorMessage);
}
