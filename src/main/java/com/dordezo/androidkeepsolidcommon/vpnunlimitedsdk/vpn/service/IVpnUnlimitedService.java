package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnConfiguration;

/**
 * The VPN service's interface to its clients. The service runs in the app's process, so the
 * binder is the service's own callback object.
 */
public interface IVpnUnlimitedService {

    int setConfiguration(VpnConfiguration configuration) throws RemoteException;

    String getServerInfo() throws RemoteException;

    void clearConfiguration() throws RemoteException;

    int disableVPN() throws RemoteException;

    int enableVPN() throws RemoteException;

    int getStatus() throws RemoteException;

    boolean isConfigurationSetupCompleted() throws RemoteException;

    boolean isVpnEnabled() throws RemoteException;

    void notifyTrustedNetworksListChanged() throws RemoteException;

    void setReconnectMode(VPNUReconnectMode reconnectMode) throws RemoteException;

    /**
     * The service's side, returned from onBind.
     */
    abstract class VpnServiceCallback extends Binder implements IVpnUnlimitedService {
    }

    class STUB {
        /**
         * Hands back the service's callback behind the binder.
         */
        public static IVpnUnlimitedService asInterface(IBinder binder) {
            return (IVpnUnlimitedService) binder;
        }
    }
}
