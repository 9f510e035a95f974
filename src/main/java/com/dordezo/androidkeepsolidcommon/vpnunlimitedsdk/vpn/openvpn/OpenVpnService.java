package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;

/**
 * The VPN service as the tunnel engines see it: above all its tun builder, which applies the
 * excluded apps.
 */
public interface OpenVpnService {

    VpnService.Builder getVpnBuilder();

    void clearConfiguration();

    boolean isVpnEnabled();

    void notifyTrustedNetworksListChanged();

    void setReconnectMode(VPNUReconnectMode reconnectMode);
}
