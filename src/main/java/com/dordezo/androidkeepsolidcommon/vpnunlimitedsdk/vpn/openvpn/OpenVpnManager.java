/*
 * Acts as the singleton VpnManager for OpenVPN-based protocols (OVPN, WISE, WISE_TLS), delegating
 * storage to OpenVpnConfigManager and the running tunnel to OpenVpnConnectionImpl. init (or
 * setContext) must run before any other call, because both collaborators are null until then.
 * startVpn brings up the transports in a fixed order: Wise2 first with freshly checked ports, then
 * WISE TLS, then the OpenVPN connection itself. The second group of overrides only routes the
 * service's calls to the methods above.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import android.content.Context;
import android.net.VpnService;
import android.text.TextUtils;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wise2.Wise2Client;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.transport.wisetls.androidWiseTls.AndroidWiseTls;

public class OpenVpnManager implements VpnManager {
    
    /**
     * Created lazily by getInstance and never replaced.
     */
    private static OpenVpnManager instance;
    private OpenVpnConfigManager configManager;
    private OpenVpnConnection connection;
    private static final String TAG = "f";

    private OpenVpnManager() {
    }

    /**
     * synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized OpenVpnManager getInstance() {
        if (instance == null) {
            instance = new OpenVpnManager();
        }

        return instance;
    }

    @Override
    public void stopConnection() {
        connection.stop();
    }

    @Override
    public void init(Context context) {
        // Each call creates a fresh connection and config manager, so listeners added before a
        // later init stay on the replaced connection.
        connection = new OpenVpnConnectionImpl();
        configManager = new OpenVpnConfigManager(context);
    }

    @Override
    public void startVpn(VpnService vpnService) throws KSException {
        // Loads the cached profile into memory so that getProtoConfig can rebuild the protocol
        // settings from it.
        configManager.getProfile();

        if(configManager.getProtoConfig().isUseWise2()) {

            try {
                // restartWithFreePorts throws NullPointerException when wise2.conf cannot be read;
                // that is reported as code 4008.
                configManager.restartWithFreePorts();
            } catch (NullPointerException exc) {
                throw new KSException(new KSDefaultResponse(4008, "Can't load Wise2 config"));
            }

            // Any running Wise2 client is stopped before starting it with the possibly rewritten
            // wise2.conf.
            Wise2Client.stopClient();
            if (!Wise2Client.startClient(configManager.getWise2ConfigPath())) {
                throw new KSException(new KSDefaultResponse(4008, "Error starting Wise2 tunnel"));
            }
        }
        // The path is non-null only for WISE_TLS profiles, where applyConfiguration wrote
        // wise_tls.conf.
        String wiseTlsConfigPath = configManager.getProfile().getWiseTlsConfigPath();
        if(!TextUtils.isEmpty(wiseTlsConfigPath)) {
            AndroidWiseTls.disconnect();
            // An empty or null return means success; any other string becomes the message of a
            // -4001 error.
            String errorMessage = AndroidWiseTls.connectWithConfig(wiseTlsConfigPath);
            if(!TextUtils.isEmpty(errorMessage)) {
                throw new KSException(new KSDefaultResponse(-4001, errorMessage));
            }
        }

        OpenVpnLaunchProfile profile = configManager.getProfile();
        // The cast requires the caller to pass an OpenVpnService.
        connection.start((OpenVpnService) vpnService, profile);
    }

    @Override
    public void setConfiguration(VpnConfiguration config) throws KSException {
        // Accepts the same three protocol types as isSupportedProtocol; anything else, or a
        // missing OpenVPN configuration, gives code -998.
        VPNUProtoConfig.ProtocolType protocolType = config.getVpnuProtoConfig().getProtocolType();
        if ((protocolType == VPNUProtoConfig.ProtocolType.OVPN || protocolType == VPNUProtoConfig.ProtocolType.WISE || protocolType == VPNUProtoConfig.ProtocolType.WISE_TLS)) {
            if(config.getOpenVpnConfiguration() != null) {
                configManager.applyConfiguration(config.getOpenVpnConfiguration());
            } else {
                throw new KSException(new KSDefaultResponse(-998, "Configuration type error"));
            }
        } else {
           throw new KSException(new KSDefaultResponse(-998, "Configuration type error"));
        }
    }

    @Override
    public void addStatusListener(VpnStatusChangedListener vpnStatusChangedListener) {
        connection.addStatusListener(vpnStatusChangedListener);
    }
    
    @Override
    public void addThreadListener(OpenVpnThreadListener openVpnThreadListener){
        connection.addThreadListener(openVpnThreadListener);
    }

    @Override
    public void setKeepAlive(boolean isAlive) {
        // If the protocol lookup throws or yields null, both flags stay false and keep-alive is
        // applied as for plain OpenVPN.
        boolean useWise2 = false;
        boolean isWiseTls = false;
        try {
            VPNUProtoConfig pConfig = configManager.getProtoConfig();
            if(pConfig != null) {
                useWise2 = pConfig.isUseWise2();
                isWiseTls = pConfig.getProtocolType() == VPNUProtoConfig.ProtocolType.WISE_TLS;
            }
        } catch (KSException ignored) {
        }

        // Wise2 sessions skip keep-alive on the connection entirely.
        if(!useWise2) {
            connection.setKeepAlive(isAlive, isWiseTls);
        }
    }

    @Override
    public boolean isSupportedProtocol(VPNUProtoConfig.ProtocolType protocolType) {
        return (protocolType == VPNUProtoConfig.ProtocolType.WISE) || (protocolType == VPNUProtoConfig.ProtocolType.OVPN) || (protocolType == VPNUProtoConfig.ProtocolType.WISE_TLS);
    }

    @Override
    public void stopVpn() {
        // Only acts when the connection reports status code 11; any other status makes this a
        // no-op.
        if (getVpnStatus().getStatusCode() == 11){
            connection.stopVpn();
        }
    }

    @Override
    public void enableVpn() throws KSException {
        configManager.enableProfile();
    }

    @Override
    public void clearConfiguration() {
        configManager.reset();
    }

    @Override
    public String getLastIp() {
        // A lookup failure falls back to the OpenVPN connection's address instead of
        // Wise2Client's.
        boolean useWise2 = false;
        try {
            VPNUProtoConfig pConfig = configManager.getProtoConfig();
            if(pConfig != null) {
                useWise2 = pConfig.isUseWise2();
            }
        } catch (KSException | NullPointerException e) {
        }

        if(useWise2) {
            return Wise2Client.getLastIp();
        } else {
            return connection == null ? null : connection.getLastIp();
        }
    }

    @Override
    public void stopWise2Client() {
        connection.disconnect();
        // Starts as true, so if the protocol lookup throws, the Wise2 client is still stopped.
        boolean useWise2 = true;
        try {
            useWise2 = configManager.getProtoConfig().isUseWise2();
        } catch (KSException e) {
        }

        if(useWise2){
            Wise2Client.stopClient();
        }
    }

    @Override
    public String getServerHost() {
        // With no profile, getProfile returns null and the resulting NullPointerException is
        // caught, so this returns null.
        try {
            return configManager.getProfile().getServerHost();
        } catch (KSException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isConfigLoaded() {
        return configManager.hasProfileLoaded();
    }

    @Override
    public VpnStatus getVpnStatus() {
        return connection.getVpnStatus();
    }

    @Override
    public void disableVpn() throws KSException {
        configManager.disableProfile();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isVpnEnabled() {
        try {
           // hasProfileLoaded runs first, so getProfile cannot return null by the time isEnabled
           // is called.
           return configManager.hasProfileLoaded() && configManager.getProfile().isEnabled();
        } catch (KSException e) {
            e.printStackTrace();
        }

        return false;
    }

    // The service's calls, mapped onto the methods above

    @Override public boolean usesProtocol(VPNUProtoConfig.ProtocolType type) { return isSupportedProtocol(type); }
    @Override public void setStatusListener(VpnStatusChangedListener listener) { addStatusListener(listener); }
    @Override public void setThreadListener(OpenVpnThreadListener listener) { addThreadListener(listener); }
    @Override public void prepare() { }
    @Override public void setContext(Context context) { init(context); }
    /**
     * Both server name getters read optional keys from the server's source JSON and return null
     * when the key or profile is absent.
     */
    @Override public String getServerName() { return getSourceValue("region_full"); }
    @Override public String getServerLocation() { return getSourceValue("region_description"); }
    @Override public void cancelConnection() { stopVpn(); }
    @Override public String getServerInfo() { return getServerHost(); }
    @Override public void start() throws KSException { enableVpn(); }
    @Override public void abortConnection() { stopConnection(); }
    /**
     * The flag is inverted: losing the network turns keep-alive off.
     */
    @Override public void onConnectionStateChanged(boolean noNetwork) { setKeepAlive(!noNetwork); }
    @Override public void onDisconnected() { }
    @Override public void connect(OpenVpnService service) throws KSException { startVpn((VpnService) service); }
    @Override public boolean isConfigured() { return isConfigLoaded(); }

    // The enabled flag is cleared before the engine reports 1, so the service does not re-enable
    @Override
    public void disconnect() throws KSException {
        disableVpn();
        // Runs only if disableVpn succeeded, since disableVpn throws when no profile is loaded.
        stopWise2Client();
    }

    private String getSourceValue(String key) {
        try {
            OpenVpnLaunchProfile profile = configManager.getProfile();
            // optString with a null fallback returns null for a missing key instead of an empty
            // string.
            return profile == null || profile.getSourceJson() == null ? null : profile.getSourceJson().optString(key, null);
        } catch (KSException e) {
            return null;
        }
    }

    @Override
    public String getServerIp() {
        try {
            // Same null handling as getServerHost: a missing profile yields null through the
            // caught NullPointerException.
            return configManager.getProfile().getServerIp();
        } catch (KSException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
