package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

/**
 * A store purchase to validate: the store's purchase data and signature as JSON, an id for this
 * validation, and whether it is a subscription.
 */
public class KSPurchaseItem {

    private final String purchaseData;
    private final String uuid;
    private final boolean subscription;

    public KSPurchaseItem(String purchaseData, String uuid, boolean subscription) {
        this.purchaseData = purchaseData;
        this.uuid = uuid;
        this.subscription = subscription;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSubscription() {
        return subscription;
    }
}
