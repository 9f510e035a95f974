/*
 * Common contract for a protocol's tunnel manager: the first group of methods is what the service
 * calls, and the default methods rename those calls so code written against the OpenVPN method
 * names reaches the same implementation. An implementation needs only the abstract group; most
 * defaults forward to exactly one abstract method.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn;

import android.content.Context;
import android.net.VpnService;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnService;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnThreadListener;

/**
 * One protocol's tunnel manager, driven by VPNUService. The second group is the form
 * OpenVpnManager implements; the defaults map the service's calls onto it.
 */
public interface VpnManager {

    // Called by VPNUService and VpnActionReceiver

    boolean usesProtocol(VPNUProtoConfig.ProtocolType type);

    void setStatusListener(VpnStatusChangedListener listener);

    void setThreadListener(OpenVpnThreadListener listener);

    void prepare();

    void setContext(Context context);

    String getServerName();

    String getServerLocation();

    void cancelConnection();

    String getServerInfo();

    void disconnect() throws KSException;

    void start() throws KSException;

    void abortConnection();

    /**
     * @param noNetwork true when no network is active
     */
    void onConnectionStateChanged(boolean noNetwork);

    void setConfiguration(VpnConfiguration config) throws KSException;

    void clearConfiguration();

    void onDisconnected();

    void connect(OpenVpnService service) throws KSException;

    VpnStatus getVpnStatus();

    boolean isConfigured();

    boolean isVpnEnabled();

    // The OpenVPN form

    default void stopConnection() {
        // stopConnection maps to abortConnection, while stopVpn below maps to cancelConnection; in
        // EngineVpnManager only the latter is limited to the waiting-for-network state.
        abortConnection();
    }

    default void init(Context context) {
        setContext(context);
    }

    default void startVpn(VpnService vpnService) throws KSException {
        // The cast throws ClassCastException unless the service passed in also implements
        // OpenVpnService.
        connect((OpenVpnService) vpnService);
    }

    default void addStatusListener(VpnStatusChangedListener listener) {
        setStatusListener(listener);
    }

    default void addThreadListener(OpenVpnThreadListener listener) {
        setThreadListener(listener);
    }

    default void setKeepAlive(boolean isAlive) {
        // The sense is inverted: setKeepAlive(false) becomes onConnectionStateChanged(true),
        // meaning no network is active.
        onConnectionStateChanged(!isAlive);
    }

    default boolean isSupportedProtocol(VPNUProtoConfig.ProtocolType protocolType) {
        return usesProtocol(protocolType);
    }

    default void stopVpn() {
        cancelConnection();
    }

    default void enableVpn() throws KSException {
        start();
    }

    default void disableVpn() throws KSException {
        disconnect();
    }

    /**
     * No address is tracked here, so callers get null unless an implementation overrides this;
     * getServerIp below behaves the same.
     */
    default String getLastIp() {
        return null;
    }

    default void stopWise2Client() {
    }

    default String getServerHost() {
        return getServerInfo();
    }

    default boolean isConfigLoaded() {
        return isConfigured();
    }

    /**
     * The runtime class's simple name, so an IkeV2Controller reports IkeV2Controller.
     */
    default String getTag() {
        return getClass().getSimpleName();
    }

    default String getServerIp() {
        return null;
    }
}
