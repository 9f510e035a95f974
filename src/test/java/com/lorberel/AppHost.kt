package com.lorberel

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.startAccountServiceStandIn
import com.dordezo.androidkeepsolidcommon.internal.managers.vpn.VPNUConfiguratorImpl
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers.VpnReconnectController
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.controllers.VpnServiceConnection
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2.IkeV2Controller
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnManager
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService
import com.lorberel.sdk.VPNUAsyncFacade
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService
import standin.accountservice.AccountServiceStandIn

/**
 * What a device does beside the app, done for Robolectric, which hosts it: a fresh process (the
 * singletons Robolectric's sandbox keeps between runs are dropped and LorbeRel's SDK set-up is run
 * again), the account service stand-in with the SDK's base URL pointed at it, and the VPN service
 * created and bound as the system would, the package signed. The VPN permission counts as granted.
 */
object AppHost {
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var service: VPNUService

    fun start(): AccountServiceStandIn {
        for ((type, field) in listOf(VpnServiceConnection::class.java to "instance", IkeV2Controller::class.java to "instance",
                OpenVpnManager::class.java to "instance", VpnReconnectController::class.java to "instance",
                VpnReconnectController::class.java to "connectionState", VPNUConfiguratorImpl::class.java to "instance",
                VPNUAsyncFacade::class.java to "mInstance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        VPNUFacade.getInstance().prepare(app, "YOUR_APP_ID", "YOUR_APP_SECRET", "2.0.8")
        KSFacade.getInstance().requestTransport.clearAuthData()
        val accounts = startAccountServiceStandIn()
        service = Robolectric.buildService(VPNUService::class.java).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VPNUService::class.java),
            service.onBind(Intent(app, VPNUService::class.java)))
        ShadowVpnService.setPrepareResult(null)
        // An installed app is signed: this one with a throw-away certificate of the host's
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("3082" + "00".repeat(16)))
        return accounts
    }

    fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Creates, starts and resumes the activity an intent started, as the system would. */
    fun <T : Activity> open(type: Class<T>, intent: Intent?): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** The activity that [from] started last, opened. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        idleUntil("${type.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("${intent.component} started instead of ${type.name}", intent.component?.className == type.name)
        return open(type, intent).get()
    }
}
