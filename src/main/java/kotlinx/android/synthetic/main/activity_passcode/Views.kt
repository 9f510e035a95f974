// Written as the kotlin-android-extensions plugin generated it for layout/activity_passcode.xml: the views
// of the layout that the code names, each found by its id on the activity.
package kotlinx.android.synthetic.main.activity_passcode

import `in`.aabhasjindal.otptextview.OtpTextView
import android.app.Activity
import android.widget.TextView
import com.lorberel.R

val Activity.otp_view: OtpTextView get() = findViewById<OtpTextView>(R.id.otp_view)!!
val Activity.tvPasscode: TextView get() = findViewById<TextView>(R.id.tvPasscode)!!
