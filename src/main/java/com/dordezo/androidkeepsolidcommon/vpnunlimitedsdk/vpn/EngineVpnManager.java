/*
 * Runs an in-process tunnel engine for one protocol and persists its configuration JSON and
 * enabled flag in preferences under protocol-specific keys. A subclass turns a VpnConfiguration
 * into JSON and reads server details from it; this class stores that JSON, hands the server and
 * tun addresses to the engine in connect, and passes the engine's status codes and errors on to
 * the listeners. Configuration and flag are guarded by this object's lock, while status and
 * listeners are volatile.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnService;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnThreadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import standin.tunnel.TunnelEngine;

/**
 * A VpnManager for an engine that runs inside the service process (IKEv2, WireGuard). The
 * configuration and the enabled flag are persisted, so both survive a process restart.
 */
public abstract class EngineVpnManager implements VpnManager, TunnelEngine.Listener {

    private final VPNUProtoConfig.ProtocolType protocolType;
    private final String configPref;
    private final String enabledPref;
    private final TunnelEngine engine;

    private volatile VpnStatusChangedListener statusListener;
    private volatile OpenVpnThreadListener threadListener;
    private volatile int status = 1;
    private JSONObject config;
    private boolean enabled;

    protected EngineVpnManager(VPNUProtoConfig.ProtocolType protocolType) {
        this.protocolType = protocolType;
        // Keys derive from the enum name, so IKEV2 stores under IKEV2_CONFIGURATION_PREF and
        // IKEV2_ENABLED_PREF and the engine is named ikev2; each protocol's manager keeps separate
        // preferences.
        configPref = protocolType.name() + "_CONFIGURATION_PREF";
        enabledPref = protocolType.name() + "_ENABLED_PREF";
        engine = new TunnelEngine(protocolType.name().toLowerCase(Locale.ROOT), this);
    }

    /**
     * Returns this engine's part of the configuration as JSON, or null when it has none.
     */
    protected abstract JSONObject toJson(VpnConfiguration configuration) throws JSONException;

    protected abstract String getServerAddress(JSONObject config);

    protected abstract String getTunAddress(JSONObject config);

    protected abstract String getServerName(JSONObject config);

    protected abstract String getServerLocation(JSONObject config);

    @Override
    public boolean usesProtocol(VPNUProtoConfig.ProtocolType type) {
        return type == protocolType;
    }

    @Override
    public void setStatusListener(VpnStatusChangedListener listener) {
        statusListener = listener;
    }

    @Override
    public void setThreadListener(OpenVpnThreadListener listener) {
        threadListener = listener;
    }

    @Override
    public synchronized void prepare() {
        // Loads only while nothing is in memory. The flag is restored only with a configuration,
        // so a stored true without one reads as false.
        if (config == null) {
            config = KSPreferencesManager.getInstance().getJSONPreference(configPref);
            enabled = config != null && KSPreferencesManager.getInstance().getBooleanPreference(enabledPref);
        }
    }

    @Override
    public void setContext(Context context) {
        // The engine needs no context
    }

    @Override
    public synchronized String getServerName() {
        return config == null ? null : getServerName(config);
    }

    @Override
    public synchronized String getServerLocation() {
        return config == null ? null : getServerLocation(config);
    }

    @Override
    public synchronized String getServerInfo() {
        return config == null ? null : getServerAddress(config);
    }

    @Override
    public void cancelConnection() {
        // Stops the engine only while it waits for the network (code 11); in any other state this
        // call does nothing.
        if (status == 11) {
            engine.stop(1);
        }
    }

    @Override
    public void disconnect() throws KSException {
        // Persisting false first means prepare in a restarted process sees the VPN as disabled.
        setEnabled(false);
        engine.stop(1);
    }

    @Override
    public synchronized void start() throws KSException {
        if (config == null) {
            throw new KSException(new KSDefaultResponse(4001, "configuration not found!"));
        }
        // start only sets and persists the enabled flag; the engine itself is started through
        // connect.
        setEnabled(true);
    }

    @Override
    public void abortConnection() {
        engine.stop(1);
    }

    @Override
    public void onConnectionStateChanged(boolean noNetwork) {
        // Stops with code 11 only when the VPN is enabled and not already waiting, so repeated
        // no-network reports cause one stop; a report with network present does nothing.
        if (noNetwork && isVpnEnabled() && status != 11) {
            engine.stop(11);
        }
    }

    @Override
    public synchronized void setConfiguration(VpnConfiguration configuration) throws KSException {
        JSONObject json;
        // A JSON error becomes code 1000; a null result, meaning the configuration has no part for
        // this engine, becomes -998.
        try {
            json = toJson(configuration);
        } catch (JSONException e) {
            throw new KSException(new KSDefaultResponse(e, 1000));
        }
        if (json == null) {
            throw new KSException(new KSDefaultResponse(-998, "Configuration type error"));
        }
        config = json;
        KSPreferencesManager.getInstance().saveJSONPreference(configPref, json);
    }

    @Override
    public synchronized void clearConfiguration() {
        setEnabled(false);
        config = null;
        KSPreferencesManager.getInstance().clearPreference(configPref);
    }

    @Override
    public void onDisconnected() {
        // The engine has reported 1 already
    }

    @Override
    public void connect(OpenVpnService service) throws KSException {
        String server;
        String tunAddress;
        // The engine is called without this lock held: it reports back into isVpnEnabled
        synchronized (this) {
            if (config == null) {
                throw new KSException(new KSDefaultResponse(4001, "configuration not found!"));
            }
            // Both addresses are read under the lock so they come from the same configuration even
            // if setConfiguration runs concurrently.
            server = getServerAddress(config);
            tunAddress = getTunAddress(config);
        }
        engine.connect(service, server, tunAddress);
    }

    @Override
    public VpnStatus getVpnStatus() {
        return new VpnStatus(status);
    }

    @Override
    public synchronized boolean isConfigured() {
        return config != null;
    }

    @Override
    public synchronized boolean isVpnEnabled() {
        return enabled;
    }

    /**
     * Each change of the flag is written to preferences at once, so prepare after a restart
     * restores it.
     */
    private synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        KSPreferencesManager.getInstance().saveBooleanPreference(enabledPref, enabled);
    }

    @Override
    public void onStatus(int statusCode) {
        // Stored before the listener is told, so getVpnStatus called from inside onStatusChanged
        // already returns the new code.
        status = statusCode;
        // Copied to a local so a concurrent setStatusListener(null) between the check and the call
        // cannot cause a NullPointerException.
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
