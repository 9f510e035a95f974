// Stand-in for Google Play Billing Library (com.android.billingclient:billing 4.x): checkout result listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
