package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.text.TextUtils;

/**
 * What kind of build this is: the production API (not the "dev-" hosts), and no account
 * authenticator of its own, so accounts are not shared through the device's account store.
 */
public class SXDevAppInfoManager {

    public static boolean isDevApi() {
        return false;
    }

    public static boolean isSuitableForXAuth() {
        return false;
    }

    public static boolean isSuitableForXAuth(String login) {
        return isSuitableForXAuth() && !TextUtils.isEmpty(login);
    }
}
