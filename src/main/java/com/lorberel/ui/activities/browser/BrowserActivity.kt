package com.lorberel.ui.activities.browser

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout
import com.lorberel.R
import com.lorberel.LorbeRel
import com.lorberel.base.BaseBrowserActivity
import com.lorberel.ui.activities.AllPagesActivity
import com.lorberel.ui.activities.BookMarkActivity
import com.lorberel.ui.database.AppDatabase
import com.lorberel.ui.database.model.BookMarkData
import com.lorberel.ui.database.model.HistoryData
import com.lorberel.ui.utils.resetProxy

import java.io.ByteArrayOutputStream
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_browser.*

/*--------------------------------------------------------------------------------------------------
    Browser screen in which we display web pages. Here we are also using webview def class and
     using its functions and predefined methods.
     We can add the bookmarks of web page in db and remove the bookmarks from db.
     We can also store browsed history to db.
     By settings in app we can control the cookies and features of webview.
--------------------------------------------------------------------------------------------------*/

class BrowserActivity : BaseBrowserActivity(), View.OnClickListener {

    // Define the database reference.
    var myDatabase: AppDatabase? = null

    // Define the queryurl to store default search engine query.
    var queryurl = ""


    // Define the activity lifecycle method for the initialize the activity class.
    // In Lifecycle method, we can set layout, assign the click listener of views,
    //  we can define declarations and logic realted to screen here.
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the desired view to main view of activity.
        setContentView(R.layout.activity_browser)

        // Initialize the shared preferences.
        prefs = this.getSharedPreferences(packageName, Context.MODE_PRIVATE)

        // Assign the click listener for the views.
        ivBrowserOptionMenu.setOnClickListener(this)
        ivBrowserBookmark.setOnClickListener(this)
        browser_search_refresh.setOnClickListener(this)

        // Get the instance of database.
        myDatabase = AppDatabase.getInstance(this)


        /*----------------------------------------------------------------------------------------------
            Set the icons to specific tabs of tabLayout by general tabPosition.
        ----------------------------------------------------------------------------------------------*/
        tabBrowser.getTabAt(0)?.icon = ContextCompat.getDrawable(this, R.drawable.ic_browser_back)
        tabBrowser.getTabAt(1)!!.icon =
            ContextCompat.getDrawable(this, R.drawable.ic_browser_bookmarks)
        tabBrowser.getTabAt(2)!!.icon = ContextCompat.getDrawable(this, R.drawable.ic_menu_home)
        tabBrowser.getTabAt(3)!!.icon =
            ContextCompat.getDrawable(this, R.drawable.ic_browser_pages)
        tabBrowser.getTabAt(4)!!.icon = ContextCompat.getDrawable(this, R.drawable.ic_browser_next)


