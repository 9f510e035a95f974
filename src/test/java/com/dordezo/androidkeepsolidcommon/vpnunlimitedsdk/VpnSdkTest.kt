/*
 * Drives the VPN SDK through VPNUAsyncFacade the way the app does, with AppHost providing a fresh
 * process, the account service and a bound VPNUService for every test. VPN status codes from the
 * configurator's listener and response codes from every onException go into two lists. Because the
 * facade answers asynchronously, tests wait on those lists with AppHost.idleUntil. The helpers
 * build on one another: loadServers fills facade.serverList, startVpn takes its first server by
 * default, connect waits for status 7 after 2, and stopVpn waits for status 1. Tests then assert
 * exact status and error sequences for connecting, refusals, offline reuse of a configuration,
 * network loss and the notification action.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.VpnService
import android.os.Build
import android.os.Looper
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.dialogs.KSDefaultDialogActivity
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn.OpenVpnManager
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.service.VPNUService
import com.lorberel.AppHost
import com.lorberel.sdk.VPNUAsyncFacade
import com.lorberel.ui.utils.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import standin.accountservice.AccountServiceStandIn
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The VPN SDK as the app drives it: VPNUAsyncFacade's calls, the account service stand-in, and a
 * VPNUService built by Robolectric (the host's part) whose binder the SDK binds to.
 */
@RunWith(RobolectricTestRunner::class)
class VpnSdkTest {

    private lateinit var accounts: AccountServiceStandIn
    private lateinit var service: VPNUService
    private val app get() = RuntimeEnvironment.getApplication()
    private val facade get() = VPNUAsyncFacade.getInstance()
    /**
     * JUnit builds a new test object for each test, so both lists start empty. Copy-on-write lists
     * let the polling test read them while callbacks append, whichever thread the callbacks run
     * on.
     */
    private val statuses = CopyOnWriteArrayList<Int>()
    private val errors = CopyOnWriteArrayList<Int>()

    @Before
    fun setUp() {
        // A fresh process with the host's part done: stand-in, bound VPN service, permission granted
        accounts = AppHost.start()
        service = AppHost.service
        // Tests begin behind the time-left check: a signed-in account that a test's own call paid for
        VPNUFacade.getInstance().authorizer.registerWithLogin("paid@example.com", "secret", true)
        accounts.addPaidTime("paid@example.com", 3600)
        // Added after the reset, so statuses holds only this test's transitions.
        VPNUFacade.getInstance().vpnuConfigurator.addOnStatusChangedListener(object : VpnStatusChangedListener {
            override fun onStatusChanged(status: VpnStatus) {
                statuses.add(status.statusCode)
            }
        })
    }

    @After
    fun tearDown() = accounts.stop()

    private fun loadServers(): List<Any> {
        var done = false
        facade.loadInitialData(object : VPNUAsyncFacade.AsyncOperationListener<KSAccountStatus?> {
            override fun onCompleted(result: KSAccountStatus?) { done = true }
            override fun onException(exception: KSException) { errors.add(exception.response.responseCode) }
        })
        // The wait also ends on an error, and its code stays in errors for the test to assert. The
        // returned serverList mixes header strings with VPNUServer entries.
        AppHost.idleUntil("servers") { done || errors.isNotEmpty() }
        return facade.serverList
    }

    /**
     * By default a fresh server list is loaded and its first VPNUServer used with ikev2; passing a
     * server skips the load.
     */
    private fun startVpn(server: VPNUServer = loadServers().first { it is VPNUServer } as VPNUServer, proto: String = "ikev2") {
        facade.startVpnAsync(server, VPNUProtoConfig(proto), object : VPNUAsyncFacade.VpnConnectionListener {
            override fun onSetupCompleted() {}
            override fun onConnected() {}
            override fun onException(exception: KSException) { errors.add(exception.response.responseCode) }
        })
    }

    private fun connect() {
        startVpn()
        AppHost.idleUntil("connected") { statuses.contains(7) }
        // The exact check of 2 then 7 holds only when connect runs before anything else has
        // changed statuses in the test.
        assertEquals(listOf(2, 7), statuses.toList())
    }

