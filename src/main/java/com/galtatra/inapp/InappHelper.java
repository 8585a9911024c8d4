package com.galtatra.inapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galtatra.BuildConfig;
import com.galtatra.GaltaTraApplication;
import com.galtatra.R;
import com.galtatra.ui.subscription.CredentialStore;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.Logger;
import com.galtatra.utils.keychain.KeyChainException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Google Play Billing for the app's products (the SKU ids in BuildConfig).
 *
 * States: created, it connects at once. isInitialized() turns true when the connection attempt has
 * an outcome of any kind (after the owned purchases are loaded when it succeeded), so the splash can
 * go on; isInappSet() tells whether the store answered OK. Where there is no store (no Play Store, no
 * account, or a test host) the owned products stay empty, so only a valid teacher makes the app full.
 * A connection that was lost is tried again at once while a screen shows; one that failed, when a
 * screen resumes.
 */
public class InappHelper implements InappManager {

    private static final String TAG = "InappHelper";

    private static final List<String> SUBSCRIPTION_PRODUCTS = Arrays.asList(
            BuildConfig.SKU_ID_MONTHLY, BuildConfig.SKU_ID_QUATERLY, BuildConfig.SKU_ID_ANNUAL);
    private static final List<String> ONE_TIME_PRODUCTS = Arrays.asList(
            BuildConfig.SKU_ALL, BuildConfig.SKU_FULL_VERSION, BuildConfig.SKU_CURSIVE_FONTS, BuildConfig.SKU_SHAPES);
    /**
     * Owning any of these unlocks the full version; the font and shapes items are add-ons only.
     */
    private static final List<String> FULL_VERSION_PRODUCTS = Arrays.asList(
            BuildConfig.SKU_ALL, BuildConfig.SKU_FULL_VERSION,
            BuildConfig.SKU_ID_MONTHLY, BuildConfig.SKU_ID_QUATERLY, BuildConfig.SKU_ID_ANNUAL);

    /**
     * The store's prices of the three subscriptions; null until the store has told them.
     */
    private static volatile InappPrice monthPrice;
    private static volatile InappPrice quaterPrice;
    private static volatile InappPrice yearPrice;

    private final BillingClient billingClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ProductDetails> productDetails = new ConcurrentHashMap<>();
    /**
     * Products the store last reported as purchased.
     */
    private final Set<String> ownedProducts = ConcurrentHashMap.newKeySet();

    private volatile boolean initialized = false;
    private volatile boolean inappSet = false;
    private volatile boolean connecting = false;
    private volatile boolean inForeground = false;
    private volatile PurchaseCallback purchaseCallback;

    public InappHelper(Context context) {
        billingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        connect();
    }

    public static InappPrice getMonthPrice() {
        return monthPrice;
    }

    public static InappPrice getQuaterPrice() {
        return quaterPrice;
    }

