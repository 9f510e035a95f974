package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One WireGuard interface with its single peer, plus the server's name and description.
 */
public class WireguardConfig {

    private final JSONObject json;

    WireguardConfig(JSONObject json) {
        this.json = json;
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setDescription(String description) {
        put("description", description);
    }

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // Only a non-finite number can fail here
        }
    }

    public JSONObject toJson() {
        return json;
    }
}
