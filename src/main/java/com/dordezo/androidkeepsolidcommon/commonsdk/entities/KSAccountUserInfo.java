package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import org.json.JSONObject;

/**
 * The account a sign-in or registration reply names.
 */
public class KSAccountUserInfo {

    private final String userName;

    public KSAccountUserInfo(JSONObject json) {
        userName = json.optString("username", null);
    }

    public String getUserName() {
        return userName;
    }
}
