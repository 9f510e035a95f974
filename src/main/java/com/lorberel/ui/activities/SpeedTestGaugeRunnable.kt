/*
 * Runs on the UI thread for each upload or download sample and moves both gauges. It rotates the
 * bar image about its centre from SpeedTestActivity.lastPosition to position over 100 ms, moves
 * the speedometer needle to getSpeedByRate(rate) over 500 ms, and writes the instant rate using
 * the activity's dec format. Id 0 expects an HttpUploadTest and id 1 an HttpDownloadTest, and
 * other ids do nothing.
 */
package com.lorberel.ui.activities

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.github.anastr.speedviewlib.TubeSpeedometer
import com.lorberel.R
import com.lorberel.test.HttpDownloadTest
import com.lorberel.test.HttpUploadTest

class SpeedTestGaugeRunnable(private val id: Int, private val rate: Double, private val task: SpeedTestActivity.SpeedTestTask, private val test: Any) : Runnable {
    override fun run() {
        when (id) {
            0 -> {
                // The angles are read when this runs, not when it was posted, so they hold
                // whatever the worker has written to the companion fields by then.
                task.rotate = RotateAnimation(
                        SpeedTestActivity.lastPosition.toFloat(), SpeedTestActivity.position.toFloat(),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                )
                task.rotate!!.setInterpolator(LinearInterpolator())
                task.rotate!!.duration = 100
                task.barImageView!!.startAnimation(task.rotate)
                task.activity.findViewById<TubeSpeedometer>(R.id.IvSpeedMeter).speedTo(task.activity.getSpeedByRate(rate).toFloat(),500)
                task.uploadTextView!!.text = task.activity.dec.format(((test as HttpUploadTest).instantUploadRate))
            }
            1 -> {
                task.rotate = RotateAnimation(
                        SpeedTestActivity.lastPosition.toFloat(), SpeedTestActivity.position.toFloat(),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                )
                task.rotate!!.setInterpolator(LinearInterpolator())
                task.rotate!!.duration = 100
                task.barImageView!!.startAnimation(task.rotate)
                task.activity.findViewById<TubeSpeedometer>(R.id.IvSpeedMeter).speedTo(task.activity.getSpeedByRate(rate).toFloat(),500)

                // Download puts the same instant rate in both the download readout and the main
                // speed readout.
                task.downloadTextView.text = task.activity.dec.format(((test as HttpDownloadTest).instantDownloadRate))
                task.internetSpeedTextView.text = task.activity.dec.format(test.instantDownloadRate)
            }
        }
    }
}
