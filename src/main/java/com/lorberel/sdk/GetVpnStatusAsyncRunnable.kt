/*
 * Reads the current VPN status from the SDK configurator on the facade's worker thread and hands
 * it to the listener. It reads and writes no facade state. A KSException is logged with its
 * response code and message and forwarded through onException, so the listener gets either the
 * status or that exception.
 */
package com.lorberel.sdk

import android.util.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus

class GetVpnStatusAsyncRunnable(private val loaderListener: VPNUAsyncFacade.AsyncOperationListener<VpnStatus>?) :
    Runnable {

    override fun run() {
        val vpnuConfigurator = VPNUFacade.getInstance().vpnuConfigurator
        try {
            val vpnStatus: VpnStatus = vpnuConfigurator.vpnStatus
            loaderListener?.onCompleted(vpnStatus)
        } catch (ksException: KSException) {
            Log.v(
                "VPNUAsyncFacade",
                String.format(
                    "Getting Vpn status failed with error code: %s, and error msg %s",
                    ksException.response.responseCode,
                    ksException.response.responseMessage
                )
            )
            ksException.printStackTrace()
            loaderListener?.onException(ksException)
        }

    }

}
