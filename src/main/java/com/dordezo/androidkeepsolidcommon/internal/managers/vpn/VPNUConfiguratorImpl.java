/*
 * A singleton that asks VpnConfigManager for a VpnConfiguration, sends it to the bound
 * IVpnUnlimitedService, and starts or stops the tunnel through that binder. init must run before
 * any other call, because it sets the context and the config manager, registers the status
 * receiver and restores the last server and protocol. Every service call returns a code that is
 * checked against 4000. A configuration the service accepts is remembered in memory under this
 * object's lock and in preferences. Status broadcasts go to every registered listener.
 */
package com.dordezo.androidkeepsolidcommon.internal.managers.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn.VPNUConfigurator;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers.VpnConfigManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers.VpnServiceConnection;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.IVpnUnlimitedService;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VpnServiceConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Configures and drives the VPN service, and hands the service's status broadcasts to the
 * listeners. Everything that binds the service blocks until the main thread delivers the binder,
 * so setup, prepare, startVpn and stopVpn must run on a worker thread.
 */
public class VPNUConfiguratorImpl implements VPNUConfigurator {

    private static final String LAST_SERVER_PREF = "LAST_SERVER_PREF";
    private static final String LAST_PROTO_CONFIG_PREF = "LAST_PROTO_CONFIG_PREF";
    /**
     * check turns any other code n into a KSException whose code is n and whose message ends in "
     * (n)".
     */
    private static final int SUCCESS = 4000;

    private static VPNUConfiguratorImpl instance;

