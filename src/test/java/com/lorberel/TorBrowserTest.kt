/*
 * Drives the Tor browser screen, its settings screen and the boot receiver under Robolectric, with
 * an OrbotService built for each test instance and fed by hand. deliverToTor drains the service
 * intents the app started, passes those meant for OrbotService to its onStartCommand and then
 * idles the main looper. bootstrap then moves the main looper's clock forward two seconds. Each
 * test starts with AppDatabase's static instance cleared and ends by destroying the service. The
 * tests check what the app hands on, such as service actions, started activities, proxy
 * properties, database rows and toasts, and the address lookups go to HTTP servers on the loopback
 * address.
 */
package com.lorberel

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import com.lorberel.ui.OnBootReceiver
import com.lorberel.ui.activities.PasscodeActivity
import com.lorberel.ui.activities.browser.TorBrowserActivity
import com.lorberel.ui.activities.settings.TorBrowserSettingsActivity
import com.lorberel.ui.database.AppDatabase
import com.lorberel.ui.providers.HSContentProvider
import com.lorberel.ui.utils.getSharedPrefs
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import org.torproject.android.service.OrbotService
import standin.iplookup.IpLookupStandIn
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** The Tor browser, its settings and the boot start (jobs 2, 19, 20), with the Tor service stand-in. */
@RunWith(RobolectricTestRunner::class)
class TorBrowserTest {
    private val app get() = AppHost.app
    /**
     * Built and created when the test instance is constructed, so every test gets its own created
     * service; stopTor pairs this create with a destroy.
     */
    private val tor: ServiceController<OrbotService> = Robolectric.buildService(OrbotService::class.java).create()
    /**
     * Counts up across deliveries, so each onStartCommand call gets a new start id, the first
     * being 1.
     */
    private var startId = 0

    @Before
    fun freshProcess() {
        // Sets AppDatabase's private static field instance to null by reflection, as a new process
        // would have it, so a database held there by an earlier test is not picked up.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopTor() {
        tor.destroy()
    }

    /** The system's part: the intents the app sent to the Tor service reach it. */
    private fun deliverToTor() {
        // Each nextStartedService call removes one recorded intent, so the loop ends once the
        // queue is empty; intents for other services are dropped, not delivered.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == OrbotService::class.java.name)
                tor.get().onStartCommand(intent, 0, ++startId)
        }
        // Runs what the delivered commands posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Moves the main looper's clock forward 2 s and runs the tasks that fall due in that time.
     */
    private fun bootstrap() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /**
     * Joins the texts of the TextViews in child order, one per line; other leaf views add an empty
     * line, so callers only test with contains.
     */
    private fun texts(view: View): String =
        if (view is ViewGroup) (0 until view.childCount).joinToString("\n") { texts(view.getChildAt(it)) }
        else (view as? TextView)?.text?.toString() ?: ""

    @Test
    fun bootStartsTorOncePerProcessWhenSwitchedOn() {
        // Clears the receiver's static flag, so this test starts as the first boot of the process
        // whatever an earlier test did.
        OnBootReceiver.sReceivedBoot = false
        getSharedPrefs(app).edit().putBoolean("pref_start_boot", false).commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // With start at boot switched off, a boot broadcast must start no service.
        assertNull(shadowOf(app).nextStartedService)

        getSharedPrefs(app).edit().putBoolean("pref_start_boot", true).commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(OrbotService::class.java.name, started.component!!.className)
        assertEquals("org.torproject.android.intent.action.START_BOOT", started.action)
        // Two boots with the switch on give one start only: the second broadcast added nothing to
        // the queue.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun torBrowserBootstrapsThenLoadsThroughTheProxy() {
        // Two ports in the preference string, "8080 a,9090 b"; opening the browser moves them into
        // HSContentProvider, where they read back as 8080 then 9090, and removes the preference.
        getSharedPrefs(app).edit().putString("pref_hs_ports", "8080 a,9090 b").commit()
        val browser = AppHost.open(TorBrowserActivity::class.java, null).get()
        app.contentResolver.query(HSContentProvider.CONTENT_URI, arrayOf("port"), null, null, null)!!.use {
            // generateSequence reads the port column row by row until moveToNext returns false.
            assertEquals(listOf(8080, 9090), generateSequence { if (it.moveToNext()) it.getInt(0) else null }.toList())
        }
        assertFalse(getSharedPrefs(app).contains("pref_hs_ports"))

        deliverToTor()
        // Delivering the start command shows the loading dialog with a bootstrap message; two
        // seconds of clock then close it and show the connected label.
        assertTrue(browser.loadingDialog.isShowing)
        assertTrue(texts(browser.loadingDialog.window!!.decorView).contains("Bootstrapped"))
        bootstrap()
        assertFalse(browser.loadingDialog.isShowing)
        assertEquals(View.VISIBLE, browser.findViewById<View>(R.id.tvTorConnected).visibility)

        browser.findViewById<EditText>(R.id.etTorBrowser).apply { setText("http://example.com/") }.onEditorAction(EditorInfo.IME_ACTION_GO)
        // An address typed with http and sent with Go is loaded as https, and the JVM's HTTP proxy
        // properties point at localhost port 8118.
        assertEquals("https://example.com/", browser.findViewById<WebView>(R.id.wvTorBrowser).url)
        assertEquals("localhost", System.getProperty("http.proxyHost"))
        assertEquals("8118", System.getProperty("http.proxyPort"))
        val web = browser.findViewById<WebView>(R.id.wvTorBrowser)
        assertEquals("cancel", continuePastABadCertificate(web))
        // An image that times out leaves the page alone
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.com/a.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The timed-out request is not for the main frame, so it must show no toast.
        shadowOf(web).webViewClient.onReceivedError(web, image, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_TIMEOUT
            override fun getDescription() = "timeout"
        })
        assertEquals(0, ShadowToast.shownToastCount())
        // Called by hand because Robolectric's WebView loads nothing; after it and the bookmark
        // click, history and bookmarks each hold just the https address.
        shadowOf(web).webViewClient.onPageFinished(web, web.url)
        browser.findViewById<View>(R.id.IvBookmarkTor).performClick()
        val db = AppDatabase.getInstance(app)
        assertEquals(listOf("https://example.com/"), db.getHistoryDao().showHistory(1).map { it.Url })
        assertEquals(listOf("https://example.com/"), db.getBookMarkDao().showBookmarks(1).map { it.Url })

