/*
 * Connects the VPN to a chosen server on the facade's worker thread and reports two stages to a
 * VpnConnectionListener. It first applies the excluded-app list saved in preferences to split
 * tunneling, then prepares the configurator, sets it up with the server and protocol config, and
 * starts the VPN. onSetupCompleted fires between setup and start, onConnected fires after startVpn
 * returns, and a KSException from any step skips the remaining steps.
 */
package com.lorberel.sdk

import android.util.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.lorberel.ui.utils.PreferencesManager

class StartVpnAsyncRunnable(
    private val server: VPNUServer?,
    private val protoConfig: VPNUProtoConfig?,
    private val loaderListener: VPNUAsyncFacade.VpnConnectionListener?
) : Runnable {

    override fun run() {
        val vpnuConfigurator = VPNUFacade.getInstance().vpnuConfigurator

        try {
            val disAllowedAppList =
                PreferencesManager.getInstance()!!.disAllowedAppList
            // The saved list is copied into an ArrayList for setExcludedAppsList. When it is
            // empty, the split tunneling settings are left as they were rather than switched off.
            val excludedList = ArrayList(disAllowedAppList)

            if (!excludedList.isEmpty()) {
                VPNUFacade.getInstance()
                    .networkPrefsManager.isSplitTunnelingEnabled = true
                VPNUFacade.getInstance().networkPrefsManager.setExcludedAppsList(excludedList)
            }
            vpnuConfigurator.prepare()
            vpnuConfigurator.setup(server!!, protoConfig)
            loaderListener?.onSetupCompleted()
            vpnuConfigurator.startVpn()
            loaderListener?.onConnected()
        } catch (ksException: KSException) {
            Log.v(
                "VPNUAsyncFacade",
                "Start Vpn failed with error code: " + ksException.response.responseCode + ", and error msg " + ksException.response.responseMessage
            )
            ksException.printStackTrace()
            loaderListener?.onException(ksException)
        }
    }
}
