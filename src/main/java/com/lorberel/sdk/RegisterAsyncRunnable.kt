/*
 * Creates an account with a login and password on the worker thread. Once registerWithLogin
 * returns, it stores the user info, saves the credentials and marks the facade authorized, in that
 * order, before notifying the listener. A KSException is logged with its code and message and sent
 * to onException, and the facade fields then keep their earlier values.
 */
package com.lorberel.sdk

import android.util.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade

class RegisterAsyncRunnable(
    private val facade: VPNUAsyncFacade,
    private val strlogin: String,
    private val strpassword: String,
    private val loaderListener: VPNUAsyncFacade.AsyncOperationListener<KSAccountUserInfo?>?
) : Runnable {

    override fun run() {
        val authorizer = VPNUFacade.getInstance().authorizer
        try {
            facade.userInfo = authorizer.registerWithLogin(strlogin, strpassword, true)
            facade.setCredentials(strlogin, strpassword)
            facade.isAuthorized = true
            loaderListener?.onCompleted(facade.userInfo)
        } catch (ksException: KSException) {
            Log.v(
                "VPNUAsyncFacade",
                "Registration failed with error code: " + ksException.response.responseCode + ", and error msg " + ksException.response.responseMessage
            )
            ksException.printStackTrace()
            loaderListener?.onException(ksException)
        }

    }
}
