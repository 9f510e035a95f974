package com.dordezo.androidkeepsolidcommon.commonsdk.api.managers.services;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus;

/**
 * The signed-in account, or this device before anyone signs in.
 */
public interface KSAccountManager {

    KSAccountStatus getStatus() throws KSException;
}
