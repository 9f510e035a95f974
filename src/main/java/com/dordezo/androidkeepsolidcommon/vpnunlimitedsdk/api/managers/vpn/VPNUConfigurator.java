package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnIntentActions;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService;

import org.json.JSONObject;

/**
 * Interface for managing VPN configuration.
 */
public interface VPNUConfigurator {

     /**
      * Action for status notification intents.
      */
     public static final String STATUS_NOTIFICATION_ACTION = VpnIntentActions.getInstance().statusNotificationAction;

     /**
      * Action for notification click intents.
      */
     public static final String ON_NOTIFICATION_CLICK_ACTION = VPNUService.NOTIFICATION_CLICK_ACTION;

     /**
      * Key of the intent extra with VPN status.
      */
     public static final String STATUS_KEY = "STATUS_KEY";

     /**
      * Set up VPN configuration for the server.
      *
      * @param server   VPN server
      * @param ptConfig protocol configuration
      */
     public void setup(VPNUServer server, VPNUProtoConfig ptConfig) throws KSException;

     /**
      * Overload of setup that takes a switchServer flag. Like the other overloads it reports
      * failure with KSException.
      */
     public void setup(VPNUServer server, VPNUProtoConfig ptConfig, boolean switchServer) throws KSException;

     /**
      * Set up VPN configuration for the server.
      *
      * @param server VPN server
      * @param config configuration as JSON
      */
     public void setup(VPNUServer server, JSONObject config) throws KSException;

     /**
      * Prepare config information.
      */
     public void prepare() throws KSException;

     /**
      * Returns parameters of last {@link VPNUConfigurator#setup(VPNUServer, VPNUProtoConfig)}.
      */
     public VPNUProtoConfig getLastConfiguredProtoConfig();

     /**
      * Returns parameters of last {@link VPNUConfigurator#setup(VPNUServer, VPNUProtoConfig)}.
      */
     public VPNUServer getLastConfiguredServer();

     /**
      * Start VPN service.
      */
     public void startVpn() throws KSException;

     /**
      * Stop VPN service.
      */
     public void stopVpn() throws KSException;

     /**
      * Release allocated resources.
      */
     public void onFinish();

     /**
      * Logout hook, declared separately from onFinish.
      */
     public void onLogout();

     /**
      * Returns VPN status.
      */
     public VpnStatus getVpnStatus() throws KSException;

     /**
      * Add status change listener.
      */
     public void addOnStatusChangedListener(VpnStatusChangedListener listener);

     /**
      * Remove status change listener.
      */
     public void removeOnStatusChangedListener(VpnStatusChangedListener listener);

     /**
      * Method to set different path for log files.
      */
     void setLogDirectory(String logFilePath);

     /**
      * Returns last VPN disconnect time
      */
     long getLastVpnDisconnectTime();

     /**
      * Returns last VPN connected time
      */
     long getLastVpnConnectionTime();

     /**
      * Returns backup of last VPN connection time
      */
     long getLastVpnConnectionTimeBackup();

     /**
      * Clears last VPN configuration
      */
     void clearLastConfiguration();

     /**
      * Returns node address of last VPN connection attempt
      */
     String getLastAttemptNodeIp();

     /**
      * Returns number of successful connections.
      */
     int getSuccessfulConnectionsCount();

     /**
      * Clears successful connections count.
      */
     void clearSuccessfulConnectionsCount();

     /**
      * Returns true if configuration is in progress.
      */
     boolean isConfigurationInProgress();
}
