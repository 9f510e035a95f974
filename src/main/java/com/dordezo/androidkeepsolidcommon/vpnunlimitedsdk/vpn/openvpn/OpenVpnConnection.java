package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;

/**
 * A running OpenVPN process and its management channel. Listeners are set, not added: null
 * clears them.
 */
public interface OpenVpnConnection {

    void start(OpenVpnService service, OpenVpnLaunchProfile profile) throws KSException;

    void stop();

    /**
     * Cancels a connection that waits for the network.
     */
    void stopVpn();

    void disconnect();

    void addStatusListener(VpnStatusChangedListener listener);

    void addThreadListener(OpenVpnThreadListener listener);

    void setKeepAlive(boolean isAlive, boolean isWiseTls);

    String getLastIp();

    VpnStatus getVpnStatus();
}
