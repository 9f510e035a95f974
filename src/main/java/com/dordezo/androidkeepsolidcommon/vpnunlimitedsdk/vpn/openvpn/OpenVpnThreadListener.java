package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

/**
 * Told when a tunnel engine thread fails or ends.
 */
public interface OpenVpnThreadListener {

    void onError(Exception e);

    void onFinished();
}