    public static InappPrice getYearPrice() {
        return yearPrice;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * True while the store is connected and answered OK.
     */
    public boolean isInappSet() {
        return inappSet && billingClient.isReady();
    }

    @Override
    public boolean isFullversion() {
        for (String product : ownedProducts) {
            if (FULL_VERSION_PRODUCTS.contains(product)) {
                return true;
            }
        }
        return isTeacherValid();
    }

    public void onPause() {
        inForeground = false;
    }

    /**
     * A screen is showing again: if the store was lost or never reached (e.g. the user went to the
     * system settings to add an account), try to connect again.
     */
    public void onResume() {
        inForeground = true;
        if (!billingClient.isReady()) {
            connect();
        }
    }

    /**
     * Reloads the owned purchases from the store, saves the resulting full-version state (which
     * announces a change) and then runs the callback, on a store thread or the caller's. Without a
     * store connection it saves and answers with the state it already has.
     */
    public void loadPurchasedItems(Runnable callback) {
        if (!billingClient.isReady()) {
            saveState();
            if (callback != null) {
                callback.run();
            }
            return;
        }

        final Set<String> owned = ConcurrentHashMap.newKeySet();
        final AtomicInteger pending = new AtomicInteger(2);
        final AtomicBoolean failed = new AtomicBoolean(false);
        PurchasesResponseListener listener = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        owned.addAll(purchase.getProducts());
                        acknowledge(purchase);
                    }
                }
            } else {
                failed.set(true);
                Logger.error(TAG, "Query purchases failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
            if (pending.decrementAndGet() == 0) {
                // A failed query keeps what was known before rather than taking a partial answer.
                if (!failed.get()) {
                    ownedProducts.retainAll(owned);
                    ownedProducts.addAll(owned);
                }
                Logger.log(TAG, "Owned products: " + ownedProducts);
                saveState();
                if (callback != null) {
                    callback.run();
                }
            }
        };
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), listener);
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), listener);
    }

    /**
     * Starts the store's purchase flow for productId; the callback hears the outcome on the main
     * thread (onFail(null) when the user cancelled).
     */
    public void buy(Activity activity, String productId, PurchaseCallback callback) {
        ProductDetails details = productDetails.get(productId);
        if (!isInappSet()) {
            Logger.error(TAG, "Cannot buy " + productId + ": store not connected");
            deliverFail(callback, activity.getString(R.string.error_google_account_not_found));
            return;
        }
        if (details == null) {
            Logger.error(TAG, "Cannot buy " + productId + ": the store has no details for it");
            deliverFail(callback, "Product not available: " + productId);
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        String offerToken = offerTokenFor(details);
        if (offerToken != null) {
            productParams.setOfferToken(offerToken);
        }
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build();

        purchaseCallback = callback;
        // The upgrade page calls in on its JavaScript thread; the flow must start on the UI thread.
        activity.runOnUiThread(() -> {
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Logger.error(TAG, "Launch billing flow failed: " + result.getResponseCode() + " " + result.getDebugMessage());
                purchaseCallback = null;
                deliverFail(callback, failMessage(result));
            }
        });
    }

    private void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connecting = false;
                inappSet = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                Logger.log(TAG, "Billing setup finished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (inappSet) {
                    queryProductDetails(BillingClient.ProductType.SUBS, SUBSCRIPTION_PRODUCTS);
                    queryProductDetails(BillingClient.ProductType.INAPP, ONE_TIME_PRODUCTS);
                    loadPurchasedItems(() -> initialized = true);
                } else {
                    initialized = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only a working connection that was lost is tried again at once (a store that is
                // unavailable reports this too, and would loop); the rest waits for onResume.
                boolean wasConnected = inappSet;
                connecting = false;
                inappSet = false;
                initialized = true;
                Logger.error(TAG, "Billing service disconnected");
                if (wasConnected && inForeground) {
                    connect();
                }
            }
        });
    }

    private void queryProductDetails(String productType, List<String> productIds) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, result) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Logger.error(TAG, "Query product details failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        return;
                    }
                    for (ProductDetails details : result.getProductDetailsList()) {
                        productDetails.put(details.getProductId(), details);
                        InappPrice price = subscriptionPrice(details);
                        if (BuildConfig.SKU_ID_MONTHLY.equals(details.getProductId())) {
                            monthPrice = price;
                        } else if (BuildConfig.SKU_ID_QUATERLY.equals(details.getProductId())) {
                            quaterPrice = price;
                        } else if (BuildConfig.SKU_ID_ANNUAL.equals(details.getProductId())) {
                            yearPrice = price;
                        }
                    }
                });
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PurchaseCallback callback = purchaseCallback;
        purchaseCallback = null;
        int responseCode = billingResult.getResponseCode();
        Logger.log(TAG, "Purchases updated: " + responseCode + " " + billingResult.getDebugMessage());

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            String purchasedProduct = null;
            for (Purchase purchase : purchases) {
                // A pending purchase (e.g. paid in cash later) unlocks nothing until it completes.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ownedProducts.addAll(purchase.getProducts());
                    acknowledge(purchase);
                    if (purchasedProduct == null && !purchase.getProducts().isEmpty()) {
                        purchasedProduct = purchase.getProducts().get(0);
                    }
                }
            }
            saveState();
            if (purchasedProduct != null) {
                deliverPurchased(callback, purchasedProduct);
            } else {
                deliverFail(callback, null);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            loadPurchasedItems(() -> deliverPurchased(callback, null));
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            deliverFail(callback, null);
        } else {
            deliverFail(callback, failMessage(billingResult));
        }
    }

    private void acknowledge(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        // Play refunds a purchase that is not acknowledged within three days.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                result -> Logger.log(TAG, "Acknowledged " + purchase.getProducts() + ": " + result.getResponseCode()));
    }

    private void saveState() {
        LSUserHandlerUtil.saveCurrentInappState(isFullversion());
    }

    private void deliverPurchased(PurchaseCallback callback, String productId) {
        if (callback != null) {
            mainHandler.post(() -> callback.onPurchased(productId));
        }
    }

    private void deliverFail(PurchaseCallback callback, String message) {
        if (callback != null) {
            mainHandler.post(() -> callback.onFail(message));
        }
    }

    private static String failMessage(BillingResult billingResult) {
        String debugMessage = billingResult.getDebugMessage();
        return debugMessage != null && !debugMessage.isEmpty()
                ? debugMessage
                : "Purchase failed (" + billingResult.getResponseCode() + ")";
    }

    private static boolean isTeacherValid() {
        CredentialStore credentialStore = GaltaTraApplication.getCredentialStore();
        if (credentialStore == null) {
            return false;
        }
        try {
            return credentialStore.isTeacherValid();
        } catch (KeyChainException | RuntimeException e) {
            // Never validated yet (no stored value) or unreadable: not a teacher.
            return false;
        }
    }

    /**
     * For a subscription: an offer other than the base plan when Play lists one (it lists only
     * offers the user may take, such as a free trial), else the base plan. For a one-time product:
     * its first purchase option.
     */
    private static String offerTokenFor(ProductDetails details) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                if (offer.getOfferId() != null) {
                    return offer.getOfferToken();
                }
            }
            return offers.get(0).getOfferToken();
        }
        List<ProductDetails.OneTimePurchaseOfferDetails> oneTimeOffers = details.getOneTimePurchaseOfferDetailsList();
        if (oneTimeOffers != null && !oneTimeOffers.isEmpty()) {
            return oneTimeOffers.get(0).getOfferToken();
        }
        return null;
    }

    /**
     * The recurring price of the subscription's base plan: the last pricing phase, after any trial
     * or introductory phases.
     */
    private static InappPrice subscriptionPrice(ProductDetails details) {
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        ProductDetails.SubscriptionOfferDetails basePlan = offers.get(0);
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (offer.getOfferId() == null) {
                basePlan = offer;
                break;
            }
        }
        List<ProductDetails.PricingPhase> phases = basePlan.getPricingPhases().getPricingPhaseList();
        if (phases.isEmpty()) {
            return null;
        }
        return new InappPrice(phases.get(phases.size() - 1).getFormattedPrice());
    }
}
