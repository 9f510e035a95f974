// Written as the kotlin-android-extensions plugin generated it for layout/activity_web_view.xml: the views
// of the layout that the code names, each found by its id on the activity.
package kotlinx.android.synthetic.main.activity_web_view

import android.app.Activity
import android.webkit.WebView
import com.lorberel.R

val Activity.webView: WebView get() = findViewById<WebView>(R.id.webView)!!
