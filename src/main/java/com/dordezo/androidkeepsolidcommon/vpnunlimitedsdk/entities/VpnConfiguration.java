/*
 * Holds one protocol's tunnel settings together with the shared VPNUProtoConfig; each constructor
 * sets one engine's configuration, so the getters for the other two return null.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2.Ikev2Config;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnProfile;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.wireguard.WireguardConfig;

/**
 * A tunnel configuration for one protocol: exactly one of the three engine configurations is set.
 */
public class VpnConfiguration {

    /**
     * Final and set by every constructor, unlike the engine fields below.
     */
    private final VPNUProtoConfig vpnuProtoConfig;
    /**
     * Not final, since each constructor assigns only one of these three fields and leaves the
     * others null.
     */
    private OpenVpnProfile openVpnConfiguration;
    private Ikev2Config ikev2Configuration;
    private WireguardConfig wireguardConfiguration;

    public VpnConfiguration(OpenVpnProfile openVpnConfiguration, VPNUProtoConfig vpnuProtoConfig) {
        this.openVpnConfiguration = openVpnConfiguration;
        this.vpnuProtoConfig = vpnuProtoConfig;
    }

    public VpnConfiguration(Ikev2Config ikev2Configuration, VPNUProtoConfig vpnuProtoConfig) {
        this.ikev2Configuration = ikev2Configuration;
        this.vpnuProtoConfig = vpnuProtoConfig;
    }

    public VpnConfiguration(WireguardConfig wireguardConfiguration, VPNUProtoConfig vpnuProtoConfig) {
        this.wireguardConfiguration = wireguardConfiguration;
        this.vpnuProtoConfig = vpnuProtoConfig;
    }

    public VPNUProtoConfig getVpnuProtoConfig() {
        return vpnuProtoConfig;
    }

    public OpenVpnProfile getOpenVpnConfiguration() {
        return openVpnConfiguration;
    }

    /**
     * IkeV2Controller reads only this getter, so an OpenVPN or WireGuard configuration gives it
     * null and EngineVpnManager.setConfiguration refuses it with code -998.
     */
    public Ikev2Config getIkev2Configuration() {
        return ikev2Configuration;
    }

    public WireguardConfig getWireguardConfiguration() {
        return wireguardConfiguration;
    }
}
