/*
 * Base activity for the browser screens: it sets up the toolbar, handles the toolbar home button,
 * turns stored index settings into search-engine query prefixes and user-agent strings, checks
 * URLs and shows an options popup. setToolbar must run before the home button is pressed, because
 * it records in homeEnabled whether the menu icon was chosen. onOptionsItemSelected reads that
 * flag to either open the drawer_layout drawer or go back. openOptionDialog shows a popup under a
 * given view. Its two entries start AllPagesActivity or one of two settings activities, chosen by
 * whether the passed context is a TorBrowserActivity. prefs is declared for subclasses to set up
 * and is not read in this class.
 */
package com.lorberel.base

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Patterns
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.TextViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.lorberel.R
import com.lorberel.ui.activities.AllPagesActivity
import com.lorberel.ui.activities.browser.TorBrowserActivity
import com.lorberel.ui.activities.settings.BrowserSettingsActivity
import com.lorberel.ui.activities.settings.TorBrowserSettingsActivity

open class BaseBrowserActivity : AppCompatActivity() {

    /**
     * True only when setToolbar was given the menu icon; onOptionsItemSelected reads it to choose
     * between opening the drawer and going back.
     */
    private var homeEnabled = false
    lateinit var prefs: SharedPreferences
    /**
     * Replaced on each openOptionDialog call, so the click listeners dismiss the popup created
     * most recently.
     */
    private lateinit var popupWindow: PopupWindow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Sets up the toolbar.
     *
     * @param title Title text shown in the toolbar.
     * @param enableBoldTitle Make the title bold
     * @param titleTextColor Title text color.
     * @param backgroundColor Background drawable of toolbar.
     * @param homeIcon Custom icon of toolbar which indicates this toolbar navigates to its parent when clicked.
     * If a drawer icon is provided, the toolbar will behave as navigation drawer icon.
     * Pass "-1" if you want to hide the home icon from the toolbar.
     */
    fun setToolbar(
        title: String,
        enableBoldTitle: Boolean = true,
        titleTextColor: Int = R.color.colorWhite,
        backgroundColor: Int = android.R.color.transparent,
        homeIcon: Int = R.drawable.ic_back
    ) {
        // Only the exact R.drawable.ic_menu resource makes the home icon open the drawer; the
        // default back icon or any other drawable leads to onBackPressed.
        homeEnabled = homeIcon == R.drawable.ic_menu
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The layout must contain a Toolbar with id toolbar, and the support action bar exists
        // only after this call, which the !! uses below rely on.
        delegate.setSupportActionBar(toolbar)
        supportActionBar!!.apply {
            // Clears the built-in title so that only the custom txtTitle view shows text.
            setTitle(null)
            toolbar.background = getDrawable(backgroundColor)
        }
        val txtTitle = findViewById<AppCompatTextView>(R.id.txtTitle)
        txtTitle?.apply {
            text = title;
        }

        // The text appearance is applied before setTextColor, because a text appearance can carry
        // its own colour and the explicit colour set afterwards must win.
        if (enableBoldTitle) {
            TextViewCompat.setTextAppearance(txtTitle, R.style.semi_bold_19)
        } else {
            TextViewCompat.setTextAppearance(txtTitle, R.style.regular_monostreat_19)
        }

        txtTitle.setTextColor(ContextCompat.getColor(this, titleTextColor))
        // -1 means no home icon: both flags turn off and no indicator is set. For example, the
        // default R.drawable.ic_back shows the back arrow and leaves homeEnabled false.
        supportActionBar!!.setDisplayHomeAsUpEnabled(homeIcon != -1)
        supportActionBar!!.setDisplayShowHomeEnabled(homeIcon != -1)
        if (homeIcon != -1) {
            supportActionBar?.setHomeAsUpIndicator(homeIcon)
        }

    }

    /**
     * Only the home item is handled here, but every item, handled or not, is still passed to the
     * superclass and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (homeEnabled) {
                // Needs a DrawerLayout with id drawer_layout in the current layout whenever the
                // menu icon was used.
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            } else {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps a stored search-engine index to the prefix that a query is appended to. Null and any
     * index outside 0..7 give the same prefix as 0. For example, 3 gives the google.com prefix,
     * while 9 falls to the else branch.
     */
    fun getQueryUrl(integer: Int?): String {
        return when (integer) {
            0 -> "https://duckduckgo.com/&q="
            1 -> "https://search.yahoo.com/search?p="
            2 -> "https://www.bing.com/search?q="
            3 -> "https://www.google.com/search?q="
            4 -> "https://www.startpage.com/do/dsearch?query="
            5 -> "https://www.baidu.com/s?wd="
            6 -> "https://yandex.ru/yandsearch?lr=21411&text="
            7 -> "https://search.naver.com/search.naver?ie=utf8&query="
            else -> "https://duckduckgo.com/&q="
        }
    }