        browser.onBackPressed()
        // Going back stops the Tor service and finishes the activity.
        assertEquals(OrbotService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(browser.isFinishing)
    }

    @Test
    fun torAlreadyOnClosesTheLoadingDialog() {
        AppHost.open(TorBrowserActivity::class.java, null)
        deliverToTor()
        bootstrap()
        // Opened once the first browser has bootstrapped, this one shows its dialog until its own
        // start command is delivered, which closes it with no further clock advance.
        val again = AppHost.open(TorBrowserActivity::class.java, null).get()
        assertTrue(again.loadingDialog.isShowing)
        deliverToTor()
        assertFalse(again.loadingDialog.isShowing)
    }

    @Test
    fun newIdentityShowsTheAddress() {
        val lookup = IpLookupStandIn.start()
        try {
            // The lookup server's base URL goes into the preferences named after the package,
            // under IP_LOOKUP_BASE_URL.
            app.getSharedPreferences(app.packageName, 0).edit().putString("IP_LOOKUP_BASE_URL", lookup.baseUrl()).commit()
            // Retrofit answers on the main thread where the VM is a device's
            val vm = System.setProperty("java.vm.name", "Dalvik")
            val settings = AppHost.open(TorBrowserSettingsActivity::class.java, null).get()
            // Puts back the VM name that setProperty returned, once the settings screen has been
            // created.
            System.setProperty("java.vm.name", vm)
            val label = settings.findViewById<TextView>(R.id.tvSettingsIPAddress)
            AppHost.idleUntil("the address") { label.text.toString() == "127.0.0.1" }
            // Blanked after the first lookup, so the next wait can only pass on a new answer.
            label.text = ""
            settings.findViewById<View>(R.id.llGetNewIdentity).performClick()
            // peek leaves the newnym intent in the queue instead of removing it.
            assertEquals("newnym", shadowOf(app).peekNextStartedService().action)
            AppHost.idleUntil("the new address") { label.text.toString() == "127.0.0.1" }

            settings.findViewById<View>(R.id.SwitchPasscodeLock).performClick()
            settings.findViewById<View>(R.id.llSetPassCode).performClick()
            // Switching the passcode lock on and tapping set passcode starts PasscodeActivity with
            // isFrom set to set_passcode.
            val passcode = shadowOf(settings).nextStartedActivity
            assertEquals(PasscodeActivity::class.java.name, passcode.component!!.className)
            assertEquals("set_passcode", passcode.getStringExtra("isFrom"))

            // A lookup answered with an error status shows the error
            val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            // Every path answers 503, and the length -1 means no body is sent.
            failing.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
            failing.start()
            app.getSharedPreferences(app.packageName, 0).edit().putString("IP_LOOKUP_BASE_URL", "http://127.0.0.1:${failing.address.port}/").commit()
            settings.findViewById<View>(R.id.llGetNewIdentity).performClick()
            // A 503 from the lookup must end in a Connection error toast.
            AppHost.idleUntil("the error") { ShadowToast.getTextOfLatestToast() == "Connection error" }
            failing.stop(0)
        } finally {
            // Stops the lookup server even when an assertion above fails.
            lookup.stop()
        }
    }
}
