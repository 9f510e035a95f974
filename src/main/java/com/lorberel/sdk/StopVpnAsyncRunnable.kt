/*
 * Stops the VPN through the SDK configurator on the worker thread and reports true to the listener
 * once stopVpn returns. It changes no facade state. On a KSException the failure is logged and
 * passed to onException, so the listener never receives false.
 */
package com.lorberel.sdk

import android.util.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade

class StopVpnAsyncRunnable(private val loaderListener: VPNUAsyncFacade.AsyncOperationListener<Boolean>?) :
    Runnable {

    override fun run() {
        val vpnuConfigurator = VPNUFacade.getInstance().vpnuConfigurator
        try {
            vpnuConfigurator.stopVpn()
            loaderListener?.onCompleted(true)
        } catch (ksException: KSException) {
            Log.v(
                "VPNUAsyncFacade",
                String.format(
                    "Stop Vpn failed with error code: %s, and error msg %s",
                    ksException.response.responseCode,
                    ksException.response.responseMessage
                )
            )
            ksException.printStackTrace()
            loaderListener?.onException(ksException)
        }
    }

}
