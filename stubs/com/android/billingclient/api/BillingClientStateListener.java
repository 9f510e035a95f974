// Stand-in for Google Play Billing Library (com.android.billingclient:billing 4.x): connection listener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
