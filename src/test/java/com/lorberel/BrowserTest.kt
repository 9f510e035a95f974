/*
 * Exercises the app's browser screens under Robolectric and plays the WebView renderer's part by
 * hand. Tests call the client callbacks for page start, progress, finish and SSL errors directly
 * instead of waiting for real page loads. Screens started for a result are opened through AppHost,
 * and their results go back with receiveResult, so each step of a flow between BrowserActivity and
 * the bookmarks, history and settings screens can be checked. Before each test the AppDatabase
 * singleton is dropped and the cookie manager replaced with one that remembers third-party
 * choices. Assertions read the database's history and bookmark tables and the WebView's URL and
 * settings.
 */
package com.lorberel

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.RoboCookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorberel.ui.activities.AllPagesActivity
import com.lorberel.ui.activities.BookMarkActivity
import com.lorberel.ui.activities.browser.BrowserActivity
import com.lorberel.ui.activities.settings.BrowserSettingsActivity
import com.lorberel.ui.database.AppDatabase
import com.lorberel.ui.database.model.HistoryData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCookieManager
import org.robolectric.shadows.ShadowDialog

/** The renderer reports an untrusted certificate and the user taps continue: what the page is told. */
internal fun continuePastABadCertificate(web: WebView): String {
    // answer records which handler method the browser's client called: "proceed", "cancel", or
    // empty if it called neither.
    var answer = ""
    val handler = object : SslErrorHandler() {
        override fun proceed() { answer = "proceed" }
        override fun cancel() { answer = "cancel" }
    }
    // The error carries no certificate and the view's current URL; the newest dialog's positive
    // button is clicked and the looper idled before answer is read.
    shadowOf(web).webViewClient.onReceivedSslError(web, handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, web.url))
    (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return answer
}

