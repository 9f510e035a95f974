/*
 * Holds one process-wide session object that queues SDK work onto a single background thread and
 * keeps the results that the tasks write back. Each public call wraps its arguments in a Runnable
 * task and returns at once. The tasks run one at a time in submission order, fill userInfo,
 * accountStatus, isAuthorized, the credentials and serverList, and call their listener on that
 * worker thread, so view updates from a callback must be posted to the main thread.
 */
package com.lorberel.sdk

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus
import com.lorberel.ui.utils.PreferencesManager
import java.util.concurrent.Executors

class VPNUAsyncFacade private constructor() {

    var userInfo: KSAccountUserInfo? = null
    var accountStatus: KSAccountStatus? = null
    /**
     * Each authorize and register task sets this to true once its SDK call succeeds.
     */
    var isAuthorized: Boolean = false

    var strlogin: String? = null
    var strpassword: String? = null // password

    /**
     * Holds String section headers between server objects and is rebuilt by
     * LoadInitialDataRunnable, so readers must check each element's type.
     */
    val serverList = ArrayList<Any>()

    /**
     * Updates the in-memory fields and, when PreferencesManager returns an instance, persists both
     * values under LOGIN_PREF and PASSWORD_PREF; if it returns null, only memory is updated.
     */
    fun setCredentials(strlogin: String, strpassword: String) {
        this.strlogin = strlogin
        this.strpassword = strpassword
        PreferencesManager.getInstance()
            ?.savePreference("LOGIN_PREF", strlogin)
        PreferencesManager.getInstance()
            ?.savePreference("PASSWORD_PREF", strpassword)
    }

    // One worker runs the SDK calls in order: they block on the service and must not run on the main thread
    private val worker = Executors.newSingleThreadExecutor()

    fun loadInitialData(listener: AsyncOperationListener<KSAccountStatus?>?) =
        worker.execute(LoadInitialDataRunnable(this, listener))

    fun loadAccountStatus(listener: AsyncOperationListener<KSAccountStatus?>?) =
        worker.execute(LoadAccountStatusRunnable(this, listener))

    fun getVpnStatusAsync(listener: AsyncOperationListener<VpnStatus>?) =
        worker.execute(GetVpnStatusAsyncRunnable(listener))

    fun startVpnAsync(server: VPNUServer?, protoConfig: VPNUProtoConfig?, listener: VpnConnectionListener?) =
        worker.execute(StartVpnAsyncRunnable(server, protoConfig, listener))

    fun stopVpnAsync(listener: AsyncOperationListener<Boolean>?) =
        worker.execute(StopVpnAsyncRunnable(listener))

    fun authorize(login: String, password: String, listener: AsyncOperationListener<KSAccountUserInfo?>?) =
        worker.execute(AuthorizeAsyncRunnable(this, login, password, listener))

    fun authorizeWithTemporaryLogin(email: String, listener: AsyncOperationListener<KSAccountUserInfo?>?) =
        worker.execute(AuthorizeWithTemporaryLoginRunnable(this, email, listener))

    fun register(login: String, password: String, listener: AsyncOperationListener<KSAccountUserInfo?>?) =
        worker.execute(RegisterAsyncRunnable(this, login, password, listener))

    fun registerWithTemporaryLogin(login: String, listener: AsyncOperationListener<KSAccountUserInfo?>?) =
        worker.execute(RegisterWithTemporaryLoginRunnable(this, login, listener))

    /**
     * Because T is declared with in, a listener for a supertype such as Any? can be passed where a
     * narrower result type is expected.
     */
    interface AsyncOperationListener<in T> {
        fun onCompleted(result: T)
        fun onException(exception: KSException)
    }

    /**
     * Used only by startVpnAsync: onSetupCompleted comes before onConnected, and onException takes
     * the place of whichever of them has not been called yet.
     */
    interface VpnConnectionListener {
        fun onSetupCompleted()
        fun onConnected()
        fun onException(exception: KSException)
    }

    companion object {

        private var mInstance: VPNUAsyncFacade? = null

        /**
         * Synchronized so that two threads calling at once cannot create two instances, each with
         * its own worker and state.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): VPNUAsyncFacade {
            if (null == mInstance) {
                mInstance = VPNUAsyncFacade()
            }

            return mInstance as VPNUAsyncFacade
        }
    }
}
