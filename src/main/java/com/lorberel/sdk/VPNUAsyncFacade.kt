package com.lorberel.sdk

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.lorberel.ui.utils.PreferencesManager

class VPNUAsyncFacade private constructor() {

    var userInfo: KSAccountUserInfo? = null
    var accountStatus: KSAccountStatus? = null
    var isAuthorized: Boolean = false

    private var strlogin: String? = null
    private var strpassword: String? = null // password

    val serverList = ArrayList<Any>()

    fun setCredentials(strlogin: String, strpassword: String) {
        this.strlogin = strlogin
        this.strpassword = strpassword
        PreferencesManager.getInstance()
            ?.savePreference("LOGIN_PREF", strlogin)
        PreferencesManager.getInstance()
            ?.savePreference("PASSWORD_PREF", strpassword)
    }

    interface AsyncOperationListener<in T> {
        fun onCompleted(result: T)
        fun onException(exception: KSException)
    }

    interface VpnConnectionListener {
        fun onSetupCompleted()
        fun onConnected()
        fun onException(exception: KSException)
    }

    companion object {

        private var mInstance: VPNUAsyncFacade? = null

        @get:Synchronized
        val instance: VPNUAsyncFacade
            get() {
                if (null == mInstance) {
                    mInstance = VPNUAsyncFacade()
                }

                return mInstance as VPNUAsyncFacade
            }
    }
}
