/*
 * Drives Home under Robolectric the way the app starts it: each test gets a fresh account service
 * from AppHost.start, opens Splash, follows it to Home and waits for the server list before
 * tapping anything. home() always spends the first connect tap and dismisses the dialog it brings
 * up, so each test's own taps begin from a disconnected Home. pick() hands a child screen's result
 * back to Home through receiveResult, which Robolectric needs to deliver a result. Tests run in
 * name order, and the VPN SDK objects reached through getInstance are shared by all of them.
 */
package com.lorberel

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorberel.sdk.VPNUAsyncFacade
import com.lorberel.ui.activities.AboutSubscriptionActivity
import com.lorberel.ui.activities.AppUsingVPNActivity
import com.lorberel.ui.activities.HomeActivity
import com.lorberel.ui.activities.PrivacyPolicyActivity
import com.lorberel.ui.activities.SelectProtocolActivity
import com.lorberel.ui.activities.SelectServerActivity
import com.lorberel.ui.activities.SplashActivity
import com.lorberel.ui.activities.tutorial.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.accountservice.AccountServiceStandIn
import java.time.Duration

/** Home's VPN jobs, from the start (Splash, then Home) with the account service stand-in. */
// The connecting test first, in a process of its own (surefire), before other tests' SDK work
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class HomeTest {
    /**
     * Reassigned by each setUp; home() credits paid time through it.
     */
    private lateinit var accounts: AccountServiceStandIn
    /**
     * Read again from the facade on every use. Tests read the last configured server and protocol
     * from it, and reflection reads its listener list.
     */
    private val configurator get() = VPNUFacade.getInstance().vpnuConfigurator

    // Each test gets its own stand-in, left running: Home's work can outlive the test that began it
    @Before
    fun setUp() {
        accounts = AppHost.start()
    }

    /** Splash then Home, signed in as a paid account when [paid]; the first connect tap (rating only) done. */
    private fun home(paid: Boolean): HomeActivity {
        if (paid) {
            // Registration and paid time both happen before Splash opens, so Home starts already
            // signed in with time to spend.
            VPNUFacade.getInstance().authorizer.registerWithLogin("paid@example.com", "secret", true)
            accounts.addPaidTime("paid@example.com", 3600)
        }
        // Splash opens with no intent; AppHost.next takes the activity Splash started and returns
        // it as a HomeActivity.
        val home = AppHost.next(AppHost.open(SplashActivity::class.java, null).get(), HomeActivity::class.java)
        // The list fills asynchronously, and later steps pick rows by position and compare
        // servers, so they need it filled.
        AppHost.idleUntil("the servers") { home.serverList.isNotEmpty() }
        tap(home, R.id.btnHomeConnect)
        // The safe call leaves nothing to dismiss when no dialog was shown.
        ShadowDialog.getLatestDialog()?.dismiss()
        return home
    }

    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
    private fun status(home: HomeActivity) = home.findViewById<TextView>(R.id.tvConnectStatus).text.toString()
    /**
     * The label's text serves both as the wait's description and as the status text it waits for.
     */
    private fun waitFor(home: HomeActivity, label: Int) =
        AppHost.idleUntil(home.getString(label)) { status(home) == home.getString(label) }

    /** Opens the screen Home started, picks row [row] there and hands the result back to Home. */
    private fun <T : Activity> pick(home: HomeActivity, type: Class<T>, list: Int, row: Int) {
        // AppHost.next yields the screen Home started, typed as the requested class.
        val screen = AppHost.next(home, type)
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the !!
        // fails the test on such a row.
        screen.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // Whatever result code and intent the screen set in its click handler go back to Home as
        // the answer to a request for that screen.
        shadowOf(home).receiveResult(Intent(home, type), shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** A second of frames drawn, as a device's display does, so the drawer's slide runs. */
    private fun frames(home: HomeActivity) = repeat(60) {
        home.window.decorView.draw(Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    @Test
    fun homeListsTheServersUnderTheirHeaders() {
        val home = home(paid = false)
        val list = VPNUAsyncFacade.getInstance().serverList
        // Position 0 holds a header string, not a server.
        assertEquals("Best For Streaming", list[0])
        // An index above 1 means at least one server lies between the two headers.
        assertTrue(list.indexOf("Other Server") > 1)
        // With ["Best For Streaming", s1, s2, "Other Server", ...], indexOf gives 3 and subList(1,
        // 3) checks s1 and s2.
        assertTrue(list.subList(1, list.indexOf("Other Server")).all { (it as VPNUServer).isStreaming })
        // The spent first tap left Home disconnected.
        assertEquals(home.getString(R.string.lbl_home_disconnect), status(home))

        // A Home that is closed stops following the VPN status
        val listeners = configurator.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(configurator) as List<*>
        val following = listeners.size
        AppHost.open(HomeActivity::class.java, null).destroy()
        assertEquals(following, listeners.size)
    }

    @Test
    fun connectWithNoTimeLeftOpensThePurchaseSheet() {
        val home = home(paid = false)
        // A free account has no time left, so this second tap opens the purchase sheet instead of
        // connecting.
        tap(home, R.id.btnHomeConnect)
        assertTrue(ShadowDialog.getLatestDialog() is BottomSheetDialog)
        assertEquals(home.getString(R.string.lbl_home_disconnect), status(home))
    }

    @Test
    fun aChosenServerAndProtocolAreTheOnesConnectedThenATapDisconnects() {
        val home = home(paid = true)
        tap(home, R.id.btnServer)
        val list = VPNUAsyncFacade.getInstance().serverList
        // Takes the first position from 2 on that holds a server rather than a header string and
        // differs from Home's configured server, so picking it forces a change; first throws if no
        // such row exists.
        val row = (2 until list.size).first { list[it] is VPNUServer && list[it] != home.configuredServer }
        pick(home, SelectServerActivity::class.java, R.id.rvCountry, row)
        waitFor(home, R.string.lbl_home_connected)
        // The server in the picked row must be the one the SDK was last configured with.
        assertEquals(VPNUAsyncFacade.getInstance().serverList[row], configurator.lastConfiguredServer)

        // The drawer item tagged "5" is the one that starts the protocol screen picked from below.
        home.onMenuClick(home.findViewById<View>(R.id.drawer_layout).findViewWithTag("5"))
        pick(home, SelectProtocolActivity::class.java, R.id.recyclerView, 1)
        // Row 1 of the protocol list sets "openvpn-plain"; the wait ends once the configurator
        // holds it.
        AppHost.idleUntil("the new protocol") { configurator.lastConfiguredProtoConfig.protoString == "openvpn-plain" }
        waitFor(home, R.string.lbl_home_connected)
        // Tapping while connected disconnects, bringing back the disconnect label.
        tap(home, R.id.btnHomeConnect)
        waitFor(home, R.string.lbl_home_disconnect)
    }

    @Test
    fun drawerItemsOpenTheirScreensAndBackClosesTheDrawerFirst() {
        val home = home(paid = false)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Each tag pairs with the screen it must start. nextStartedActivity removes the start it
        // returns, so each check sees only the start from its own tap.
        for ((tag, screen) in listOf("2" to AppUsingVPNActivity::class.java, "4" to AboutSubscriptionActivity::class.java,
                "6" to PrivacyPolicyActivity::class.java, "7" to TutorialActivity::class.java)) {
            home.onMenuClick(drawer.findViewWithTag(tag))
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // The toolbar's home button, delivered as a menu item, opens the drawer.
        home.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(android.R.id.home))
        // isDrawerOpen turns true only once the slide has run, which takes drawn frames and time.
        frames(home)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Back must close the open drawer and leave Home running.
        home.onBackPressed()
        frames(home)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(home.isFinishing)
    }

    @Test
    fun theRatingPromptShowsOnTheThirdLaunchAndYesOpensTheStore() {
        // Two launches with no Splash raise the launch count, and the dialogs shown so far are
        // counted as a baseline.
        repeat(2) { AppHost.open(HomeActivity::class.java, null) }
        val dialogs = ShadowDialog.getShownDialogs().size
        val third = AppHost.open(HomeActivity::class.java, null).get()
        val prompt = ShadowDialog.getLatestDialog() as Dialog
        // The third launch shows exactly one more dialog, the rating prompt.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
        prompt.findViewById<View>(R.id.btnYes).performClick()
        // Yes starts an activity whose data is the store address for this app's package.
        assertEquals("market://details?id=com.lorberel", shadowOf(third).nextStartedActivity.dataString)
    }
}
