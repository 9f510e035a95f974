// Written as the kotlin-android-extensions plugin generated it for layout/activity_browser.xml: the views
// of the layout that the code names, each found by its id on the activity.
package kotlinx.android.synthetic.main.activity_browser

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.android.material.tabs.TabLayout
import com.lorberel.R

val Activity.ViewBrowser: View get() = findViewById<View>(R.id.ViewBrowser)!!
val Activity.browser_search_refresh: ImageView get() = findViewById<ImageView>(R.id.browser_search_refresh)!!
val Activity.etBrowser: EditText get() = findViewById<EditText>(R.id.etBrowser)!!
val Activity.ivBrowserBookmark: ImageView get() = findViewById<ImageView>(R.id.ivBrowserBookmark)!!
val Activity.ivBrowserOptionMenu: ImageView get() = findViewById<ImageView>(R.id.ivBrowserOptionMenu)!!
val Activity.tabBrowser: TabLayout get() = findViewById<TabLayout>(R.id.tabBrowser)!!
val Activity.wvBrowser: WebView get() = findViewById<WebView>(R.id.wvBrowser)!!
val Activity.wvProgressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.wvProgressBar)!!
