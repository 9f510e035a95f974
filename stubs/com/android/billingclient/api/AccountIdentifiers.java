// Stand-in for Google Play Billing Library (com.android.billingclient:billing 4.x): a purchase's account ids.
package com.android.billingclient.api;

/** The obfuscated ids the checkout was given, read back from the purchase data. */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
