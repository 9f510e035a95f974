// Stand-in for Google Play Billing Library (com.android.billingclient:billing 4.x): BillingClient.
// No machine here has the Play billing service, so this client answers as an unpaid store: it
// connects, owns no purchases and lists no products, and checkout never buys. Only a test's own
// call (holdPurchaseForTest / listSkuForTest) makes it hold a purchase or list a product.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> HELD_PURCHASES = new ArrayList<>();
    private static final List<SkuDetails> LISTED_SKUS = new ArrayList<>();

    /** For tests only: the store then reports this purchase as owned. */
    public static synchronized void holdPurchaseForTest(Purchase purchase) {
        HELD_PURCHASES.add(purchase);
    }

    /** For tests only: the store then lists this product. */
    public static synchronized void listSkuForTest(SkuDetails skuDetails) {
        LISTED_SKUS.add(skuDetails);
    }

    /** For tests only: back to the unpaid store with no products. */
    public static synchronized void resetForTest() {
        HELD_PURCHASES.clear();
        LISTED_SKUS.clear();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult connectionResult() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected: call startConnection first.");
    }

    /** Connects at once; the listener hears it on the main thread, as from the service. */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    private static synchronized List<Purchase> heldPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : HELD_PURCHASES) {
            for (String sku : purchase.getSkus()) {
                if (skuType.equals(listedType(sku, skuType))) {
                    owned.add(purchase);
                    break;
                }
            }
        }
        return owned;
    }

    /** The type of a listed product; a held product that is not listed counts as the asked type. */
    private static String listedType(String sku, String askedType) {
        for (SkuDetails details : LISTED_SKUS) {
            if (details.getSku().equals(sku)) {
                return details.getType();
            }
        }
        return askedType;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        BillingResult connection = connectionResult();
        if (connection.getResponseCode() != BillingResponseCode.OK) {
            return new Purchase.PurchasesResult(connection, null);
        }
        return new Purchase.PurchasesResult(connection, heldPurchases(skuType));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        Purchase.PurchasesResult owned = queryPurchases(skuType);
        List<Purchase> purchases = owned.getPurchasesList() == null
                ? new ArrayList<>() : owned.getPurchasesList();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(owned.getBillingResult(), purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult connection = connectionResult();
        List<SkuDetails> found = new ArrayList<>();
        if (connection.getResponseCode() == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                for (SkuDetails details : LISTED_SKUS) {
                    if (params.getSkusList().contains(details.getSku())
                            && details.getType().equals(params.getSkuType())) {
                        found.add(details);
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(connection, found));
    }

    /**
     * Opens no payment screen: a product not listed is unavailable, an owned one is already
     * owned, and any other checkout ends as cancelled, as no payment can be taken. The purchases
     * listener hears the result on the main thread, with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult outcome = connectionResult();
        if (outcome.getResponseCode() == BillingResponseCode.OK) {
            SkuDetails details = params.getSkuDetails();
            if (details == null || !listedType(details.getSku(), "").equals(details.getType())) {
                outcome = result(BillingResponseCode.ITEM_UNAVAILABLE, "The product is not listed.");
            } else if (ownsSku(details)) {
                outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "The product is already owned.");
            } else {
                outcome = result(BillingResponseCode.USER_CANCELED, "No payment can be taken here.");
            }
        }
        BillingResult delivered = outcome;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(delivered, null));
        return outcome;
    }

    private static boolean ownsSku(SkuDetails details) {
        for (Purchase purchase : heldPurchases(details.getType())) {
            if (purchase.getSkus().contains(details.getSku())) {
                return true;
            }
        }
        return false;
    }
}
