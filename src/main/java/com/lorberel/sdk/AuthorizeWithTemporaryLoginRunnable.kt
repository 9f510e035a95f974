/*
 * Signs in by email alone through the temporary-login call and stores the result on the shared
 * facade from its worker thread. Unlike the password sign-in, it sets isAuthorized before saving
 * credentials. It saves the account's own user name with an empty password, not the email that was
 * passed in, and forwards a KSException to the listener after logging it.
 */
package com.lorberel.sdk

import android.util.Log
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade

class AuthorizeWithTemporaryLoginRunnable(
    private val facade: VPNUAsyncFacade,
    private val email: String,
    private val loaderListener: VPNUAsyncFacade.AsyncOperationListener<KSAccountUserInfo?>?
) : Runnable {

    override fun run() {
        val authorizer = VPNUFacade.getInstance().authorizer
        try {
            facade.userInfo = authorizer.authorizeWithTemporaryLogin(email)
            facade.isAuthorized = true
            // This stores the user name reported in userInfo, so strlogin and LOGIN_PREF hold that
            // name rather than the email argument.
            facade.setCredentials(facade.userInfo!!.userName!!, "")
            loaderListener?.onCompleted(facade.userInfo);
        } catch (ksException: KSException) {
            Log.v(
                "VPNUAsyncFacade",
                String.format(
                    "Authorization failed with error code: %s, and error msg %s",
                    ksException.response.responseCode,
                    ksException.response.responseMessage
                )
            )
            ksException.printStackTrace()
            loaderListener?.onException(ksException)
        }
    }
}
