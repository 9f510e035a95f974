/*
 * Decides whether the VPN should be on by combining the active network type, the saved reconnect
 * mode and the user's trusted networks, and acts only through a VpnControllerListener. initialize
 * loads settings and registers a network callback on API 23+ or a connectivity broadcast receiver
 * on older versions. Every network event goes through onNetworkChanged, which debounces for 1.5 s
 * before applyNetworkState classifies the network and enables, disables or schedules a retry. VPN
 * status updates arrive through onVpnStatusChanged; entering status 2 arms a 35 s timer whose
 * expiry reconnects or requests a disable. initialize has to run before any event, since the
 * timers reach connectivityManager and listener.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUReconnectMode;
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Controls VPN state according to current netwok state and current settings
 * e.g. if VPN was disconnected and reconnectMode is ALWAYS, then it will reconnect VPN
 */
public class VpnReconnectController {

    /**
     * Network classification written by applyNetworkState; Wi-Fi is split by whether its saved
     * configuration uses WPA, EAP or 802.1X key management or has a WEP key.
     */
    public enum ConnectionState {
        CONNECTED_WIFI_PROTECTED,
        CONNECTED_WIFI_UNPROTECTED,
        CONNECTED_MOBILE,
        DISCONNECTED
    }

    /**
     * Static, so shared by every instance. It starts null, which is not DISCONNECTED, so
     * isConnected returns true until applyNetworkState first runs, and the first apply always sees
     * a state change.
     */
    private static ConnectionState connectionState;

    private static VpnReconnectController instance;

    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;

    /**
     * Last status code passed to onVpnStatusChanged; it starts at 0, which isActiveStatus treats
     * as inactive.
     */
    private int status;
    private VPNUReconnectMode reconnectMode;

    /**
     * Compared with getCurrentSsid output, which has its surrounding quotes removed.
     */
    private ArrayList<String> trustedNetworks;
    private boolean trustedCellular;

    private VpnControllerListener listener;

    /**
     * Each Pending flag is set true when its timer is posted and false when it fires or is
     * cancelled; a cancel only clears its Handler while the flag is true.
     */
    private Handler disableHandler;
    private boolean disablePending = true;

    private Handler enableHandler;
    private boolean enablePending = true;

    private Handler retryHandler;
    private boolean retryPending = true;

    /**
     * Set by setReconnectMode so the next applyNetworkState acts even when the network
     * classification did not change; applyNetworkState clears it.
     */
    private boolean forceReconnect = false;

    private VpnReconnectController() {
    }

    public static VpnReconnectController getInstance() {
        if (instance == null) {
            instance = new VpnReconnectController();
        }
        return instance;
    }

    /**
     * Routes every network event to the 1.5 s debounce, so a burst of callbacks leads to a single
     * applyNetworkState.
     */
    public static void onNetworkChanged(VpnReconnectController instance) {
        instance.scheduleEnable();
    }

    /**
     * Stores the listener, loads mode and trust settings from preferences and starts watching the
     * network. The API 23+ callback uses an unfiltered NetworkRequest, so gaining or losing any
     * network triggers a re-evaluation.
     */
    public void initialize(Context context, VpnControllerListener listener) {
        this.listener = listener;
        reconnectMode = loadReconnectMode();
        trustedNetworks = loadTrustedNetworks();
        trustedCellular = isCellularTrusted();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @SuppressLint("NewApi")
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    VpnReconnectController.onNetworkChanged(VpnReconnectController.this);
                }

