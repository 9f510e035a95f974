/*
 * Shows ping, download and upload figures on the UI thread in the task's text views, each
 * formatted with the activity's dec.
 */
package com.lorberel.ui.activities

import com.lorberel.test.HttpDownloadTest
import com.lorberel.test.HttpUploadTest
import com.lorberel.test.PingTest

/**
 * test must match id: 0 takes HttpUploadTest, 1 and 2 take PingTest, 3 takes HttpDownloadTest.
 * A mismatch throws ClassCastException, and other ids do nothing.
 */
class SpeedTestResultRunnable(private val id: Int, private val task: SpeedTestActivity.SpeedTestTask, private val test: Any) : Runnable {
    override fun run() {
        when (id) {
            // The test's round to 2 places is applied to the upload rate before formatting.
            0 -> task.uploadTextView.text = task.activity.dec.format((test as HttpUploadTest).round(test.finalUploadRate, 2))
            // Id 1 shows the ping average and id 2 shows the latest instant sample.
            1 -> task.pingTextView.text = "Ping ${task.activity.dec.format((test as PingTest).avgRtt)} ms"
            2 -> task.pingTextView.text = "Ping ${task.activity.dec.format((test as PingTest).instantRtt)} ms"
            3 -> {
                task.downloadTextView.text = task.activity.dec.format((test as HttpDownloadTest).finalDownloadRate)
                task.internetSpeedTextView.text = task.activity.dec.format(test.finalDownloadRate)
            }
        }
    }
}
