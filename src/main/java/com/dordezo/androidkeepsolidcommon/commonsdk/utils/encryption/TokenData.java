package com.dordezo.androidkeepsolidcommon.commonsdk.utils.encryption;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The claims of a session token "header.claims.signature", whose claims part is URL-safe Base64
 * of JSON: "exp" (expiry, seconds since the epoch) and "auth_type".
 */
public class TokenData {

    private final JSONObject claims;

    public TokenData(String token) throws JSONException {
        String[] parts = token.split("\\.");
        String encoded = parts.length > 1 ? parts[1] : parts[0];
        claims = new JSONObject(new String(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));
    }

    public boolean isTokenExpired() {
        return claims.optLong("exp", Long.MAX_VALUE) * 1000 < System.currentTimeMillis();
    }

    public int getAuthType() {
        return claims.optInt("auth_type");
    }
}
