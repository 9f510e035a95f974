/*
 * Measures network speed against the nearest listed host and shows the results with animations.
 * Tapping the start button runs a SpeedTestTask on a background thread. The task waits for the
 * GetSpeedTestHostsHandler started in onResume or onClick, picks the closest host by distance,
 * then runs the ping, download and upload tests one after another. The task never changes views
 * itself: each change is posted to the UI thread as a SpeedTestUiRunnable, SpeedTestResultRunnable
 * or SpeedTestGaugeRunnable chosen by a numeric id. Needle and bar values come from getSpeedByRate
 * and getPositionByRate, and the bar's old and new angles pass between threads through the
 * companion fields.
 */
package com.lorberel.ui.activities

import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.github.anastr.speedviewlib.TubeSpeedometer
import com.github.anastr.speedviewlib.components.indicators.ImageIndicator
import com.lorberel.GetSpeedTestHostsHandler
import com.lorberel.R
import com.lorberel.base.BaseBrowserActivity
import com.lorberel.test.HttpDownloadTest
import com.lorberel.test.HttpUploadTest
import com.lorberel.test.PingTest
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashSet

class SpeedTestActivity : BaseBrowserActivity(), View.OnClickListener {
    /**
     * Replaced on every onResume. SpeedTestTask sets it to null when the host lookup times out, so
     * the next onClick starts a fresh lookup.
     */
    var getSpeedTestHostsHandler: GetSpeedTestHostsHandler? = null
    /**
     * Hosts whose field 5 is in this set are skipped during server selection. onCreate creates it
     * empty.
     */
    var tempBlackList: HashSet<String>? = null
    /**
     * Background worker for one test run. It holds the activity and the result views so the posted
     * UI runnables can reach them through it.
     */
    class SpeedTestTask(val activity:SpeedTestActivity) : Runnable {
        /**
         * Views are looked up in the constructor, which onClick calls on the UI thread, so run
         * never calls findViewById from the worker thread.
         */
        val barImageView = activity.findViewById<ImageView>(R.id.IvSpeedBar)
        val pingTextView = activity.findViewById<TextView>(R.id.tvPing)
        val downloadTextView = activity.findViewById<TextView>(R.id.tvDownloadSpeed)
        val internetSpeedTextView = activity.findViewById<TextView>(R.id.tvInternetSpeed)
        val uploadTextView = activity.findViewById<TextView>(R.id.tvUploadSpeed)
        /**
         * Current bar animation, replaced by each SpeedTestGaugeRunnable.
         */
        var rotate: RotateAnimation? = null
        /**
         * Runs on the worker thread. It posts the processing label (id 1), waits for the host
         * list, chooses a host, posts id 4 and then hands off to startTest.
         */
        override fun run() {
            activity.runOnUiThread(SpeedTestUiRunnable(1, this))
            // 600 polls of 100 ms give the host lookup about 60 seconds before the run gives up.
            var timeCount = 600
            while (!activity.getSpeedTestHostsHandler!!.finished) {
                timeCount--
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                }
                if (timeCount <= 0) {
                    // On timeout, id 2 shows a toast and re-enables the button. Clearing the
                    // handler makes the next onClick start a new lookup.
                    activity.runOnUiThread(SpeedTestUiRunnable(2, this))
                    activity.getSpeedTestHostsHandler = null
                    return
                }
            }

            // Read only once the handler reports finished. mapKey gives the host URL and mapValue
            // gives the field list for the same index.
            val mapKey = activity.getSpeedTestHostsHandler!!.mapKey
            val mapValue = activity.getSpeedTestHostsHandler!!.mapValue
            val selfLat = activity.getSpeedTestHostsHandler!!.selfLat
            val selfLon = activity.getSpeedTestHostsHandler!!.selfLon
            // Starting bound for the search. A host must be strictly nearer than the current best
            // to replace it, so when two distances are equal the key visited first wins.
            var nearestDistance = 19349458.0
            var serverID = 0

            // select server
            val hostString: String
            for (index in mapKey.keys) {
                if(activity.tempBlackList!!.contains(mapValue[index]!![5])){
                    continue
                }
                // distanceTo measures in metres from the device position held by the handler to
                // the host, whose fields 0 and 1 are parsed as latitude and longitude.
                val source = Location("Source")
                source.latitude = selfLat
                source.longitude = selfLon
                val fields = mapValue[index]!!
                val dest = Location("Dest")
                dest.latitude = fields[0].toDouble()
                dest.longitude = fields[1].toDouble()
                val distance = source.distanceTo(dest).toDouble()
                if (nearestDistance > distance) {
                    nearestDistance = distance
                    serverID = index
                }
            }
            // serverID must be a key of mapKey at this point. The host URL is used as listed.
            hostString = mapKey[serverID]!!
            val serverInfo = mapValue[serverID]
            if (serverInfo == null) {
                        // Id 3 shows the host location error text on the button.
                        activity.runOnUiThread(SpeedTestUiRunnable(3, this))
                return
            }

