/*
 * Opens single screens straight from their classes and checks what they store and show: the apps
 * list keeps switched-off packages out of the VPN builder, the passcode screen needs a code typed
 * twice and then guards Home, the tutorial pages by drag and by button, and the info screens load
 * their address or text. Each test that needs the VPN SDK starts the account service with
 * AppHost.start and stops it at its end; the info test runs without one. Views are driven
 * directly: clicks, setText on the code field and fake drags on the pager.
 */
package com.lorberel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageManager
import android.content.pm.ResolveInfo
import android.net.VpnService
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig
import com.lorberel.sdk.StartVpnAsyncRunnable
import com.lorberel.ui.activities.AboutSubscriptionActivity
import com.lorberel.ui.activities.AppUsingVPNActivity
import com.lorberel.ui.activities.HomeActivity
import com.lorberel.ui.activities.PasscodeActivity
import com.lorberel.ui.activities.PrivacyPolicyActivity
import com.lorberel.ui.activities.SubscriptionActivity
import com.lorberel.ui.activities.tutorial.TutorialActivity
import `in`.aabhasjindal.otptextview.OtpTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/** The apps list, passcode, tutorial and info screens, opened as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app get() = AppHost.app

    @Test
    fun appsSwitchedOffAreStoredAndLeftOutOfTheTunnel() {
        val accounts = AppHost.start()
        // Three launcher entries are added with Mail twice, so the screen must drop the duplicate.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        for ((pkg, label) in listOf("com.example.mail" to "Mail", "com.example.camera" to "Camera", "com.example.mail" to "Mail")) {
            shadowOf(app.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
                nonLocalizedLabel = label
                activityInfo = ActivityInfo().apply {
                    // Each entry needs its package both on the activity and on its application
                    // info.
                    packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg }
                }
            })
        }
        val screen = AppHost.open(AppUsingVPNActivity::class.java, Intent(app, AppUsingVPNActivity::class.java)).get()
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView
        // Each app once, sorted, this app left out
        assertEquals(2, rows.adapter!!.itemCount)
        // Sorted by label, Camera comes before Mail.
        assertEquals("Camera", row(0).findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("2 apps use the VPN", screen.findViewById<TextView>(R.id.tvVpnUsed).text.toString())

        // Row 1 is Mail; switching it off lowers the count to 1 and clears the all-apps switch.
        row(1).findViewById<CompoundButton>(R.id.ivStatus).performClick()
        assertEquals("1 apps use the VPN", screen.findViewById<TextView>(R.id.tvVpnUsed).text.toString())
        assertFalse(screen.findViewById<CompoundButton>(R.id.ivAllAppStatus).isChecked)
        @Suppress("DEPRECATION") screen.onBackPressed() // what the back key calls

        // Leaving with back returns OK and stores the switched-off packages.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The set is stored in the "vpnusample" preferences under VPN_DISALLOWED_APPS.
        assertEquals(setOf("com.example.mail"), app.getSharedPreferences("vpnusample", Context.MODE_MULTI_PROCESS)
            .getStringSet("VPN_DISALLOWED_APPS", null))
        // Storing a switched-off app also turns split tunnelling on.
        assertTrue(VPNUFacade.getInstance().networkPrefsManager.isSplitTunnelingEnabled)
        // The builder checks each package with the system's package service, which Robolectric lacks
        ShadowServiceManager.addBinderService("package", IPackageManager::class.java,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPackageManager::class.java)) { _, m, _ ->
                if (m.name == "getApplicationInfo") ApplicationInfo() else null
            } as IPackageManager)
        // The builder is taken from the app's VPN service after the package service is in place,
        // since building it checks each package.
        val builder = AppHost.service.vpnBuilder
        // mConfig is private to VpnService.Builder, so reflection reads the disallowed list from
        // it.
        val config = VpnService.Builder::class.java.getDeclaredField("mConfig").apply { isAccessible = true }.get(builder)
        assertEquals(listOf("com.example.mail"), config.javaClass.getField("disallowedApplications").get(config))
        // Apps left out while split tunnelling was off turn it on when the VPN starts
        VPNUFacade.getInstance().networkPrefsManager.isSplitTunnelingEnabled = false
        // run() is called on the test thread with the first server and an ikev2 config, so the
        // check below needs no waiting.
        StartVpnAsyncRunnable(VPNUFacade.getInstance().serversManager.servers[0], VPNUProtoConfig("ikev2"), null).run()
        assertTrue(VPNUFacade.getInstance().networkPrefsManager.isSplitTunnelingEnabled)
        accounts.stop()
    }

    @Test
    fun aPasscodeSetTwiceIsAskedForWhenHomeStarts() {
        val accounts = AppHost.start()
        val set = AppHost.open(PasscodeActivity::class.java,
            Intent(app, PasscodeActivity::class.java).putExtra("isFrom", "set_passcode")).get()
        type(set, "1234")
        // After the first entry, the screen starts a second PasscodeActivity to confirm the code.
        val verify = AppHost.next(set, PasscodeActivity::class.java)
        type(verify, "4321")
        // A code that differs from the first gives a toast and leaves the screen open for another
        // try.
        assertEquals("The passcodes do not match", ShadowToast.getTextOfLatestToast())
        assertFalse(verify.isFinishing)
        type(verify, "1234")
        assertTrue(verify.isFinishing)

        val home = AppHost.open(HomeActivity::class.java, null).get()
        // With a passcode set, Home starts the passcode screen as soon as it opens.
        val check = AppHost.next(home, PasscodeActivity::class.java)
        assertEquals("Enter passcode", check.findViewById<TextView>(R.id.tvPasscode).text.toString())
        type(check, "0000")
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast())
        assertFalse(check.isFinishing)
        type(check, "1234")
        assertTrue(check.isFinishing)
        // A correct code stores PASSCODE_VERIFIED in the preferences named after the app's
        // package.
        assertTrue(app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getBoolean("PASSCODE_VERIFIED", false))
        accounts.stop()
    }

    /**
     * The whole code is set at once in the view's inner edit text.
     */
    private fun type(screen: Activity, code: String) =
        screen.findViewById<OtpTextView>(R.id.otp_view).otpChildEditText.setText(code)

    @Test
    fun theTutorialPagesWithParallaxToClose() {
        val accounts = AppHost.start()
        val tutorial = AppHost.open(TutorialActivity::class.java, Intent(app, TutorialActivity::class.java)).get()
        val pager = tutorial.findViewById<ViewPager>(R.id.viewPager)
        val next = tutorial.findViewById<Button>(R.id.btnNext)
        // The page laid out at the current item
        fun shown(id: Int) = (0 until pager.childCount).map(pager::getChildAt)
            .first { it.left == pager.currentItem * pager.width }.findViewById<View>(id)
        // shown() picks the child whose left edge equals currentItem times the pager's width: with
        // a 320 px pager, page 1 sits at 320.
        assertEquals("Hide your IP", (shown(R.id.tvTitle) as TextView).text.toString())

        // A swipe most of a page left: the image moves with the page and the title against it, then the next page
        pager.beginFakeDrag()
        pager.fakeDragBy(-pager.width * 0.7f)
        // During the drag, the image on the shown page moves left with it and the title moves
        // right against it.
        assertTrue(shown(R.id.imgBackground).translationX < 0f && shown(R.id.tvTitle).translationX > 0f)
        pager.endFakeDrag()
        // Idling lets the settle after the drag finish, landing on page 1.
        ShadowLooper.idleMainLooper()
        assertEquals("Change your identity any time", (shown(R.id.tvTitle) as TextView).text.toString())
        assertEquals("Next", next.text.toString())

        next.performClick()
        ShadowLooper.idleMainLooper()
        // Page 2 is the last page, so the button reads Close.
        assertEquals(2, pager.currentItem)
        assertEquals("Close", next.text.toString())
        next.performClick()
        // Close finishes the tutorial.
        assertTrue(tutorial.isFinishing)
        accounts.stop()
    }

    @Test
    fun infoPagesShowTheirTextOrAddressAndSubscribingReturnsOk() {
        val privacy = AppHost.open(PrivacyPolicyActivity::class.java, Intent(app, PrivacyPolicyActivity::class.java)).get()
        // Privacy loads a fixed address in its web view.
        assertEquals("https://appmaker.example/privacy-policy/",
            shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val about = AppHost.open(AboutSubscriptionActivity::class.java, Intent(app, AboutSubscriptionActivity::class.java)).get()
        // About loads HTML data, not an address, with the $9.99 price in its text.
        assertTrue(shadowOf(about.findViewById<WebView>(R.id.webView)).lastLoadData.data.contains("$9.99"))

        val subscription = AppHost.open(SubscriptionActivity::class.java, Intent(app, SubscriptionActivity::class.java)).get()
        subscription.findViewById<Button>(R.id.btnPurchase).performClick()
        // Purchase returns OK and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(subscription).resultCode)
        assertTrue(subscription.isFinishing)
    }
}
