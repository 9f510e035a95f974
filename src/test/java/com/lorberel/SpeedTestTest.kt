/*
 * Runs the speed test screen against a local speed test server, pointing GetSpeedTestHostsHandler
 * at its URL before each screen is created. The first test waits for download, then upload, then
 * for the start button to come back, and checks every figure shown. The second gives a URL with
 * nothing listening, finds the worker thread by its stack frames and interrupts it until it ends,
 * so the host wait finishes at once; the no-connection toast and the re-enabled button follow.
 */
package com.lorberel

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.lorberel.ui.activities.SpeedTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.speedtest.SpeedTestServerStandIn

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {

    private fun open(serverUrl: String): SpeedTestActivity {
        // Set before the activity is created, so the host list request goes to this URL.
        GetSpeedTestHostsHandler.serverUrl = serverUrl
        return AppHost.open(SpeedTestActivity::class.java, Intent(AppHost.app, SpeedTestActivity::class.java)).get()
    }

    /**
     * Text that is not a number counts as 0.0, so the waits below keep polling until a real rate
     * shows.
     */
    private fun SpeedTestActivity.rate(id: Int) = findViewById<TextView>(id).text.toString().toDoubleOrNull() ?: 0.0

    @Test
    fun startRunsPingDownloadAndUploadAgainstTheNearestHost() {
        val accounts = AppHost.start()
        val server = SpeedTestServerStandIn.start()
        try {
            val activity = open(server.baseUrl)
            val button = activity.findViewById<Button>(R.id.btnStartTest)
            button.performClick()
            AppHost.idleUntil("the download") { activity.rate(R.id.tvDownloadSpeed) > 0 }
            AppHost.idleUntil("the upload") { activity.rate(R.id.tvUploadSpeed) > 0 }
            // The button is enabled again only when the whole test has ended.
            AppHost.idleUntil("the end of the test") { button.isEnabled }

            val ping = activity.findViewById<TextView>(R.id.tvPing).text.toString()
            // Matches text such as "Ping 12.5 ms"; a zero ping fails.
            assertTrue(ping, ping.matches(Regex("Ping [0-9.]+ ms")) && ping != "Ping 0 ms")
            assertTrue(activity.rate(R.id.tvDownloadSpeed) > 0 && activity.rate(R.id.tvInternetSpeed) > 0)
            assertTrue(activity.rate(R.id.tvUploadSpeed) > 0)
            assertEquals(activity.getString(R.string.lbl_speed_test_test_again), button.text.toString())
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
        } finally {
            server.stop()
            accounts.stop()
        }
    }

    @Test
    fun noHostListShowsNoConnectionAndBringsTheButtonBack() {
        val accounts = AppHost.start()
        val stopped = SpeedTestServerStandIn.start()
        // The URL of a server that is already stopped has nothing listening.
        val deadUrl = stopped.baseUrl
        stopped.stop()
        try {
            val activity = open(deadUrl)
            val button = activity.findViewById<Button>(R.id.btnStartTest)
            button.performClick()
            // The task waits for the host list in 600 sleeps of 100 ms and counts an interrupted
            // sleep as one; interrupting each sleep lets the 60 s pass without waiting them out.
            var worker: Thread? = null
            AppHost.idleUntil("the test's worker") {
                // The worker is the thread with a SpeedTestTask frame on its stack.
                worker = Thread.getAllStackTraces().keys.firstOrNull { thread ->
                    thread.stackTrace.any { it.className == SpeedTestActivity.SpeedTestTask::class.java.name }
                }
                worker != null
            }
            // The interrupts get 10 seconds of real time to end the worker before the test fails.
            val end = System.currentTimeMillis() + 10_000
            while (worker!!.isAlive) {
                assertTrue("the worker still waits", System.currentTimeMillis() < end)
                worker!!.interrupt()
                // Each 1 ms pause lets the worker reach its next sleep, which the following
                // interrupt cuts short.
                Thread.sleep(1)
            }
            AppHost.idleUntil("the no-connection toast") { ShadowToast.getTextOfLatestToast() == "No Connection..." }
            // After the failure the button is enabled again and offers to test again.
            assertTrue(button.isEnabled)
            assertEquals(activity.getString(R.string.lbl_speed_test_test_again), button.text.toString())
        } finally {
            accounts.stop()
        }
    }
}
