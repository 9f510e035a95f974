package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.vpn;

import java.util.List;

/**
 * Interface for the network preferences the VPN service reads when it builds a tunnel.
 */
public interface VPNUNetworkPrefsManager {

     /**
      * Returns true if the excluded apps are left out of the tunnel.
      */
     boolean isSplitTunnelingEnabled();

     /**
      * Turns leaving the excluded apps out of the tunnel on or off.
      */
     void setSplitTunnelingEnabled(boolean enabled);

     /**
      * Sets the package names of the apps that bypass the tunnel.
      */
     void setExcludedAppsList(List<String> packages);
}
