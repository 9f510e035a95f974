/*
 * Fetches the account status from the SDK account manager on the worker thread, caches it in the
 * facade's accountStatus, and reports that cached value to the listener. On a KSException the
 * cached status keeps its previous value, the failure is logged with its response code and
 * message, and the listener gets onException.
 */
package com.lorberel.sdk

import android.util.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade

class LoadAccountStatusRunnable(
    private val facade: VPNUAsyncFacade,
    private val loaderListener: VPNUAsyncFacade.AsyncOperationListener<KSAccountStatus?>?
) : Runnable {

    override fun run() {
        val accountManager = VPNUFacade.getInstance().accountManager
        try {
            facade.accountStatus = accountManager.status
            loaderListener?.onCompleted(facade.accountStatus)
        } catch (ksException: KSException) {
            Log.v(
                "VPNUAsyncFacade",
                "Account status loading failed with error code: " + ksException.response.responseCode + ", and error msg " + ksException.response.responseMessage
            )
            ksException.printStackTrace()
            loaderListener?.onException(ksException)
        }

    }
}
