// Stand-in for Google Play Billing Library (com.android.billingclient:billing 4.x): owned purchases listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
