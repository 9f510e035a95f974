/*
 * Validates one purchase with a "validate_purchase" API request that carries the purchase data,
 * its uuid and a subscription flag. Nothing is returned, and the reply message is not read.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequest;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem;

/**
 * Sends a purchase, for the signed-in account, to the VPN API for validation.
 */
public class KSDefaultPurchaseManager implements KSPurchaseManager {

    private final KSTransport transport;

    public KSDefaultPurchaseManager(KSTransport transport) {
        this.transport = transport;
    }

    @Override
    public void validatePurchaseItem(KSPurchaseItem purchaseItem) throws KSException {
        KSRequest request = transport.getRequestBuilder().buildAPIRequest("validate_purchase");
        // Overrides the builder's choice, which turns the token on only when the transport holds a
        // non-empty access token. This request is always marked to use the token.
        request.setUseAccessToken(true);
        request.putParameterObject("purchase_data", purchaseItem.getPurchaseData());
        request.putParameterObject("uuid", purchaseItem.getUuid());
        // Sent as "1" for a subscription and "0" otherwise.
        request.putParameterObject("subscription", purchaseItem.isSubscription() ? "1" : "0");
        transport.sendRequest(request);
    }
}
