/*
 * Supplies the IKEv2 specifics to EngineVpnManager as a lazily created singleton: it stores the
 * JSON held by Ikev2Config and reads the server address and labels back from it.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.EngineVpnManager;

import org.json.JSONObject;

/**
 * Runs the IKEv2 client for the configuration the server sent.
 */
public class IkeV2Controller extends EngineVpnManager {

    private static IkeV2Controller instance;

    private IkeV2Controller() {
        super(VPNUProtoConfig.ProtocolType.IKEV2);
    }

    public static synchronized IkeV2Controller getInstance() {
        if (instance == null) {
            instance = new IkeV2Controller();
        }
        return instance;
    }

    @Override
    protected JSONObject toJson(VpnConfiguration configuration) {
        Ikev2Config config = configuration.getIkev2Configuration();
        // A configuration without an IKEv2 part yields null, which setConfiguration rejects with
        // -998.
        return config == null ? null : config.toJson();
    }

    @Override
    protected String getServerAddress(JSONObject config) {
        // Uses the ip of the first entry in addresses, which Ikev2Config requires to be non-empty;
        // a missing ip key gives an empty string.
        return config.optJSONArray("addresses").optJSONObject(0).optString("ip");
    }

    @Override
    protected String getTunAddress(JSONObject config) {
        // The server assigns the inner address during negotiation
        return null;
    }

    @Override
    protected String getServerName(JSONObject config) {
        // Null when the key is absent, matching the null EngineVpnManager returns without a
        // configuration.
        return config.optString("region_full", null);
    }

    @Override
    protected String getServerLocation(JSONObject config) {
        return config.optString("region_description", null);
    }
}