    @Test
    fun serversAreListedUnderTheirHeaders() {
        // The list starts with the "Best For Streaming" header, then holds only streaming servers
        // up to "Other Server", then at least one server that is not streaming; other > 1 requires
        // at least one streaming server.
        val list = loadServers()
        assertEquals(emptyList<Int>(), errors)
        assertEquals("Best For Streaming", list[0])
        val other = list.indexOf("Other Server")
        assertTrue(other > 1 && list.subList(1, other).all { (it as VPNUServer).isStreaming })
        assertTrue(list.size > other + 1 && list.subList(other + 1, list.size).none { (it as VPNUServer).isStreaming })
    }

    private fun stopVpn() {
        var stopped = false
        facade.stopVpnAsync(object : VPNUAsyncFacade.AsyncOperationListener<Boolean> {
            override fun onCompleted(result: Boolean) { stopped = result }
            override fun onException(exception: KSException) { errors.add(exception.response.responseCode) }
        })
        // A true result alone does not end the wait; the last status must also be 1, so a
        // following start begins from the disconnected state.
        AppHost.idleUntil("disconnected") { stopped && statuses.last() == 1 }
    }

    @Test
    fun registersAndSignsInThroughTheFacade() {
        val users = CopyOnWriteArrayList<String?>()
        val listener = object : VPNUAsyncFacade.AsyncOperationListener<KSAccountUserInfo?> {
            override fun onCompleted(result: KSAccountUserInfo?) { users.add(result?.userName) }
            override fun onException(exception: KSException) { errors.add(exception.response.responseCode) }
        }
        facade.register("eve@example.com", "secret", listener)
        AppHost.idleUntil("registered") { users.isNotEmpty() }
        // register also stores the login under LOGIN_PREF in the app's preferences. The wrong
        // password then produces exactly one error, 302.
        assertEquals("eve@example.com", PreferencesManager.getInstance()!!.getPreference("LOGIN_PREF", ""))
        facade.authorize("eve@example.com", "wrong", listener)
        AppHost.idleUntil("refused") { errors.isNotEmpty() }
        assertEquals(listOf(302), errors.toList())
    }

    @Test
    fun anAccountWithNoTimeLeftGetsNoConfiguration() {
        // Signing in a new account with no paid time replaces the paid one, so the configuration
        // request is refused with 344 and status 7 never appears.
        VPNUFacade.getInstance().authorizer.registerWithLogin("new@example.com", "secret", true)
        startVpn()
        AppHost.idleUntil("the refusal") { errors.isNotEmpty() }
        assertEquals(listOf(344), errors.toList())
        assertTrue(statuses.none { it == 7 })
    }

    @Test
    fun connectsThenDisconnects() {
        connect()
        // The configurator keeps the protocol string of the last configuration it applied.
        assertEquals("ikev2", VPNUFacade.getInstance().vpnuConfigurator.lastConfiguredProtoConfig.protoString)
        stopVpn()
        assertEquals(listOf(2, 7, 1), statuses.toList())
    }

    @Test
    fun withoutTheServiceOnlyTheLastFetchedConfigurationConnects() {
        connect()
        stopVpn()
        // With the account service unavailable, statuses are cleared so the wait sees only the new
        // attempt. The first server, which connect already used, connects again.
        accounts.setAvailable(false)
        statuses.clear()
        startVpn(facade.serverList.first { it is VPNUServer } as VPNUServer)
        AppHost.idleUntil("connected again") { statuses.contains(7) }

        // The last server in the list is not the one connect used, and with the service
        // unavailable its connection fails with 505.
        startVpn(facade.serverList.last() as VPNUServer)
        AppHost.idleUntil("the failure") { errors.isNotEmpty() }
        assertEquals(listOf(505), errors.toList())
    }

    @Test
    fun withALogDirectoryTheFetchedConfigurationConnectsOfflineAgain() {
        // Same offline case, but with a log directory set before the first connection.
        VPNUFacade.getInstance().vpnuConfigurator.setLogDirectory(app.filesDir.path)
        connect()
        stopVpn()
        accounts.setAvailable(false)
        // Two rounds show that a fetched configuration survives a full stop and a second offline
        // start; each round clears statuses, expects no errors and stops the VPN before the next.
        repeat(2) {
            statuses.clear()
            startVpn(facade.serverList.first { it is VPNUServer } as VPNUServer)
            AppHost.idleUntil("connected offline") { statuses.contains(7) || errors.isNotEmpty() }
            assertEquals(emptyList<Int>(), errors)
            stopVpn()
        }
    }

