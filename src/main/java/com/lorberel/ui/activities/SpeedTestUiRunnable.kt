/*
 * Makes the button, speedometer and dialog changes that SpeedTestTask posts to the UI thread,
 * chosen by id. Id 5 resets the readouts before a run, and ids 1 and 4 show the processing state.
 * Ids 2 and 3 report a host lookup timeout or missing host data, and id 0 ends a completed run.
 */
package com.lorberel.ui.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.github.anastr.speedviewlib.TubeSpeedometer
import com.lorberel.R
import com.lorberel.ui.utils.DismissOnClickListener
import com.lorberel.ui.utils.ShareAppOnClickListener

class SpeedTestUiRunnable(private val id: Int, private val task: SpeedTestActivity.SpeedTestTask) : Runnable {
    override fun run() {
        when (id) {
            // End of a run: the button is re-enabled with the test-again label, the needle returns
            // to 0 over 2000 ms, and speedometer drawing is switched off.
            0 -> {
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).isEnabled = true
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).textSize = 16f
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).text = task.activity.getString(R.string.lbl_speed_test_test_again)
                task.activity.findViewById<TubeSpeedometer>(R.id.IvSpeedMeter).speedTo(0f,2000)
                task.activity.findViewById<TubeSpeedometer>(R.id.IvSpeedMeter).setIsdraw(false)


                // The dialog is skipped when the activity is finishing, because a dialog needs a
                // live activity window to show.
                if (!task.activity.isFinishing()){

                    val dialog = Dialog(task.activity)
                    // No title bar and a transparent window background leave only the inflated
                    // layout visible. Calling setLayout after setContentView makes the dialog full
                    // width with content height.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawable(
                            ColorDrawable(Color.TRANSPARENT)
                    )
                    val view = LayoutInflater.from(task.activity).inflate(
                            R.layout.layout_rateing_dialog,
                            null
                    )
                    dialog.setContentView(view)
                    dialog.window?.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Because the dialog is not cancelable, the back key and outside touches do
                    // not close it. btnNo and btnYes each get the dialog through their listener.
                    dialog.setCancelable(false)
                    view.findViewById<AppCompatButton>(R.id.btnNo).setOnClickListener(
                            DismissOnClickListener(
                                    dialog
                            )
                    )
                    view.findViewById<AppCompatButton>(R.id.btnYes).setOnClickListener(
                            ShareAppOnClickListener(
                                    dialog, task.activity
                            )
                    )

                    dialog.show()
                }
            }
            1 -> task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).text = task.activity.getString(R.string.lbl_speed_test_processing)
            // The host lookup timed out: a toast is shown and the button is reset as in id 0, but
            // no dialog appears.
            2 -> {
                Toast.makeText(task.activity.applicationContext, "No Connection...", Toast.LENGTH_LONG).show()
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).isEnabled = true
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).textSize = 16f
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).text = task.activity.getString(R.string.lbl_speed_test_test_again)
            }
            3 -> {
                // The host location error label uses a smaller text size, 12 instead of 16 or 17.
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).textSize = 12f
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).text = task.activity.getString(R.string.lbl_err_host_location)
            }
            4 -> {
                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).textSize = 17f
                // Speedometer drawing is switched back on once a host has been chosen.
                task.activity.findViewById<TubeSpeedometer>(R.id.IvSpeedMeter).setIsdraw(true)

                task.activity.findViewById<AppCompatButton>(R.id.btnStartTest).text = task.activity.getString(R.string.lbl_speed_test_processing)
            }
            5 -> {
                // Zeroes the readouts before the ping, download and upload values arrive.
                task.pingTextView.text = "Ping 0 ms"
                task.downloadTextView.text = "00.00"
                task.uploadTextView.text = "00.00"
                task.internetSpeedTextView.text = "00.00"
            }
        }
    }
}