    /**
     * 0 gives the WebView default user agent for this device, and 1 gives a fixed desktop Mac
     * Chrome string. Null and every other value give a fixed Android mobile string.
     */
    fun getUserAgentString(integer: Int?): String {
        return when (integer) {
            0 -> {
                WebSettings.getDefaultUserAgent(application)
            }
            1 -> "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36"
            else -> "Mozilla/5.0 (Linux; Android 10; Pixel Build/QP1A.190711.019; wv) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Mobile Safari/537.36"
        }
    }

    /**
     * Checks whether the given text is a valid web URL.
     * @param url The text to check
     *
     * @return `True` If url is valid else `False`
     */
    fun checkUrl(url: String): Boolean {
        // Both checks must pass. For example, "example.com" matches Patterns.WEB_URL, but URLUtil
        // rejects it because it has no scheme, so the result is false.
        return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
    }
	
	/**
	 * color is used twice, as a colour for the popup background and as a background resource for
	 * llGroupOption, so it must resolve in both roles.
	 */
	fun openOptionDialog(context: Context, view: View, color: Int) {
        val popupThemesView =
            layoutInflater.inflate(R.layout.popup_option_menu, null)

        popupWindow = PopupWindow(
            popupThemesView,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.animationStyle = android.R.style.Animation_Dialog
        popupWindow.isOutsideTouchable = true
        // The popup was built focusable, but this false value is the one in force when it is
        // shown.
        popupWindow.isFocusable = false
        popupWindow.setBackgroundDrawable(
            ColorDrawable(ContextCompat.getColor(context, color))
        )
        // The anchor's screen rectangle supplies only the y position: the popup's top is placed at
        // the anchor's bottom. With Gravity.END, the x offset view.left is measured from the right
        // edge.
        val bounds: Rect = locateView(view)!!
        popupWindow.showAtLocation(popupThemesView, Gravity.END or Gravity.TOP, view.left, bounds.bottom)

        val tvAllPages = popupThemesView.findViewById<TextView>(R.id.tvAllPages)
        val tvSettings = popupThemesView.findViewById<TextView>(R.id.tvSettings)
        val llGroupOption = popupThemesView.findViewById<LinearLayout>(R.id.llGroupOption)

        llGroupOption.setBackgroundResource(
            color
        )
        llGroupOption.elevation = 12F
        popupWindow.elevation = 20F
        // isFrom is "1" when the caller is a TorBrowserActivity and "2" otherwise. Both cases use
        // request code 102, so the result handler sees the same code either way.
        tvAllPages.setOnClickListener {

            if (context is TorBrowserActivity) {
                startActivityForResult(
                    Intent(this, AllPagesActivity::class.java).putExtra("isFrom", "1"), 102)
            } else {
                startActivityForResult(
                    Intent(this, AllPagesActivity::class.java).putExtra("isFrom", "2"), 102)
            }

            popupWindow.dismiss()
        }
        // Tor and regular browsers open different settings screens, with request codes 106 and
        // 108, and isFrom carries the caller's simple class name.
        tvSettings.setOnClickListener {
            if (context is TorBrowserActivity) {
                startActivityForResult(
                    Intent(context, TorBrowserSettingsActivity::class.java).putExtra(
                        "isFrom",
                        context::class.java.simpleName
                    ), 106
                )
            } else {

                startActivityForResult(
                    Intent(context, BrowserSettingsActivity::class.java).putExtra(
                        "isFrom",
                        context::class.java.simpleName
                    ), 108
                )
            }
            popupWindow.dismiss()
        }

    }
	
	
	/**
	 * Builds the view's screen rectangle from getLocationOnScreen plus its current width and
	 * height. For example, a view at (40, 100) sized 200 by 60 gives left 40, top 100, right 240
	 * and bottom 160. The result is null only if a NullPointerException is thrown.
	 */
	private fun locateView(v: View): Rect? {
        var loc_int: IntArray = IntArray(2)
        return try {
            v.getLocationOnScreen(loc_int)
            val location = Rect()
            location.left = loc_int[0]
            location.top = loc_int[1]
            location.right = location.left + v.width
            location.bottom = location.top + v.height
            location
        } catch (npe: NullPointerException) {
            null
        }
    }
	
}
