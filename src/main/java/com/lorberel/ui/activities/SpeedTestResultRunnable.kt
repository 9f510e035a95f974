package com.lorberel.ui.activities

import com.lorberel.test.HttpDownloadTest
import com.lorberel.test.HttpUploadTest
import com.lorberel.test.PingTest

/**
 * capture1 must match id: 0 takes HttpUploadTest, 1 and 2 take PingTest, 3 takes HttpDownloadTest.
 * A mismatch throws ClassCastException, and other ids do nothing.
 */
class SpeedTestResultRunnable(private val id: Int, private val task: SpeedTestActivity.SpeedTestTask, private val capture1: Any) : Runnable {
    override fun run() {
        when (id) {
            0 -> task.uploadTextView.text = task.activity.dec.format((capture1 as HttpUploadTest).round(capture1.finalUploadRate, 2))
            1 -> task.pingTextView.text = "Ping ${task.activity.dec.format((capture1 as PingTest).avgRtt)} ms"
            2 -> task.pingTextView.text = "Ping ${task.activity.dec.format((capture1 as PingTest).instantRtt)} ms"
            3 -> {
                task.downloadTextView.text = task.activity.dec.format((capture1 as HttpDownloadTest).finalDownloadRate)
                task.internetSpeedTextView.text = task.activity.dec.format(capture1.finalDownloadRate)
            }
        }
    }
}