            // Id 4 shows the processing label and turns speedometer drawing on.
            activity.runOnUiThread(SpeedTestUiRunnable(4, this))
            startTest(hostString, serverInfo)
        }

        /**
         * Drives the three tests by polling from this thread. Each pass starts the next stage once
         * the previous one has been seen finished, and posts either an instant sample or the final
         * value for every started stage. The method returns after posting id 0 when all three are
         * done.
         */
        private fun startTest(hostString: String, serverInfo: List<String>){
            // Id 5 resets every readout to zero before new values arrive.
            activity.runOnUiThread(SpeedTestUiRunnable(5, this))
            var pingFinished = false
            var downloadFinished = false
            var uploadFinished = false
            val pingRateList: MutableList<Double> = ArrayList()
            val downloadRateList: MutableList<Double> = ArrayList()
            val uploadRateList: MutableList<Double> = ArrayList()
            // The ping target is field 6 of the chosen host with ":8080" removed.
            val ping = PingTest(
                    serverInfo[6].replace(":8080", ""),
                    3
            )
            // downloads come from the directory of the chosen host's upload script
            val downloadHost = hostString.replace(hostString.split("/".toRegex()).toTypedArray()[hostString.split("/".toRegex()).toTypedArray().size - 1], "")
            val download = HttpDownloadTest(
                    downloadHost
            )
            // Upload goes to the host URL itself.
            val upload = HttpUploadTest(
                    hostString
            )
            // Each start flag makes its start call happen only once. The finished flags are set
            // only at the end of a pass, so a stage starts on the pass after its predecessor was
            // seen finished.
            var startPing = false
            var startDownload = false
            var startUpload = false
            while (true) {
                if (!startPing) {
                    ping.start()
                    startPing = true
                }
                if (pingFinished && !startDownload) {
                    download.start()
                    startDownload = true
                }
                if (downloadFinished && !startUpload) {
                    upload.start()
                    startUpload = true
                }
                // Once ping is marked finished, the average is posted again on every later pass.
                // An average of exactly 0.0 counts as a failed ping and is only printed.
                if (pingFinished) {
                    if (ping.avgRtt == 0.0) {
                        println("Ping error...")
                    } else {
                        activity.runOnUiThread(SpeedTestResultRunnable(1, this, ping))
                    }
                } else {
                    // While ping runs, each instant round-trip sample is stored and shown with id
                    // 2.
                    pingRateList.add(ping.instantRtt)
                    activity.runOnUiThread(SpeedTestResultRunnable(2, this, ping))
                }

                if (pingFinished) {
                    if (downloadFinished) {
                        // Download follows the same pattern as ping: the final rate once finished,
                        // otherwise the instant rate, which drives the bar, the needle and the
                        // text through gauge id 1.
                        if (download.finalDownloadRate == 0.0) {
                            println("Download error...")
                        } else {
                            activity.runOnUiThread(SpeedTestResultRunnable(3, this, download))
                        }
                    } else {
                        val downloadRate = download.instantDownloadRate
                        downloadRateList.add(downloadRate)
                        // The bar angle comes from the sampled rate. lastPosition keeps it as the
                        // start of the next rotation.
                        position = activity.getPositionByRate(downloadRate)
                        activity.runOnUiThread(SpeedTestGaugeRunnable(1, downloadRate, this, download))
                        lastPosition = position
                    }
                }
                if (downloadFinished) {
                    if (uploadFinished) {
                        // The error check is made on the final upload rate after round(…, 2), not
                        // on the raw value.
                        if (upload.round(upload.finalUploadRate, 2) == 0.0) {
                            println("Upload error...")
                        } else {
                            activity.runOnUiThread(SpeedTestResultRunnable(0, this, upload))
                        }
                    } else {
                        val transferRate = upload.instantUploadRate
                        uploadRateList.add(transferRate)
                        // Same as download: the sample's angle becomes position, and gauge id 0
                        // animates the upload reading.
                        position = activity.getPositionByRate(transferRate)
                        activity.runOnUiThread(SpeedTestGaugeRunnable(0, transferRate, this, upload))
                        lastPosition = position
                    }
                }
                // Returning ends the worker thread. Id 0 re-enables the button and may show the
                // rating dialog.
                if (pingFinished && downloadFinished && uploadFinished) {
                    activity.runOnUiThread(SpeedTestUiRunnable(0, this))
                    return
                }
                // These flags are set after the posts above, so a stage's final value appears one
                // pass after the stage reports finished.
                if (ping.finished) {
                    pingFinished = true
                }
                if (download.finished) {
                    downloadFinished = true
                }
                if (upload.finished) {
                    uploadFinished = true
                }
                // Polls every 300 ms while ping runs and every 100 ms after that.
                if (startPing && !pingFinished) {
                    try {
                        Thread.sleep(300)
                    } catch (e: InterruptedException) {
                    }
                } else {
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                    }
                }
            }
        }
    }
    /**
     * Only the start button is handled. Disabling it stops a second task from starting until UI id
     * 0 or 2 re-enables it.
     */
    override fun onClick(v: View) {
        if (v === findViewById<View>(R.id.btnStartTest)) {
            findViewById<AppCompatButton>(R.id.btnStartTest).isEnabled = false
            findViewById<AppCompatTextView>(R.id.lbl_mbps).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvPing).visibility = View.VISIBLE
            // The handler is null only after a lookup timeout. Otherwise the lookup started in
            // onResume is reused.
            if (getSpeedTestHostsHandler == null) {
                getSpeedTestHostsHandler = GetSpeedTestHostsHandler()
                getSpeedTestHostsHandler!!.start()
            }
            // The task is constructed here on the UI thread, then run on a new thread.
            Thread(SpeedTestTask(this)).start()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_test)
        setToolbar(getString(R.string.lbl_title_vpn))
        prefs = getSharedPreferences(
            packageName, MODE_PRIVATE)
        // A fresh, empty set on each creation.
        tempBlackList = HashSet()

        // Replaces the speedometer's indicator with the ic_hand drawable.
        val imageIndicator = ImageIndicator(
            applicationContext,
            ContextCompat.getDrawable(this, R.drawable.ic_hand)!!
        )
        val speedometer: TubeSpeedometer = findViewById(R.id.IvSpeedMeter)
        speedometer.indicator = imageIndicator
        // Animates the needle to 0 over 2000 ms.
        findViewById<TubeSpeedometer>(R.id.IvSpeedMeter).speedTo(0f, 2000)
        findViewById<View>(R.id.btnStartTest).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Starts a new host lookup each time the activity resumes, the first time included.
        getSpeedTestHostsHandler = GetSpeedTestHostsHandler()
        getSpeedTestHostsHandler!!.start()
    }

    /**
     * "#.##" shows at most two decimals and drops trailing zeros, so 2.0 prints as "2" and 3.50 as
     * "3.5".
     */
    val dec: DecimalFormat = DecimalFormat("#.##")

    /**
     * Bar angles in degrees. The worker thread writes them and SpeedTestGaugeRunnable reads them
     * on the UI thread as the rotation's start and end. As companion fields they are shared by
     * every instance.
     */
    companion object {
        @JvmField
        var lastPosition = 0

        @JvmField
        var position = 0
    }

    /**
     * Maps a rate to a bar angle, using a steeper slope at low rates and joining each band to the
     * one before it. For example, 0.5 gives 15, 1 gives 30, 5 gives 60, 10 gives 90, 20 gives 120,
     * 30 gives 150, 50 gives 180 and 100 gives 240. Any rate above 100 gives 0.
     */
    fun getPositionByRate(rate: Double): Int {
        return if (rate <= 1) {
            (rate * 30).toInt()
        } else if (rate <= 10) {
            (rate * 6.0).toInt() + 30
        } else if (rate <= 30) {
            ((rate - 10) * 3.0).toInt() + 90
        } else if(rate <= 50){
            ((rate - 30) * 1.5).toInt() + 150
        }
        else if (rate <= 100) {
            ((rate - 50) * 1.2).toInt() + 180
        } else {
            0
        }
    }

    /**
     * Converts a rate to a speedometer value by multiplying by a factor and truncating to Int. The
     * factor is 2.5 up to 25, then 2.0 up to 30, 1.8 up to 40, 1.4 up to 60, 1.1 up to 70 and 1.0
     * up to 100. For example, 10 gives 25, 28 gives 56, 50 gives 70 and 100 gives 100, and any
     * rate above 100 gives 0.
     */
    fun getSpeedByRate(rate: Double): Int {
        var factor = 2.5
        return if (rate <= 1) {
            (rate * factor).toInt()
        } else if (rate <= 10) {
            (rate * factor).toInt()
        } else if (rate <= 20) {
            (rate * factor).toInt()
        }else if (rate <= 25) {
            (rate * factor).toInt()
        }else if (rate <= 30) {
            factor = 2.0
            (rate * factor).toInt()
        }  else if (rate <= 40) {
            factor = 1.8
            (rate * factor).toInt()
        }else if (rate <= 60) {
            factor = 1.4
            (rate * factor).toInt()
        }  else if (rate <= 70) {
            factor = 1.1
            (rate * factor).toInt()
        }
        else if (rate <= 100) {
            factor = 1.0
            (rate * factor).toInt()
        }
        else{
            0
        }
    }
}