    /**
     * Copy-on-write, so the receiver can iterate on the main thread while listeners are added or
     * removed from other threads.
     */
    private final List<VpnStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private VpnConfigManager vpnConfigManager;
    /**
     * Holds the last binder from connectService and is cleared by onFinish. Readers copy it to a
     * local before the null check, so a concurrent clear cannot land between the check and the
     * call.
     */
    private volatile IVpnUnlimitedService service;
    private volatile boolean configurationInProgress;
    private VPNUServer lastServer;
    private VPNUProtoConfig lastProtoConfig;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A status request is answered with the live status; a change broadcast carries its
            // code in the extra, and 1 is used when the extra is missing.
            VpnStatus status = VpnServiceConstants.ACTION_STATUS_REQUEST.equals(intent.getAction())
                    ? currentStatus()
                    : new VpnStatus(intent.getIntExtra(VpnServiceConstants.EXTRA_STATUS_CODE, 1));
            for (VpnStatusChangedListener listener : listeners) {
                listener.onStatusChanged(status);
            }
        }
    };

    private VPNUConfiguratorImpl() {
    }

    public static synchronized VPNUConfiguratorImpl getInstance() {
        if (instance == null) {
            instance = new VPNUConfiguratorImpl();
        }
        return instance;
    }

    /**
     * Runs on the main thread from the application's start, so it binds nothing.
     */
    public synchronized void init(Context context, KSTransport transport) {
        // The application context outlives any Activity, so the singleton can keep it.
        this.context = context.getApplicationContext();
        vpnConfigManager = new VpnConfigManager(transport);

        IntentFilter filter = new IntentFilter(VpnServiceConstants.ACTION_STATUS_CHANGED);
        filter.addAction(VpnServiceConstants.ACTION_STATUS_REQUEST);
        // From Android 13 a runtime receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED admits only this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(statusReceiver, filter);
        }

        // A stored server that no longer parses leaves lastServer null instead of failing init.
        JSONObject server = KSPreferencesManager.getInstance().getJSONPreference(LAST_SERVER_PREF);
        String proto = KSPreferencesManager.getInstance().getPreference(LAST_PROTO_CONFIG_PREF);
        try {
            lastServer = server == null ? null : new VPNUServer(server);
        } catch (JSONException e) {
            lastServer = null;
        }
        lastProtoConfig = proto == null ? null : new VPNUProtoConfig(proto);
    }

    private IVpnUnlimitedService connectService() throws KSException {
        IVpnUnlimitedService s = VpnServiceConnection.getInstance().connectService(context);
        if (s == null) {
            // A null binder becomes a KSException with code -999.
            throw new KSException(new KSDefaultResponse(-999, "Can't access VPN service!"));
        }
        service = s;
        return s;
    }

    private static void check(int responseCode, String message) throws KSException {
        if (responseCode != SUCCESS) {
            throw new KSException(new KSDefaultResponse(responseCode, message + " (" + responseCode + ")"));
        }
    }

    /**
     * Never binds; with no binder, or when the remote call fails, it answers 1, so it can run on
     * the main thread.
     */
    private VpnStatus currentStatus() {
        IVpnUnlimitedService s = service;
        try {
            return new VpnStatus(s == null ? 1 : s.getStatus());
        } catch (RemoteException e) {
            return new VpnStatus(1);
        }
    }

    /**
     * A null configuration fails with code 1500 before anything is bound. The remembered values
     * change only after the service accepts the configuration, so a rejected setup keeps the
     * previous ones. If toJSON fails, preferences keep the old server, and the next init restores
     * that old one.
     */
    private void apply(VPNUServer server, VpnConfiguration configuration) throws KSException {
        if (configuration == null) {
            throw new KSException(new KSDefaultResponse(1500, "Protocol not supported here"));
        }
        try {
            check(connectService().setConfiguration(configuration), "VPN configuration failed");
        } catch (RemoteException e) {
            throw new KSException(new KSDefaultResponse(e, -1));
        }
        synchronized (this) {
            lastServer = server;
            lastProtoConfig = configuration.getVpnuProtoConfig();
        }
        try {
            KSPreferencesManager.getInstance().saveJSONPreference(LAST_SERVER_PREF, server.toJSON());
        } catch (JSONException ignored) {
            // The server stays remembered for this run
        }
        // init turns this string back into a VPNUProtoConfig.
        KSPreferencesManager.getInstance().savePreference(LAST_PROTO_CONFIG_PREF, lastProtoConfig.getProtoString());
    }

    @Override
    public void setup(VPNUServer server, VPNUProtoConfig ptConfig) throws KSException {
        configurationInProgress = true;
        try {
            apply(server, vpnConfigManager.getConfiguration(server, ptConfig, false));
        } finally {
            configurationInProgress = false;
        }
    }

    @Override
    public void setup(VPNUServer server, VPNUProtoConfig ptConfig, boolean switchServer) throws KSException {
        setup(server, ptConfig);
    }

    @Override
    public void setup(VPNUServer server, JSONObject config) throws KSException {
        // Same flow as the other setup, but the configuration is built from the given JSON instead
        // of coming from getConfiguration.
        configurationInProgress = true;
        try {
            apply(server, vpnConfigManager.buildConfiguration(server, config));
        } finally {
            configurationInProgress = false;
        }
    }

    /**
     * Binds the service when it is already running; otherwise the first setup starts it.
     */
    @Override
    public void prepare() throws KSException {
        // When the service is not running, service stays null and getVpnStatus keeps answering 1.
        if (VpnServiceConnection.getInstance().isVpnServiceRunning(context)) {
            connectService();
        }
    }

    @Override
    public synchronized VPNUProtoConfig getLastConfiguredProtoConfig() {
        return lastProtoConfig;
    }

    @Override
    public synchronized VPNUServer getLastConfiguredServer() {
        return lastServer;
    }

    @Override
    public void startVpn() throws KSException {
        try {
            // Binds first, so this works even when prepare bound nothing; a remote failure is
            // wrapped with code -1.
            check(connectService().enableVPN(), "VPN start failed");
        } catch (RemoteException e) {
            throw new KSException(new KSDefaultResponse(e, -1));
        }
    }

    @Override
    public void stopVpn() throws KSException {
        try {
            check(connectService().disableVPN(), "VPN stop failed");
        } catch (RemoteException e) {
            throw new KSException(new KSDefaultResponse(e, -1));
        }
    }

    @Override
    public void onFinish() {
        try {
            VpnServiceConnection.getInstance().disconnectService(context);
        } catch (KSException e) {
            e.printStackTrace();
        }
        // Cleared even when the disconnect fails, so status reads answer 1 until the next bind.
        service = null;
    }

    @Override
    public void onLogout() {
        try {
            // Stops only when a binder is held, so logout never binds the service; a failed stop
            // still lets the configuration and cache be cleared.
            if (service != null) {
                stopVpn();
            }
        } catch (KSException e) {
            e.printStackTrace();
        }
        clearLastConfiguration();
        vpnConfigManager.clearConfigCache();
    }

    /**
     * Answers 1 while the service is not bound, rather than starting it.
     */
    @Override
    public VpnStatus getVpnStatus() {
        return currentStatus();
    }

    @Override
    public void addOnStatusChangedListener(VpnStatusChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnStatusChangedListener(VpnStatusChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setLogDirectory(String logFilePath) {
        vpnConfigManager.setLogDirectory(logFilePath);
    }

    @Override
    public long getLastVpnDisconnectTime() {
        // Read only; this class never writes these times.
        return KSPreferencesManager.getInstance().getLongPreference("LAST_VPN_FINISH_TIME_PREF");
    }

    @Override
    public long getLastVpnConnectionTime() {
        return KSPreferencesManager.getInstance().getLongPreference("LAST_VPN_START_TIME_PREF");
    }

    @Override
    public long getLastVpnConnectionTimeBackup() {
        return KSPreferencesManager.getInstance().getLongPreference("LAST_VPN_START_TIME_BACKUP_PREF");
    }

    @Override
    public void clearLastConfiguration() {
        // Clears memory, then preferences, then the service; an unbound service is not bound just
        // to clear it.
        synchronized (this) {
            lastServer = null;
            lastProtoConfig = null;
        }
        KSPreferencesManager.getInstance().clearPreference(LAST_SERVER_PREF);
        KSPreferencesManager.getInstance().clearPreference(LAST_PROTO_CONFIG_PREF);
        IVpnUnlimitedService s = service;
        try {
            if (s != null) {
                s.clearConfiguration();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLastAttemptNodeIp() {
        // Null while no binder is held or when the remote call fails.
        IVpnUnlimitedService s = service;
        try {
            return s == null ? null : s.getServerInfo();
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public int getSuccessfulConnectionsCount() {
        return KSPreferencesManager.getInstance().getIntPreference("SUCCESSFUL_CONN_COUNTER_PREF", 0);
    }

    @Override
    public void clearSuccessfulConnectionsCount() {
        KSPreferencesManager.getInstance().saveIntPreference("SUCCESSFUL_CONN_COUNTER_PREF", 0);
    }

    @Override
    public boolean isConfigurationInProgress() {
        return configurationInProgress;
    }
}
