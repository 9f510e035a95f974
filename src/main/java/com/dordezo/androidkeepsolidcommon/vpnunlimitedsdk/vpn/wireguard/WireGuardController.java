/*
 * Plugs WireGuard into the shared engine manager as one shared instance. toJson hands over the
 * JSON built by WireguardConfigParser, and the getters read server and tunnel fields back out of
 * it by the keys that the parser and WireguardConfig write.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.EngineVpnManager;

import org.json.JSONObject;

/**
 * Runs the WireGuard backend for the parsed configuration.
 */
public class WireGuardController extends EngineVpnManager {

    private static WireGuardController instance;

    private WireGuardController() {
        super(VPNUProtoConfig.ProtocolType.WIREGUARD);
    }

    /**
     * Synchronized, so two threads making the first call still share one instance.
     */
    public static synchronized WireGuardController getInstance() {
        if (instance == null) {
            instance = new WireGuardController();
        }
        return instance;
    }

    @Override
    protected JSONObject toJson(VpnConfiguration configuration) {
        WireguardConfig config = configuration.getWireguardConfiguration();
        // Null when the configuration carries no WireGuard part.
        return config == null ? null : config.toJson();
    }

    @Override
    protected String getServerAddress(JSONObject config) {
        // With no fallback given, a missing key yields an empty string, while name and location
        // below yield null.
        return config.optString("endpoint_host");
    }

    @Override
    protected String getTunAddress(JSONObject config) {
        return config.optString("address");
    }

    @Override
    protected String getServerName(JSONObject config) {
        return config.optString("name", null);
    }

    @Override
    protected String getServerLocation(JSONObject config) {
        return config.optString("description", null);
    }
}
