/*
 * EngineVpnManager calls onStatusChanged with a fresh VpnStatus for every code its engine reports.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;

/**
 * Receives each VPN status change.
 */
public interface VpnStatusChangedListener {
    void onStatusChanged(VpnStatus status);
}
