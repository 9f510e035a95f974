package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import android.accounts.Account;

/**
 * An account of the device's account store with the package that created it and its auth type.
 */
public class KSIDAccount {

    private final Account account;
    private final String creatorId;
    private final String authType;

    public KSIDAccount(Account account, String creatorId, String authType) {
        this.account = account;
        this.creatorId = creatorId;
        this.authType = authType;
    }

    public Account getAccount() {
        return account;
    }

    public String getCreatorId() {
        return creatorId;
    }
}
