/*
 * Registers an account from a login alone through registerWithTemporaryLogin, passing null as its
 * second argument, and records the result on the shared facade from the worker thread. The
 * caller's login is saved with an empty password, so the stored credentials hold no password on
 * this path. A KSException is logged and forwarded to the listener, and the facade state stays
 * unchanged.
 */
package com.lorberel.sdk

import android.util.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade

class RegisterWithTemporaryLoginRunnable(
    private val facade: VPNUAsyncFacade,
    private val strlogin: String,
    private val loaderListener: VPNUAsyncFacade.AsyncOperationListener<KSAccountUserInfo?>?
) : Runnable {
    override fun run() {
        val authorizer = VPNUFacade.getInstance().authorizer
        try {
            facade.userInfo = authorizer.registerWithTemporaryLogin(strlogin, null)
            facade.setCredentials(strlogin, "")
            facade.isAuthorized = true
            loaderListener?.onCompleted(facade.userInfo)
        } catch (ksException: KSException) {
            Log.v(
                "VPNUAsyncFacade",
                String.format(
                    "Registration failed with error code: %s, and error msg %s",
                    ksException.response.responseCode,
                    ksException.response.responseMessage
                )
            )
            ksException.printStackTrace()
            loaderListener?.onException(ksException)
        }

    }
}
