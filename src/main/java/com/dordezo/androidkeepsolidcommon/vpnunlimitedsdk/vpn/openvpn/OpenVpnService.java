package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;

/**
 * What the tunnel engines need from the VPN service: its tun builder (with the excluded apps
 * applied) and socket protection.
 */
public interface OpenVpnService {

    VpnService.Builder getVpnBuilder();

    boolean protect(int socket);

    void clearConfiguration();

    boolean isVpnEnabled();

    void notifyTrustedNetworksListChanged();

    void setReconnectMode(VPNUReconnectMode reconnectMode);

    void disableVPN();

    void enableVPN() throws KSException;

    boolean isConfigurationSetupCompleted();
}
