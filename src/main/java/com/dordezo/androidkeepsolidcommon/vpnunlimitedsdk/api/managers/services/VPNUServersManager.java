package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.managers.services;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer;

import java.util.List;

/**
 * Interface for loading the VPN servers the account may use.
 */
public interface VPNUServersManager {

     /**
      * Returns all servers.
      */
     List<VPNUServer> getServers() throws KSException;

     /**
      * Returns the servers that carry a streaming address.
      */
     List<VPNUServer> getStreamingServers() throws KSException;
}