    @Test
    fun serversEqualByRegionAndNameAndOptimalOnesHashAlike() {
        // Servers are built from a name and a region only. Two "Optimal" servers in different
        // regions make a single hash set entry, while different names in the same region are
        // unequal.
        val server = { name: String, region: String -> VPNUServer(null, name, "", region, false) }
        assertEquals(1, hashSetOf(server("Optimal", "us"), server("Optimal", "de")).size)
        assertNotEquals(server("Aa", "us"), server("BB", "us"))
    }

    @Test
    fun openVpnTakesWiseTlsAndFailsWith4001WithoutItsExecutableBeforeP() {
        assertTrue(OpenVpnManager.getInstance().isSupportedProtocol(VPNUProtoConfig.ProtocolType.WISE_TLS))
        // SDK_INT is set to O_MR1, before P, with armeabi-v7a as the only ABI; openvpn-plain then
        // fails with 4001, while WISE_TLS still counts as a supported protocol.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        ShadowBuild.setSupportedAbis(arrayOf("armeabi-v7a"))
        startVpn(proto = "openvpn-plain")
        AppHost.idleUntil("the failure") { errors.isNotEmpty() }
        assertEquals(listOf(4001), errors.toList())
    }

    @Test
    fun aRefusedVpnPermissionGives4002() {
        // A non-null prepare intent means the VPN permission is not yet granted, so starting the
        // VPN opens KSDefaultDialogActivity.
        ShadowVpnService.setPrepareResult(Intent())
        startVpn()
        AppHost.idleUntil("the permission dialog") { shadowOf(app).peekNextStartedActivity() != null }
        val dialog = Robolectric.buildActivity(KSDefaultDialogActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val consent = shadowOf(dialog).nextStartedActivityForResult
        // Returning RESULT_CANCELED to the dialog's consent request refuses the permission, which
        // gives 4002 and no connection.
        shadowOf(dialog).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        AppHost.idleUntil("the refusal") { errors.isNotEmpty() }
        assertEquals(listOf(4002), errors.toList())
        assertTrue(statuses.none { it == 7 })
    }

    @Test
    fun excludedAppsReachTheTunnelBuilder() {
        // The builder checks each package with the system's package service, which Robolectric lacks
        val packages = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPackageManager::class.java)) { _, m, _ ->
            if (m.name == "getApplicationInfo") ApplicationInfo() else null
        } as IPackageManager
        // The proxy answers getApplicationInfo with an empty ApplicationInfo and every other call
        // with null. Registered as the "package" service, it lets each excluded package pass the
        // builder's check.
        ShadowServiceManager.addBinderService("package", IPackageManager::class.java, packages)
        val prefs = VPNUFacade.getInstance().networkPrefsManager
        prefs.setExcludedAppsList(listOf("com.example.mail"))
        // Excluded apps reach the builder only once split tunneling is on: before that
        // disallowedApplications is null, after it holds the listed package.
        assertEquals(null, disallowed(service.vpnBuilder))
        prefs.setSplitTunnelingEnabled(true)
        assertEquals(listOf("com.example.mail"), disallowed(service.vpnBuilder))
    }

    /**
     * Reads the private mConfig of VpnService.Builder by reflection, then its public
     * disallowedApplications field.
     */
    private fun disallowed(builder: VpnService.Builder): Any? {
        val config = VpnService.Builder::class.java.getDeclaredField("mConfig").apply { isAccessible = true }.get(builder)
        return config.javaClass.getField("disallowedApplications").get(config)
    }

    @Test
    fun aLostNetworkWaitsWith11AndReconnectsWhenItReturns() {
        connect()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Losing the network means clearing the active network and calling onLost on each
        // registered callback. idleFor moves the main looper's clock two seconds so delayed tasks
        // run, and the wait continues until status 11.
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        AppHost.idleUntil("waiting for network") { statuses.last() == 11 }

        // A connected mobile network and onAvailable bring 2 then 7 again, which gives the full
        // sequence 2, 7, 11, 2, 7.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        AppHost.idleUntil("reconnected") { statuses.last() == 7 }
        assertEquals(listOf(2, 7, 11, 2, 7), statuses.toList())
    }

    @Test
    fun theNotificationToggleDisconnects() {
        connect()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification 3000 carries a "Disconnect" action; sending its PendingIntent ends at
        // status 1 with the service's VPN turned off.
        val toggle = shadowOf(manager).getNotification(3000).actions.first { it.title == "Disconnect" }
        toggle.actionIntent.send()
        AppHost.idleUntil("disconnected") { statuses.last() == 1 }
        assertTrue(!service.isVpnEnabled)
    }
}