        /*----------------------------------------------------------------------------------------------
             Assign the click listener to tabs of the tabLayout
             at runtime to perform the desired action by default tabPosition.
             addOnTabSelectedListener used to provide select,reselect and unselect callbacks of tab of layouts.
         ----------------------------------------------------------------------------------------------*/
        tabBrowser.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // Checking if wvBrowser canGoBack then wvBrowser goBack else onBackPressed.
                        if (wvBrowser!!.canGoBack()) {
                            wvBrowser!!.goBack()
                        } else {
                            onBackPressed()
                        }

                    }
                    1 -> {

                        // Move to the bookmarks screen to see bookmarks with "2" as intent extra for
                        // get the request if open from browser screen or home screen.
                        startActivityForResult(
                            Intent(
                                this@BrowserActivity,
                                BookMarkActivity::class.java
                            ).putExtra("isFrom", "2"), 101
                        )
                    }
                    2 -> {
                        // The prefs property is inherited from BaseBrowserActivity class.
                        // The search engine is read from prefs by the SEARCH_ENGINE key
                        // and its query url is loaded.
                        renderWebPage(getQueryUrl(prefs.getInt("SEARCH_ENGINE", 0)), true)

                    }
                    3 -> {
                        // Move to the AllPagesActivity screen to see the wvBrowser history with "2"
                        // as intent extra for get the request if open from browser screen or home screen.
                        startActivityForResult(
                            Intent(this@BrowserActivity, AllPagesActivity::class.java).putExtra(
                                "isFrom",
                                "2"
                            ), 102
                        )

                    }
                    4 -> {
                        // Checking if wvBrowser canGoForward then wvBrowser goForward.
                        if (wvBrowser!!.canGoForward()) {
                            wvBrowser!!.goForward()
                        }

                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                when (tab!!.position) {
                    0 -> {
                        // Checking if wvBrowser canGoBack then wvBrowser goBack else onBackPressed.
                        if (wvBrowser!!.canGoBack()) {
                            wvBrowser!!.goBack()
                        } else {
                            onBackPressed()
                        }

                    }
                    1 -> {

                        startActivityForResult(
                            Intent(
                                this@BrowserActivity,
                                BookMarkActivity::class.java
                            ).putExtra("isFrom", "2"), 101
                        )
                    }
                    2 -> {
                        // The prefs property is inherited from BaseBrowserActivity class.
                        // The search engine is read from prefs by the SEARCH_ENGINE key
                        // and its query url is loaded.
                        renderWebPage(getQueryUrl(prefs.getInt("SEARCH_ENGINE", 0)), true)

                    }
                    3 -> {
                        // Move to the AllPagesActivity screen to see the wvBrowser history with "2"
                        // as intent extra for get the request if open from browser screen or home screen.
                        startActivityForResult(
                            Intent(this@BrowserActivity, AllPagesActivity::class.java).putExtra(
                                "isFrom",
                                "2"
                            ), 102
                        )

                    }
                    4 -> {
                        // Checking if wvBrowser canGoForward then wvBrowser goForward.
                        if (wvBrowser!!.canGoForward()) {
                            wvBrowser!!.goForward()
                        }

                    }
                }
            }

            // override the onTabUnselected() function for the if any tab unselected.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })


        /*----------------------------------------------------------------------------------------------
                Set the listener to represent when a done, search or go action is selected from the keypad.
                The text of etBrowser is loaded as url if it is valid, otherwise it is searched
                with the default search engine.
        ----------------------------------------------------------------------------------------------*/
        etBrowser.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_GO
                ) {

                    val imn =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imn.hideSoftInputFromWindow(v!!.windowToken, 0)
                    // Get the etBrowser text and clearFocus on etBrowser for hide keyboard.
                    etBrowser.clearFocus()

                    // checkUrl() method checking current tap text url if valid or not.
                    // here calling checkUrl(etBrowser.text.toString().trim()) to check url of current text
                    if (checkUrl(etBrowser.text.toString().trim())) {

                        // calling renderWebPage() method that load the given url in the WebView .
                        renderWebPage(etBrowser.text.toString().trim())
                    } else {
                        // Render the etBrowser text with query url if etBrowser text is not valid.
                        renderWebPage(queryurl + URLEncoder.encode(etBrowser.text.toString(), "UTF-8"))
                    }
                    return true
                }
                // Other actions are not handled here.
                return false
            }
        })

        if (!TextUtils.isEmpty(intent.dataString)) {
            renderWebPage(intent.dataString!!)
        }
    }


    // Define the activity lifecycle method onResume
    override fun onResume() {
        super.onResume()

        // getting the query url from getQueryUrl() calling with user default search url is set in query param.
        // The prefs property is inherited from BaseBrowserActivity class.
        // The search engine is read from prefs by the SEARCH_ENGINE key.
        queryurl = getQueryUrl(prefs.getInt("SEARCH_ENGINE", 0))

    }


    // Dispatch onTouch click, to hide the keyboard
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }


    // Handles the results of the bookmarks, pages and settings screens.
    @Suppress("UNREACHABLE_CODE")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                // Checking for the bookMarkUrl request and reloading the wvBrowser or new url.
                if (data != null && data.hasExtra("bookmark_url")) {
                    renderWebPage(data.getStringExtra("bookmark_url")!!)
                } else {
                    if (wvBrowser != null) {
                        wvBrowser.reload()
                    }
                }
            } else if (requestCode == 102) {
                // Checking for BrowserActivity loading the webview after selection on received urls.
                val historyUrl = data!!.getStringExtra("history_url")
                renderWebPage(
                    if (historyUrl.isNullOrEmpty()) queryurl else historyUrl
                )
            } else if (requestCode == 108) {
                // For clearCache and default search engine changes. This happens by default search engine
                // changes in app settings screen then new selected query url will be render to the wvBrowser.
                // The prefs property is inherited from BaseBrowserActivity class.
                if (data != null && data.hasExtra("clearcache")) {
                    wvBrowser.clearCache(true)
                } else {
                    renderWebPage(getQueryUrl(prefs.getInt("SEARCH_ENGINE", 0)), true)

                }
            }

        }
    }


    // backButtonPressed
    override fun onBackPressed() {
        // if user pressed backButton without using screen view and
        // checking if wvBrowser canGoBack then wvBrowser goBack otherwise
        // move to its previous activity.
        if (wvBrowser!!.canGoBack()) {
            wvBrowser!!.goBack()
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }


    // set click listener to views
    override fun onClick(view: View) {
        if (view == ivBrowserOptionMenu) {
            // Open the option dialog with the browser option menu color.
            openOptionDialog(this, ViewBrowser, R.color.colorBrowserOptionMenu)

        } else if (view == ivBrowserBookmark) {
            // This is condition checks the visibility of wvBrowser and if it's true
            // then we checked the current text url from database for valid url or not.
            if (wvBrowser.visibility == View.VISIBLE) {

                // Look up the current url in the bookmarks.
                val bookmarkId = myDatabase!!.getBookMarkDao().getIdByUrl(etBrowser.text.toString(), 2)
                // If the current url is already bookmarked then delete it from the bookmarks.
                if (bookmarkId > 0) {
                    val delete = myDatabase!!.getBookMarkDao().delete(bookmarkId, 2)
                    if (delete > 0) {
                        Toast.makeText(
                            this,
                            getString(R.string.lbl_bookmark_removed),
                            Toast.LENGTH_SHORT
                        ).show()
                        ivBrowserBookmark.setImageResource(R.drawable.ic_unselected_bookmark)
                    } else {
                        Toast.makeText(this, getString(R.string.lbl_err_bookmark), Toast.LENGTH_SHORT).show()
                    }
                } else {

                    // Bookmark keeps the title, url and favicon of the current page.
                    val title = wvBrowser?.title
                    val surl = wvBrowser?.url
                    val favicon = wvBrowser!!.favicon
                    val bookMarkDao = myDatabase!!.getBookMarkDao()
                    var encodedIcon: String? = null

                    // Checking if favicon not null and compressed image and converted it to String format.
                    if (favicon != null) {
                        val stream = ByteArrayOutputStream()
                        favicon.compress(Bitmap.CompressFormat.PNG, 25, stream)
                        encodedIcon = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                    }

                    val bookMarkData =
                        BookMarkData(
                            null,
                            title,
                            surl,
                            encodedIcon,
                            2
                        )

                    // Insert the bookmark into the bookmarks table using its dao.
                    if (bookMarkDao.insert(bookMarkData) > 0) {
                        Toast.makeText(this, getString(R.string.lbl_add_bookmark), Toast.LENGTH_SHORT).show()
                        ivBrowserBookmark.setImageResource(R.drawable.bookmark_select)
                    } else {
                        Toast.makeText(this, getString(R.string.lbl_err_add_bookmark), Toast.LENGTH_SHORT).show()
                    }

                }
            }

        } else if (view == browser_search_refresh) {
            wvBrowser.reload()
        }

    }


    // loadurl to webview and do the settings related to webview.
    @SuppressLint("JavascriptInterface")
    fun renderWebPage(url: String, iscleared: Boolean = false) {
        // Cleared once after the first finished page when requested.
        var clearHistory = iscleared

        // Set the visibility of wvBrowser to visible.
        wvBrowser.visibility = View.VISIBLE
        val webSettings = wvBrowser.settings

        val cookieManager = CookieManager.getInstance()

        // Third-party cookies are accepted unless BLOCK_COOKIES is on.
        cookieManager.setAcceptThirdPartyCookies(
            wvBrowser,
            !prefs.getBoolean("BLOCK_COOKIES", true)
        )

        // getting value for the given key of preference from shared prf. ENABLE_COOKIES..
        CookieManager.getInstance()
            .setAcceptCookie(prefs.getBoolean("ENABLE_COOKIES", true))

        // getting value for the given key of preference from shared prf. ENABLE_JAVASCRIPT..

        if (prefs.getBoolean("ENABLE_JAVASCRIPT", true)) {
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
        } else {
            webSettings.javaScriptEnabled = false
            webSettings.javaScriptCanOpenWindowsAutomatically = false
        }

        // getting value for the given key of preference from shared prf. USER_AGENT..
        // getUserAgentString(params) called and returned the value of string type.
        webSettings.userAgentString =
            getUserAgentString(prefs.getInt("USER_AGENT", 0))

        // getting value for the given key of preference from shared prf. BLOCK_IMAGES..
        webSettings.blockNetworkImage = prefs.getBoolean("BLOCK_IMAGES", false)

        /*----------------------------------------------------------------------------------------------
            Make the connection with the WebView by the WebviewClient
            which handles the callbacks for an events occurring in the  native WebView.
            WebView and webClient needs to be connected to each other to get the callbacks as here
            WebView call the onPageFinished() and onPageStarted() of web client.
        ----------------------------------------------------------------------------------------------*/
        wvBrowser.webViewClient = object : WebViewClient() {

            // Called when a page starts to load. Shows its url and the progress bar.
            override fun onPageStarted(view: WebView?, urls: String?, favicon: Bitmap?) {
                super.onPageStarted(view, urls, favicon)
                etBrowser.setText(view!!.url)
                wvProgressBar.visibility = View.VISIBLE
            }

            // Called when any page is loaded by the WebView on finish loading.
            override fun onPageFinished(view: WebView, url: String) {
                // The prefs property is inherited from BaseBrowserActivity class.
                // getting value for the given key of preference from shared prf. BROWSING_HISTORY..
                if (prefs.getBoolean("BROWSING_HISTORY", true)) {
                    // History entry keeps the title and url of the finished page.
                    val historyData = HistoryData(null, view.title, view.url, 2)
                    // insert the historyData object in the table of db
                    // by using dao class function.
                    myDatabase!!.getHistoryDao().insert(historyData)
                }
                // Clear the back history once if it was requested for this load.
                if (clearHistory) {
                    view.clearHistory()
                    clearHistory = false
                }
            }


            /*----------------------------------------------------------------------------------------------
                On an SSL error ask the user whether to continue loading the site or cancel.
            ----------------------------------------------------------------------------------------------*/
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                val message: String = when (error!!.primaryError) {
                    SslError.SSL_DATE_INVALID -> getString(R.string.notification_error_ssl_cert_invalid)
                    SslError.SSL_EXPIRED -> getString(R.string.notification_error_ssl_cert_invalid)
                    SslError.SSL_IDMISMATCH -> getString(R.string.notification_error_ssl_cert_invalid)
                    SslError.SSL_INVALID -> getString(R.string.notification_error_ssl_cert_invalid)
                    SslError.SSL_NOTYETVALID -> getString(R.string.notification_error_ssl_cert_invalid)
                    SslError.SSL_UNTRUSTED -> getString(R.string.notification_error_ssl_cert_invalid)
                    else -> getString(R.string.notification_error_ssl_cert_invalid)
                }
                val builder = AlertDialog.Builder(this@BrowserActivity)
                builder.setMessage(message)
                builder.setPositiveButton("continue") { _, _ -> handler!!.cancel() }
                builder.setNegativeButton("cancel") { _, _ -> handler!!.cancel() }
                val dialog = builder.create()
                dialog.show()
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this@BrowserActivity, R.color.colorPrimary))
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(this@BrowserActivity, R.color.colorPrimary))
            }
        }

        /*----------------------------------------------------------------------------------------------
            WebChromeClient reports the loading progress of the page through onProgressChanged().
        ----------------------------------------------------------------------------------------------*/
        wvBrowser.webChromeClient = @TargetApi(Build.VERSION_CODES.M)
        object : WebChromeClient() {
            // update the progress bar and, after loading is finished,
            // show whether the page is bookmarked.
            override fun onProgressChanged(view: WebView?, progress: Int) {

                wvProgressBar.progress = progress
                // The url of website is passed as a variable to view at the onProgressChanged
                // callback of webView so we can get the url out of the view.
                if (progress == 100) {
                    val sURL = view!!.url!!

                    // here use the dao methods of database to get the current website is
                    // book marked or not.
                    if (myDatabase!!.getBookMarkDao().getIdByUrl(sURL, 2) > 0) {
                        ivBrowserBookmark.setImageResource(R.drawable.bookmark_select)
                    } else {
                        ivBrowserBookmark.setImageResource(R.drawable.ic_unselected_bookmark)
                    }
                    wvProgressBar.visibility = View.GONE
                }
            }
        }

        // Reset the proxy, then load the url into the webView.
        resetProxy(LorbeRel::class.java.name, applicationContext)

        wvBrowser.loadUrl(url)
        etBrowser.setText(url)
    }

}
