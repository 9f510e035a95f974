package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IKEv2 connection parameters the server sent: its addresses, names and whatever the daemon
 * takes from the same object.
 */
public class Ikev2Config {

    private final JSONObject json;

    public Ikev2Config(JSONObject config) throws JSONException {
        JSONArray addresses = config.getJSONArray("addresses");
        if (addresses.length() == 0) {
            throw new JSONException("no server address");
        }
        json = config;
    }

    public JSONObject toJson() {
        return json;
    }
}
