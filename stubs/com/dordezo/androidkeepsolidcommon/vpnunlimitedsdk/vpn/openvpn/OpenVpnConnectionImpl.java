/*
 * Stand-in for the OpenVPN executable and its management channel, which no machine here runs.
 * It checks that the config OpenVpnConfigManager wrote is there, then brings the tunnel up through
 * the shared tunnel-engine stand-in (standin.tunnel.TunnelEngine), reporting 2, 7, 1 and 11 as
 * the management channel would.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;

import java.io.File;

import standin.tunnel.TunnelEngine;

public class OpenVpnConnectionImpl implements OpenVpnConnection, TunnelEngine.Listener {

    private final TunnelEngine engine = new TunnelEngine("openvpn", this);
    private volatile VpnStatusChangedListener statusListener;
    private volatile OpenVpnThreadListener threadListener;
    private volatile int status = 1;
    private volatile String lastIp;

    @Override
    public void start(OpenVpnService service, OpenVpnLaunchProfile profile) throws KSException {
        if (profile == null || !new File(profile.getConfigFilePath()).isFile()) {
            throw new KSException(new KSDefaultResponse(4001, "OpenVPN config not found!"));
        }
        lastIp = profile.getServerIp();
        engine.connect(service, lastIp, null);
    }

    @Override
    public void stop() {
        engine.stop(1);
    }

    @Override
    public void stopVpn() {
        if (status == 11) {
            engine.stop(1);
        }
    }

    @Override
    public void disconnect() {
        engine.stop(1);
    }

    @Override
    public void addStatusListener(VpnStatusChangedListener listener) {
        statusListener = listener;
    }

    @Override
    public void addThreadListener(OpenVpnThreadListener listener) {
        threadListener = listener;
    }

    @Override
    public void setKeepAlive(boolean isAlive, boolean isWiseTls) {
        // Without a network OpenVPN holds the connection and waits
        if (!isAlive && (status == 2 || status == 7)) {
            engine.stop(11);
        }
    }

    @Override
    public String getLastIp() {
        return lastIp;
    }

    @Override
    public VpnStatus getVpnStatus() {
        return new VpnStatus(status);
    }

    @Override
    public void onStatus(int statusCode) {
        status = statusCode;
        VpnStatusChangedListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(new VpnStatus(statusCode));
        }
    }

    @Override
    public void onError(Exception e) {
        OpenVpnThreadListener listener = threadListener;
        if (listener != null) {
            listener.onError(e);
        }
    }
}
