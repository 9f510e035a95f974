package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem;

/**
 * Sends store purchases to the account service, which adds their time to the account.
 */
public interface KSPurchaseManager {

    void validatePurchaseItem(KSPurchaseItem purchaseItem) throws KSException;
}