/** The normal browser (jobs 15-18): its WebView's client callbacks are driven here, the host's part. */
@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val prefs get() = AppHost.app.getSharedPreferences(AppHost.app.packageName, Context.MODE_PRIVATE)
    private val db get() = AppDatabase.getInstance(AppHost.app)

    @Before
    fun freshProcess() {
        // Clearing the private static instance makes AppDatabase.getInstance build a new database
        // for this test.
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Setting the shadow's static cookieManager makes CookieManager.getInstance return a
        // RendererCookies.
        ShadowCookieManager::class.java.getDeclaredField("cookieManager").apply { isAccessible = true }.set(null, RendererCookies())
    }

    /** The renderer's cookie store, keeping each view's third-party choice (Robolectric's drops it). */
    private class RendererCookies : RoboCookieManager() {
        /**
         * Choices are keyed by WebView; a view never set reads as false.
         */
        val thirdParty = HashMap<WebView, Boolean>()
        override fun setAcceptThirdPartyCookies(webview: WebView, accept: Boolean) { thirdParty[webview] = accept }
        override fun acceptThirdPartyCookies(webview: WebView) = thirdParty[webview] ?: false
    }

    private fun browser() = AppHost.open(BrowserActivity::class.java, null).get()
    /**
     * Looked up on every access, so it always reads the activity's current view.
     */
    private val Activity.web get() = findViewById<WebView>(R.id.wvBrowser)

    /** Types into the address bar and presses Go, then the renderer loads the page. */
    private fun go(browser: BrowserActivity, text: String) {
        // IME_ACTION_GO runs the activity's editor-action handling as a Go press would; loaded
        // then reports the load to the view's clients.
        browser.findViewById<EditText>(R.id.etBrowser).apply { setText(text) }.onEditorAction(EditorInfo.IME_ACTION_GO)
        loaded(browser.web)
    }

    /** The renderer's part of a page load: started, progress to 100, finished. */
    private fun loaded(web: WebView) {
        shadowOf(web).webViewClient.onPageStarted(web, web.url, null)
        // Progress 100 comes between start and finish as in a complete load; the first test
        // expects the progress bar to be GONE afterwards.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        shadowOf(web).webViewClient.onPageFinished(web, web.url)
    }

    private fun <T : Activity> opened(from: Activity, type: Class<T>, requestCode: Int): T {
        // peek leaves the started intent in the queue, so the request code is checked before
        // AppHost.next takes the intent and opens the screen.
        assertEquals(requestCode, shadowOf(from).peekNextStartedActivityForResult().requestCode)
        return AppHost.next(from, type)
    }

    /** Hands the finished screen's result back to its caller, as the system does. */
    private fun returned(caller: Activity, called: Activity) {
        // Only a finishing screen has a result to give; its resultCode and resultIntent reach the
        // caller's onActivityResult.
        assertTrue(called.isFinishing)
        shadowOf(caller).receiveResult(called.intent, shadowOf(called).resultCode, shadowOf(called).resultIntent)
    }

    private fun popup(browser: BrowserActivity, entry: Int) {
        browser.findViewById<View>(R.id.ivBrowserOptionMenu).performClick()
        // The options menu opens as a PopupWindow, and the entry is looked up in its content view.
        shadowOf(AppHost.app).latestPopupWindow.contentView.findViewById<View>(entry).performClick()
    }

    private fun rows(rv: RecyclerView): List<RecyclerView.ViewHolder> {
        // Idling lets RecyclerView lay out rows after the data changes; rows are sorted by
        // adapterPosition because child order need not match it.
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) }.sortedBy { it.adapterPosition }
    }

    @Test
    fun addressBarLoadsAUrlOrASearchAndRecordsHistory() {
        // With SEARCH_ENGINE 2, text that is not a URL becomes a Bing search with spaces turned
        // into '+', while a full URL loads as typed. History keeps both in load order.
        prefs.edit().putInt("SEARCH_ENGINE", 2).commit()
        val browser = browser()
        go(browser, "tor relays")
        assertEquals("https://www.bing.com/search?q=tor+relays", browser.web.url)
        go(browser, "https://example.com/")
        assertEquals("https://example.com/", browser.web.url)
        assertEquals(View.GONE, browser.findViewById<View>(R.id.wvProgressBar).visibility)
        assertEquals(listOf("https://www.bing.com/search?q=tor+relays", "https://example.com/"),
            db.getHistoryDao().showHistory(2).map { it.Url })
        // Tab 2 loads an empty Bing query, and the bad-certificate prompt ends with "cancel".
        browser.findViewById<TabLayout>(R.id.tabBrowser).getTabAt(2)!!.select()
        assertEquals("https://www.bing.com/search?q=", browser.web.url)
        assertEquals("cancel", continuePastABadCertificate(browser.web))
    }

    @Test
    fun bookmarkToggleAndTheBookmarksScreen() {
        val browser = browser()
        val star = browser.findViewById<View>(R.id.ivBrowserBookmark)
        for (url in listOf("https://example.com/", "https://example.org/", "https://example.net/")) {
            go(browser, url)
            star.performClick()
        }
        // A click on the current page, example.net, removes its bookmark and leaves two; the next
        // click adds it back at the end of the list.
        star.performClick()
        assertEquals(2, db.getBookMarkDao().showBookmarks(2).size)
        star.performClick()
        assertEquals(listOf("https://example.com/", "https://example.org/", "https://example.net/"),
            db.getBookMarkDao().showBookmarks(2).map { it.Url })

        browser.findViewById<TabLayout>(R.id.tabBrowser).getTabAt(1)!!.select()
        // Tab 1 opens the bookmarks screen with request code 101.
        val screen = opened(browser, BookMarkActivity::class.java, 101)
        val list = screen.findViewById<RecyclerView>(R.id.rvBookMark)
        val search = screen.findViewById<EditText>(R.id.etBookMarkSearch)
        // The search ignores case, so "NET" leaves one row; its close icon deletes that bookmark
        // from the database. Clicking the single "ORG" row finishes the screen, and the browser
        // loads that URL.
        search.setText("NET")
        rows(list).single().itemView.findViewById<View>(R.id.listIvBookmarkClose).performClick()
        assertEquals(listOf("https://example.com/", "https://example.org/"), db.getBookMarkDao().showBookmarks(2).map { it.Url })
        search.setText("ORG")
        rows(list).single().itemView.performClick()
        returned(browser, screen)
        assertEquals("https://example.org/", browser.web.url)
    }

    @Test
    fun historyScreenOpensDeletesAndClosesAll() {
        // With these engine settings, the new page opened from the history screen later loads an
        // empty Google search.
        prefs.edit().putInt("SEARCH_ENGINE", 3).putInt("TOR_SEARCH_ENGINE", 1).commit()
        val browser = browser()
        for (url in listOf("https://a.example/", "https://b.example/", "https://c.example/"))
            db.getHistoryDao().insert(HistoryData(null, url, url, 2))

        popup(browser, R.id.tvAllPages)
        var screen = opened(browser, AllPagesActivity::class.java, 102)
        val list = screen.findViewById<RecyclerView>(R.id.rvAllPages)
        // Deleting the second row, b.example, removes it from the database; the list then shows
        // two rows, and clicking the second one, c.example, hands it back for the browser to load.
        rows(list)[1].itemView.findViewById<View>(R.id.listAllpagesIvDelete).performClick()
        assertEquals(listOf("https://a.example/", "https://c.example/"), db.getHistoryDao().showHistory(2).map { it.Url })
        val shown = rows(list)
        assertEquals(2, shown.size)
        shown[1].itemView.performClick()
        returned(browser, screen)
        assertEquals("https://c.example/", browser.web.url)

        // Tab 3 opens the same history screen with 102. Close-all empties history and shows
        // tvNoHistory, and the new-page icon returns to the browser.
        browser.findViewById<TabLayout>(R.id.tabBrowser).getTabAt(3)!!.select()
        screen = opened(browser, AllPagesActivity::class.java, 102)
        screen.findViewById<View>(R.id.btnAllPagesCloseAll).performClick()
        assertTrue(db.getHistoryDao().showHistory(2).isEmpty())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvNoHistory).visibility)
        screen.findViewById<View>(R.id.IvAllpageNewPage).performClick()
        returned(browser, screen)
        assertEquals("https://www.google.com/search?q=", browser.web.url)
    }

    @Test
    fun settingsAreObeyedByTheNextLoad() {
        val browser = browser()
        go(browser, "https://example.com/")
        // By default third-party cookies are refused and JavaScript is on.
        assertFalse(CookieManager.getInstance().acceptThirdPartyCookies(browser.web))
        assertTrue(browser.web.settings.javaScriptEnabled)

        popup(browser, R.id.tvSettings)
        val settings = opened(browser, BrowserSettingsActivity::class.java, 108)
        // The cookie, JavaScript and history switches are flipped and Google is chosen in the
        // search-engine dialog before the screen closes.
        settings.findViewById<View>(R.id.SwtichBlockCookies).performClick()
        settings.findViewById<View>(R.id.SwitchJavaScript).performClick()
        settings.findViewById<View>(R.id.SwitchHistory).performClick()
        settings.findViewById<View>(R.id.llSettingSeachEngine).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        dialog.findViewById<View>(R.id.tvGoogle).performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Google", settings.findViewById<android.widget.TextView>(R.id.tvSettingsSearchEngine).text)
        // finish is needed because returned asserts that the screen is finishing.
        settings.finish()
        returned(browser, settings)

        loaded(browser.web)
        assertEquals("https://www.google.com/search?q=", browser.web.url)
        assertTrue(CookieManager.getInstance().acceptThirdPartyCookies(browser.web))
        assertFalse(browser.web.settings.javaScriptEnabled)
        // The next load accepts third-party cookies and runs without JavaScript. Its Google query
        // is not recorded, so history still holds only example.com.
        assertEquals(listOf("https://example.com/"), db.getHistoryDao().showHistory(2).map { it.Url })
    }
}