                @SuppressLint("NewApi")
                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    VpnReconnectController.onNetworkChanged(VpnReconnectController.this);
                }
            };
            NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
            connectivityManager.registerNetworkCallback(requestBuilder.build(), networkCallback);
        } else {
            BroadcastReceiver networkReceiver = new ConnectivityChangeReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Invokes the receiver directly with a synthetic intent so an initial apply is
            // scheduled before any broadcast arrives.
            networkReceiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            context.registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * The new mode is applied at once only while the status is 11, with forceReconnect making that
     * apply act on an unchanged network; otherwise it takes effect at the next network event.
     */
    public void setReconnectMode(VPNUReconnectMode reconnectMode) {
        this.reconnectMode = reconnectMode;
        if (this.status == 11) {
            forceReconnect = true;
            applyNetworkState();
        }
    }

    /**
     * Compares against the stored code before replacing it: leaving status 2 cancels the disable
     * timer, entering it starts one, and a repeated 2 leaves a running timer alone.
     */
    public void onVpnStatusChanged(VpnStatus status) {
        if (this.status == 2 && status.getStatusCode() != this.status) {
            cancelDisable();
        }
        if (status.getStatusCode() == 2 && this.status != status.getStatusCode()) {
            scheduleDisable();
        }
        setStatus(status.getStatusCode());
    }

    /**
     * Gives the SSID only while Wi-Fi is enabled and the supplicant is connected or obtaining an
     * address, e.g. "\"Home\"" becomes Home; otherwise null, which isCurrentNetworkTrusted treats
     * as untrusted.
     */
    public String getCurrentSsid() {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    String ssid = info.getSSID();
                    // strip off the surrounding quotes
                    return ssid.replaceAll("^\"|\"$", "");
                }
            }
        }
        return null;
    }

    /**
     * Also true while connectionState is still null.
     */
    public boolean isConnected() {
        return connectionState != ConnectionState.DISCONNECTED;
    }

    /**
     * Reloads the trust settings but not the reconnect mode, then re-evaluates immediately rather
     * than through the debounce.
     */
    public void refreshSettings() {
        trustedNetworks = loadTrustedNetworks();
        trustedCellular = isCellularTrusted();
        applyNetworkState();
    }

    /**
     * Pre-API-23 path; the intent's contents are ignored and only an apply is scheduled.
     */
    public class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            onNetworkChanged(VpnReconnectController.this);
        }
    }

    /**
     * Replaces any pending retry with one 3 s later on the main looper; an IllegalStateException
     * while posting is swallowed and retryPending stays true.
     */
    private void scheduleRetry() {
        cancelRetry();
        if (retryHandler == null) {
            retryHandler = new Handler(Looper.getMainLooper());
        }
        try {
            retryPending = true;
            retryHandler.postDelayed(VpnReconnectController.this::onRetryTimer, 3000L);
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    /**
     * Gives the VPN 35 s in status 2 before handleDisableTimeout runs; onVpnStatusChanged cancels
     * it if the status changes first.
     */
    private void scheduleDisable() {
        cancelDisable();
        if (disableHandler == null) {
            disableHandler = new Handler(Looper.getMainLooper());
        }
        try {
            disablePending = true;
            disableHandler.postDelayed(VpnReconnectController.this::onDisableTimer, 35000L);
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    /**
     * Restarting the timer on each call means only the last of several quick network events
     * reaches applyNetworkState.
     */
    private void scheduleEnable() {
        cancelEnable();
        if (enableHandler == null) {
            enableHandler = new Handler(Looper.getMainLooper());
        }
        try {
            enablePending = true;
            enableHandler.postDelayed(VpnReconnectController.this::onEnableTimer, 1500L);
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    private void onEnableTimer() {
        enablePending = false;
        applyNetworkState();
    }

    /**
     * Enables only if the VPN is still inactive, the network is untrusted and the listener reports
     * setup complete; otherwise it does nothing and schedules no further retry.
     */
    private void onRetryTimer() {
        retryPending = false;
        if (!isActiveStatus() && !isCurrentNetworkTrusted() && listener.isConfigurationSetupCompleted()) {
            enableVpn();
        }
    }

    private void onDisableTimer() {
        disablePending = false;
        handleDisableTimeout();
    }

    /**
     * removeCallbacksAndMessages(null) clears everything on the Handler, which here is only this
     * timer because each Handler posts a single kind of callback.
     */
    private void cancelEnable() {
        if (enableHandler != null && enablePending) {
            enablePending = false;
            enableHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelDisable() {
        if (disableHandler != null && disablePending) {
            disablePending = false;
            disableHandler.removeCallbacksAndMessages(null);
        }
    }

    private void cancelRetry() {
        if (retryHandler != null && retryPending) {
            retryPending = false;
            retryHandler.removeCallbacksAndMessages(null);
        }
    }

    private void setStatus(int status) {
        this.status = status;
    }

    /**
     * Runs after 35 s still in status 2. With a network (or a still-unknown state) it re-applies
     * the network state, then disables and re-enables on this thread; with no network it hands the
     * disable to the listener on a new thread. Any other status does nothing.
     */
    private void handleDisableTimeout() {
        if (status == 2 && isConnected()) {
            applyNetworkState();
            disableVpnNow();
            enableVpn();
        } else if (status == 2 && connectionState == ConnectionState.DISCONNECTED) {
            startDisableWaitThread();
        }
    }

    private void disableVpnNow() {
        listener.disableVPN();
    }

    /**
     * Keeps listener.disableVPN off the calling thread, which for timer paths is the main looper.
     */
    private void startDisableThread() {
        new Thread(this::disableVpnNow, "DisablerThread").start();
    }

    private void startDisableWaitThread() {
        new Thread(this::runDisableWait, "DisablerWaitThread").start();
    }

    /**
     * A failure from enableVPN is only printed; nothing retries it here.
     */
    private void enableVpn() {
        try {
            listener.enableVPN();
        } catch (KSException e) {
            e.printStackTrace();
        }
    }

    private VPNUReconnectMode loadReconnectMode() {
        int value = KSPreferencesManager.getInstance().getIntPreference("VPNU_LAST_RECONNECT_MODE");
        return VPNUReconnectMode.fromInt(value);
    }

    /**
     * Copies the stored set into a new list; a missing set gives an empty list, not null.
     */
    private ArrayList<String> loadTrustedNetworks() {
        ArrayList<String> res = new ArrayList<>();
        Set<String> networks = KSPreferencesManager.getInstance().getStringSetPreferenceMultiProcess("TRUSTED_NETWORKS_KEY");
        if (networks != null) {
            res.addAll(networks);
        }
        return res;
    }

    /**
     * With no connected active network it records DISCONNECTED and either disables (mode OFF) or
     * tells the listener the device is disconnected. Otherwise it classifies the network, works
     * out vpnUnwanted for the mode and acts. E.g. mode WIFI_UNPROTECTED, moving from open Wi-Fi to
     * mobile with an active status and no trust settings: the state changes, vpnUnwanted is true,
     * so the disable-wait thread starts and the method returns without notifying the listener.
     */
    private void applyNetworkState() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            ConnectionState oldConnectionState = connectionState;
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI: {
                    connectionState = isCurrentWifiSecured() ?
                            ConnectionState.CONNECTED_WIFI_PROTECTED :
                            ConnectionState.CONNECTED_WIFI_UNPROTECTED;
                    break;
                }
                case ConnectivityManager.TYPE_MOBILE: {
                    connectionState = ConnectionState.CONNECTED_MOBILE;
                    break;
                }
                default:
                    // any other network type is treated as unprotected wifi
                    connectionState = ConnectionState.CONNECTED_WIFI_UNPROTECTED;
                    break;
            }
            boolean currentNetworkTrusted = isCurrentNetworkTrusted();

            // true when the reconnect mode does not want the VPN on the current network
            boolean vpnUnwanted = false;


            // OFF is unwanted only after a known non-disconnected state; WIFI on mobile;
            // WIFI_UNPROTECTED on protected Wi-Fi or mobile; MOBILE on anything but mobile; ALWAYS
            // never.
            switch (reconnectMode) {
                case OFF:
                    if (oldConnectionState != ConnectionState.DISCONNECTED) {
                        vpnUnwanted = true;
                    }
                    break;
                case WIFI:
                    if (connectionState == ConnectionState.CONNECTED_MOBILE) {
                        vpnUnwanted = true;
                    }
                    break;
                case WIFI_UNPROTECTED:
                    if (connectionState == ConnectionState.CONNECTED_WIFI_PROTECTED ||
                            connectionState == ConnectionState.CONNECTED_MOBILE) {
                        vpnUnwanted = true;
                    }
                    break;
                case MOBILE:
                    if (connectionState != ConnectionState.CONNECTED_MOBILE) {
                        vpnUnwanted = true;
                    }
                    break;
                case ALWAYS:
                    break;
            }

            boolean trustedNetworksSet = hasTrustedNetworks();
            // With any trust setting present the trust checks run on every apply, even when
            // nothing changed; without them a state change or forceReconnect is required.
            if ((oldConnectionState != connectionState || forceReconnect ) || trustedNetworksSet) {
                if (forceReconnect) forceReconnect = false;

                if (!trustedNetworksSet) {
                    // The initial null state also counts as not DISCONNECTED here, so the first
                    // apply in mode OFF disables and returns, skipping onConnectionStateChanged.
                    if (reconnectMode == VPNUReconnectMode.OFF && oldConnectionState != ConnectionState.DISCONNECTED) {
                        startDisableThread();
                        return;
                    } else {

                        // For OFF this point means the old state was DISCONNECTED; for ALWAYS
                        // vpnUnwanted is always false.
                        boolean allToDisable = reconnectMode == VPNUReconnectMode.OFF || reconnectMode == VPNUReconnectMode.ALWAYS;
                        if (!allToDisable && vpnUnwanted && isActiveStatus()) {
                            startDisableWaitThread();
                            return;
                        } else if (status == 11 && !vpnUnwanted) {
                            enableVpn();
                        }
                    }
                } else {
                    // The two checks use opposite isActiveStatus results, so at most one of
                    // them fires.
                    if (currentNetworkTrusted && isActiveStatus()) {// we should disable VPN
                        startDisableThread();
                    }
                    if (!isActiveStatus() && !currentNetworkTrusted) {// we should enable VPN
                        scheduleRetry();
                    }
                }
            }

            // Reached by every connected apply except the two early returns above.
            listener.onConnectionStateChanged(false);

        } else {
            // Mode OFF disables on a new thread without notifying the listener; the other modes
            // report the disconnect.
            connectionState = ConnectionState.DISCONNECTED;
            if (reconnectMode == VPNUReconnectMode.OFF) {
                startDisableThread();
            } else {
                listener.onConnectionStateChanged(true);
            }
        }
    }

    private void runDisableWait() {
        listener.onDisableRequested();
    }

    private boolean isCellularTrusted() {
        return KSPreferencesManager.getInstance().getBooleanPreference("TRUSTED_NETWORKS_CELLULAR_TRUSTED");
    }

    /**
     * On mobile the cached cellular flag decides; otherwise the current SSID must be in the list.
     * Without trust settings this is false, so every network counts as untrusted.
     */
    private boolean isCurrentNetworkTrusted() {
        if (hasTrustedNetworks()) {
            if (connectionState == ConnectionState.CONNECTED_MOBILE) {
                return trustedCellular;
            }
            String ssid = getCurrentSsid();
            if (trustedNetworks != null && ssid != null) {
                return trustedNetworks.contains(ssid);
            }
        }
        return false;
    }

    private boolean hasTrustedNetworks() {
        // Reads the cellular flag from preferences on each call, while isCurrentNetworkTrusted
        // uses the copy cached at the last load.
        return (trustedNetworks != null && trustedNetworks.size() > 0) || isCellularTrusted();
    }

    /**
     * Codes 0, 1 and 11 count as inactive; every other code, including 2, counts as active.
     */
    private boolean isActiveStatus() {
        return status != 0 &&
                status != 1 &&
                status != 11;
    }

    /**
     * Matches saved configurations against the SSID exactly as getConnectionInfo returns it; no
     * list or no match counts as unsecured.
     */
    private boolean isCurrentWifiSecured() {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        List<WifiConfiguration> confs = wifiManager.getConfiguredNetworks();
        WifiConfiguration current = null;
        if (confs != null) {
            for (WifiConfiguration conf : confs) {
                if (conf != null && conf.SSID != null && conf.SSID.equals(ssid)) {
                    current = conf;
                    break;
                }
            }
        }
        if (current == null) {
            return false;
        } else {
            if (current.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ||
                    current.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                    current.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X) ||
                    current.wepKeys[0] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * onConnectionStateChanged gets true only when no network is up and the mode is not OFF, false
     * after a connected apply; onDisableRequested is called on a new thread.
     */
    public interface VpnControllerListener {
        void enableVPN() throws KSException;
        void disableVPN();
        boolean isConfigurationSetupCompleted();
        void onConnectionStateChanged(boolean isDisconnected);

        void onDisableRequested();
    }
}
