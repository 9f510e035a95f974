/*
 * Reads an account-status JSON object once, in the constructor, into final fields. Missing keys
 * fall back to zero, false or null instead of throwing.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's paid time (expiry and seconds left, in seconds) and the VPN protocols it may use.
 */
public class KSAccountStatus {

    private final long expiredDate;
    private final long secondsLeft;
    private final boolean expired;
    private final boolean trialPeriod;
    private final List<String> availableProtocol;

    public KSAccountStatus(JSONObject json) {
        // optLong gives 0 when the key is missing or cannot be read as a number.
        expiredDate = json.optLong("expired_date");
        secondsLeft = json.optLong("seconds_left");
        // When "is_expired" is absent, expiry is derived from the seconds left: seconds_left 0, or
        // a missing value, gives expired true, while 3600 gives false.
        expired = json.optBoolean("is_expired", secondsLeft <= 0);
        trialPeriod = json.optBoolean("is_trial");
        JSONArray protocols = json.optJSONArray("protocols");
        // A missing "protocols" key leaves the list null, while an empty array gives an empty
        // list, so callers can tell "not sent" from "none".
        if (protocols == null) {
            availableProtocol = null;
        } else {
            availableProtocol = new ArrayList<>();
            for (int i = 0; i < protocols.length(); i++)
                availableProtocol.add(protocols.optString(i));
        }
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public long getSecondsLeft() {
        return secondsLeft;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isTrialPeriod() {
        return trialPeriod;
    }

    /**
     * Returns the internal list itself, so any change the caller makes also changes this status.
     */
    public List<String> getAvailableProtocol() {
        return availableProtocol;
    }
}
