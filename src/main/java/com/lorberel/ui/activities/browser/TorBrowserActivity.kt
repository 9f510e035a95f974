/*
 * Runs an in-app web browser whose WebView is sent through a proxy at localhost port 8118, next to
 * a Tor service started from this screen. onCreate moves stored hidden-service ports into a
 * content provider, registers one local broadcast receiver for status, log, port and bandwidth
 * intents, wires the tab bar and address bar, and starts OrbotService behind a loading dialog. The
 * receiver turns each broadcast into a Message for mStatusUpdateHandler, which calls updateStatus;
 * that method tracks torStatus and, on "ON", dismisses the dialog and switches the idle screen to
 * its connected look. renderWebPage applies the preference-driven WebView settings, installs
 * clients that record history and bookmark state, then loads the URL. onActivityResult feeds URLs
 * back from the bookmark and page-list screens.
 */
package com.lorberel.ui.activities.browser

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.anthonycr.progress.AnimatedProgressBar
import com.google.android.material.tabs.TabLayout
import com.lorberel.R
import com.lorberel.LorbeRel
import com.lorberel.base.BaseBrowserActivity
import com.lorberel.ui.activities.AllPagesActivity
import com.lorberel.ui.activities.BookMarkActivity
import com.lorberel.ui.common.LoadingDialog
import com.lorberel.ui.common.SearchView
import com.lorberel.ui.database.AppDatabase
import com.lorberel.ui.database.model.BookMarkData
import com.lorberel.ui.database.model.HistoryData
import com.lorberel.ui.providers.HSContentProvider
import com.lorberel.ui.utils.getSharedPrefs
import com.lorberel.ui.utils.setProxy

import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.StringTokenizer

import org.torproject.android.service.OrbotService

/**
 * Browser screen that owns the WebView, the Tor status display and the hand-off to the bookmark
 * and page-list screens, using request codes 101, 102 and 106.
 */
class TorBrowserActivity : BaseBrowserActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate and dereferenced with !! by the bookmark, history and progress code, so
     * those paths rely on onCreate having run first.
     */
    var myDatabase: AppDatabase? = null
    /**
     * Separate preferences from getSharedPrefs, read here only for the one-time hidden-service
     * port move; the TOR_* settings come from prefs instead.
     */
    var mPrefs: SharedPreferences? = null
    // Fields for Tor status handling
    var lastStatusIntent: Intent? = null
    /**
     * Last status passed to updateStatus; it starts null and is compared against each new status
     * so that repeats are skipped.
     */
    var torStatus: String? = null
    /**
     * Created in onCreate after the receiver is registered; this is safe because Handler messages
     * run on the main looper only after onCreate returns.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Message.what codes for mStatusUpdateHandler; the STATUS and "log" broadcasts both use this
     * one, and the handler treats any code other than 2 and 3 as a status update.
     */
    val STATUS_UPDATE = 1
    val MESSAGE_TRAFFIC_COUNT = 2
    val MESSAGE_PORTS = 3

    /**
     * When dispatchTouchEvent() an touch event in the window of an activity, the system calls this method. This indicates that an touch event is ongoing.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean
    {
        // Hide keyboard
        if (currentFocus != null) {
            // Any touch while a view holds focus closes the soft keyboard first.
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        // The event is still passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Search engine base URL, refreshed in onResume; search terms are appended to it, and it is
     * the fallback page when the page list returns no URL.
     */
    var queryurl = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // 101 is the bookmark screen: a returned bookmark_url is opened; otherwise the current
            // page is reloaded, because a bookmark may have been removed there.
            if (requestCode == 101) {
                if (data != null && data.hasExtra("bookmark_url")) {
                    // Opened without clearing history, so Back returns to the page shown before
                    // the bookmark list.
                    renderWebPage(data.getStringExtra("bookmark_url")!!)
                } else {
                    if(findViewById<WebView>(R.id.wvTorBrowser) != null)
                        findViewById<WebView>(R.id.wvTorBrowser).reload()
                }
            } else if (requestCode == 102) {
                // 102 is the page-list screen; an empty or missing history_url sends the user back
                // to the search engine home page.
                if (data!!.getStringExtra("history_url").isNullOrEmpty()) {
                    renderWebPage(queryurl)
                } else {
                    // Passing true makes the chosen page the only history entry once it finishes
                    // loading.
                    renderWebPage(data.getStringExtra("history_url")!!, true)
                }
            } else if (requestCode == 106) {
                // For 106, a clearcache extra wipes the WebView cache, and the true argument
                // includes files on disk; a result without it reloads the home page with history
                // cleared.
                if (data != null && data.hasExtra("clearcache")) {
                    findViewById<WebView>(R.id.wvTorBrowser).clearCache(true)
                } else {
                    // The engine index defaults to 0 when TOR_SEARCH_ENGINE has never been stored.
                    renderWebPage(getQueryUrl(prefs.get("TOR_SEARCH_ENGINE", 0)), true)
                }
            }
        }
    }

    override fun onBackPressed()
    {
        // Back first walks the WebView history; it leaves the screen only when there is nothing
        // left to go back to.
        if (findViewById<WebView>(R.id.wvTorBrowser).canGoBack()) {
            findViewById<WebView>(R.id.wvTorBrowser).goBack()
        }else{
            /** stop Tor and leave when the page can't go back */
            val intent = Intent(this, OrbotService::class.java)
            // Stopping OrbotService before leaving ties the Tor service's lifetime to this screen.
            stopService(intent)
            // Goes through the dispatcher, which finishes the activity unless another callback
            // takes the event.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onClick(v: View?)
    {
        // Clicks are routed by comparing the clicked view with each registered view, looked up
        // again on every click.
        if (v == findViewById<AppCompatImageView>(R.id.ivOptionMenu)) {
            // openOptionDialog is inherited; it is given the anchor view and the accent colour
            // used on this screen.
            openOptionDialog(this, findViewById<View>(R.id.ViewTorBroweser), R.color.colorLightBlue)
        } else if (v == findViewById<AppCompatImageView>(R.id.IvBookmarkTor)) {
            // Bookmarking only works once renderWebPage has made the WebView visible, so the idle
            // start screen cannot be bookmarked.
            if (findViewById<WebView>(R.id.wvTorBrowser).visibility==View.VISIBLE) {
                // The address bar text is the lookup key, and Type 1 is the value every bookmark
                // and history row written here uses; an id above 0 means the page is already
                // bookmarked, so the click removes it.
                if (myDatabase!!.getBookMarkDao().getIdByUrl(findViewById<SearchView>(R.id.etTorBrowser).text.toString(), 1) > 0) {
                    // The delete count must be above 0 for the removal to count; otherwise an
                    // error toast is shown and the icon is left unchanged.
                    if (myDatabase!!.getBookMarkDao().delete(myDatabase!!.getBookMarkDao().getIdByUrl(findViewById<SearchView>(R.id.etTorBrowser).text.toString(), 1), 1) > 0) {
                        Toast.makeText(this, getString(R.string.lbl_bookmark_removed), Toast.LENGTH_SHORT).show()
                        findViewById<AppCompatImageView>(R.id.IvBookmarkTor).setImageResource(R.drawable.ic_unselected_bookmark)
                    } else {
                        Toast.makeText(this, getString(R.string.lbl_err_bookmark), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Store the page icon as a Base64 encoded PNG
                    val favicon = findViewById<WebView>(R.id.wvTorBrowser).favicon
                    var faviconString: String? = null
                    if (favicon != null) {
                        val stream = ByteArrayOutputStream()
                        // PNG is lossless, so the quality argument of 25 has no effect; the bytes
                        // are then Base64-encoded so the icon can be stored as text.
                        favicon.compress(Bitmap.CompressFormat.PNG, 25, stream)
                        faviconString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                    }
                    // Title and URL come from the WebView, not the address bar, so a typed but
                    // unloaded address is not saved.
                    val bookMarkData = BookMarkData(null, findViewById<WebView>(R.id.wvTorBrowser)?.title, findViewById<WebView>(R.id.wvTorBrowser)?.url, faviconString, Type = 1)
                    // A row id above 0 means the insert succeeded, and the icon switches to the
                    // selected state.
                    if (myDatabase!!.getBookMarkDao().insert(bookMarkData) > 0) {
                        Toast.makeText(this, getString(R.string.lbl_add_bookmark), Toast.LENGTH_SHORT).show()
                        findViewById<AppCompatImageView>(R.id.IvBookmarkTor).setImageResource(R.drawable.bookmark_select)
                    } else {
                        Toast.makeText(this, getString(R.string.lbl_err_add_bookmark), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else if (v == findViewById<AppCompatImageView>(R.id.search_refresh)) {
            // Refresh reloads whatever the WebView currently holds.
            findViewById<WebView>(R.id.wvTorBrowser).reload()
        }
    }

    /** forwards the Tor service broadcasts to the status handler */
    val mLocalBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A single receiver serves all four filters registered in onCreate and dispatches on the
        // action string.
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without an action is dropped.
            val action = intent.action ?: return
            when (action) {
                "org.torproject.android.intent.action.STATUS" -> {
                    // The raw status intent is kept alongside the message that is forwarded.
                    lastStatusIntent = intent
                    // Message.obtain takes a pooled message already targeted at the handler; only
                    // the status string is copied into its data bundle.
                    val mHandleMsg = Message.obtain(mStatusUpdateHandler, STATUS_UPDATE)
                    mHandleMsg.data.putString("status", intent.getStringExtra("org.torproject.android.intent.extra.STATUS"))
                    mStatusUpdateHandler.sendMessage(mHandleMsg)
                }
                "log" -> {
                    val mHandleMsg = Message.obtain(mStatusUpdateHandler, STATUS_UPDATE)
                    // Log text travels in obj while any status extra goes in the bundle, so the
                    // handler can tell notice lines from state changes.
                    mHandleMsg.obj = intent.getStringExtra("log")
                    mHandleMsg.data.putString("status", intent.getStringExtra("org.torproject.android.intent.extra.STATUS"))
                    mStatusUpdateHandler.sendMessage(mHandleMsg)
                }
                "ports" -> {
                    val mHandleMsg = Message
                        .obtain(mStatusUpdateHandler, MESSAGE_PORTS)
                    // Ports missing from the intent arrive as -1.
                    mHandleMsg.data.putInt("socks", intent.getIntExtra("org.torproject.android.intent.extra.SOCKS_PROXY_PORT", -1))
                    mHandleMsg.data.putInt("http", intent.getIntExtra("org.torproject.android.intent.extra.HTTP_PROXY_PORT", -1))
                    mStatusUpdateHandler.sendMessage(mHandleMsg)
                }
                "bandwidth" -> {
                    // Missing byte counts default to 0.
                    val upload = intent.getLongExtra("up", 0)
                    val download = intent.getLongExtra("down", 0)
                    val written = intent.getLongExtra("written", 0)
                    val read = intent.getLongExtra("read", 0)
                    val mHandleMsg = Message
                        .obtain(mStatusUpdateHandler, MESSAGE_TRAFFIC_COUNT)
                    mHandleMsg.data.putLong("download", download)
                    mHandleMsg.data.putLong("upload", upload)
                    mHandleMsg.data.putLong("readTotal", read)
                    mHandleMsg.data.putLong("writeTotal", written)
                    mHandleMsg.data.putString("status", intent.getStringExtra("org.torproject.android.intent.extra.STATUS"))
                    mStatusUpdateHandler.sendMessage(mHandleMsg)
                }
            }
        }
    }
    /**
     * Created during construction with the no-argument Handler constructor, so it is bound to the
     * main thread's looper and every update runs on the UI thread.
     */
    val mStatusUpdateHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            val mBundle = msg.data
            // Traffic and port messages are unpacked here but change nothing on screen.
            if (msg.what == MESSAGE_TRAFFIC_COUNT) {
                val upload = mBundle.getLong("upload")
                val download = mBundle.getLong("download")
                val readTotal = mBundle.getLong("readTotal")
                val writeTotal = mBundle.getLong("writeTotal")
            } else if (msg.what == MESSAGE_PORTS) {
                val socksPort = mBundle.getInt("socks")
                var httpPort = mBundle.getInt("http")
            } else {
                // Status comes from the bundle and may be null for a log broadcast that carried no
                // status extra.
                val status = msg.data.getString("status")
                var newString = msg.obj as? String
                // Both branches pass the log text and status to updateStatus, which drops a status
                // equal to the last one seen.
                if (torStatus == null && status != null) {
                    updateStatus(newString, status)
                } else {
                    updateStatus(newString, status!!)
                }
                super.handleMessage(msg)
            }
        }
    }

    override fun onCreate(icicle: Bundle?)
    {
        super.onCreate(icicle)
        setContentView(R.layout.activity_tor_browser)
        // prefs is the private preference file named after the package; every TOR_* setting read
        // through get comes from it.
        prefs = applicationContext.getSharedPreferences(applicationContext.packageName, Context.MODE_PRIVATE)
        myDatabase = AppDatabase.getInstance(this)
        mPrefs = getSharedPrefs(applicationContext)
        // Stored entries are comma-separated, and only the first space-separated field of each is
        // used, as an int; for example "80 8080,443" inserts rows for 80 and 443, each with equal
        // name, port and onion_port. A first field that is not a number throws
        // NumberFormatException.
        val hsPorts = mPrefs!!.getString("pref_hs_ports", "")!!
        if (hsPorts.length > 0) {
            val items: StringTokenizer = StringTokenizer(hsPorts, ",")
            val resolver = contentResolver
            while (items.hasMoreTokens()) {
                val portLine: String = items.nextToken()
                val ports: Array<String> = portLine.split(" ").toTypedArray()
                val port = ports[0].toInt()
                val values = ContentValues()
                values.put("name", port)
                values.put("port", port)
                values.put("onion_port", port)
                resolver.insert(HSContentProvider.CONTENT_URI, values)
            }
            // Removing the key after the insert loop makes the move run only once.
            val edit = mPrefs!!.edit()
            edit.remove("pref_hs_ports")
            edit.apply()
        }
        // The same receiver is registered under four filters; the single unregisterReceiver call
        // in onDestroy removes all of them.
        val lbm = LocalBroadcastManager.getInstance(this)
        lbm.registerReceiver(
            mLocalBroadcastReceiver,
            IntentFilter(
                "org.torproject.android.intent.action.STATUS"
            )
        )
        lbm.registerReceiver(
            mLocalBroadcastReceiver,
            IntentFilter(
                "bandwidth"
            )
        )
        lbm.registerReceiver(
            mLocalBroadcastReceiver,
            IntentFilter(
                "log"
            )
        )
        lbm.registerReceiver(
            mLocalBroadcastReceiver,
            IntentFilter(
                "ports"
            )
        )
        findViewById<View>(R.id.ivOptionMenu).setOnClickListener(this)
        findViewById<View>(R.id.IvBookmarkTor).setOnClickListener(this)
        findViewById<View>(R.id.search_refresh).setOnClickListener(this)
        // The safe call and the !! calls on tabs 1 to 4 mean the layout must define at least five
        // tabs.
        findViewById<TabLayout>(R.id.tabTorBrowser).getTabAt(0)?.icon = getDrawable(R.drawable.ic_tor_browser_back)
        findViewById<TabLayout>(R.id.tabTorBrowser).getTabAt(1)!!.icon = getDrawable(R.drawable.ic_bookmarks)
        findViewById<TabLayout>(R.id.tabTorBrowser).getTabAt(2)!!.icon = getDrawable(R.drawable.ic_menu_home)
        findViewById<TabLayout>(R.id.tabTorBrowser).getTabAt(3)!!.icon = getDrawable(R.drawable.ic_pages)
        findViewById<TabLayout>(R.id.tabTorBrowser).getTabAt(4)!!.icon = getDrawable(R.drawable.ic_tor_browser_next)
        // onTabSelected and onTabReselected run the same actions, so tapping the already selected
        // tab repeats its action instead of doing nothing.
        findViewById<TabLayout>(R.id.tabTorBrowser).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        if (findViewById<WebView>(R.id.wvTorBrowser).canGoBack()) {
                            findViewById<WebView>(R.id.wvTorBrowser).goBack()
                        } else {
                            // With no history left, this goes through onBackPressed, which stops
                            // the Tor service and closes the screen.
                            this@TorBrowserActivity.onBackPressed()
                        }
                    }

                    1 -> {
                        // "isFrom" set to "1" is passed to the bookmark screen; the result comes
                        // back in onActivityResult under 101.
                        startActivityForResult(
                            Intent(this@TorBrowserActivity, BookMarkActivity::class.java).putExtra("isFrom", "1"),
                            101
                        )
                    }

                    2 -> {
                        // Home reloads the search engine page and clears history after it loads.
                        renderWebPage(getQueryUrl(prefs.get("TOR_SEARCH_ENGINE", 0)), true)
                    }

                    3 -> {
                        startActivityForResult(
                            Intent(this@TorBrowserActivity, AllPagesActivity::class.java).putExtra("isFrom", "1"),
                            102
                        )
                    }

                    4 -> {
                        // Forward does nothing when there is no forward history.
                        if (findViewById<WebView>(R.id.wvTorBrowser).canGoForward()) {
                            findViewById<WebView>(R.id.wvTorBrowser).goForward()
                        }
                    }
                }
            }

            // Nothing needs undoing when a tab loses selection.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // The same five positions are handled for a repeated tap on the current tab.
                when (tab!!.position) {
                    0 -> {
                        if (findViewById<WebView>(R.id.wvTorBrowser).canGoBack()) {
                            findViewById<WebView>(R.id.wvTorBrowser).goBack()
                        } else {
                            this@TorBrowserActivity.onBackPressed()
                        }
                    }

                    1 -> {
                        startActivityForResult(
                            Intent(this@TorBrowserActivity, BookMarkActivity::class.java).putExtra("isFrom", "1"),
                            101
                        )
                    }

                    2 -> {
                        renderWebPage(getQueryUrl(prefs.get("TOR_SEARCH_ENGINE", 0)), true)
                    }

                    3 -> {
                        startActivityForResult(
                            Intent(this@TorBrowserActivity, AllPagesActivity::class.java).putExtra("isFrom", "1"),
                            102
                        )
                    }

                    4 -> {
                        if (findViewById<WebView>(R.id.wvTorBrowser).canGoForward()) {
                            findViewById<WebView>(R.id.wvTorBrowser).goForward()
                        }
                    }
                }
            }

        })

        // Initialize the loading dialog
        loadingDialog = LoadingDialog(this)
        
        // Initialize the torStatus view based on initial status
        if (torStatus == "ON") {
            // Connected look: white background, the connected label shown, the idle label hidden
            // and the app icon in the centre.
            findViewById<ConstraintLayout>(R.id.clTorBrowser).setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
            findViewById<AppCompatTextView>(R.id.tvTorConnected).visibility=View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvTorBrowser).visibility=View.GONE
            findViewById<AppCompatImageView>(R.id.IvCenterIcon).setImageResource(R.drawable.icn_app)
        }
        
        // Start loading dialog and Tor service
        if (torStatus != "ON" || torStatus == null) {
            // The dialog stays up until updateStatus receives "ON" and dismisses it.
            loadingDialog.startLoading()
            // The START action asks OrbotService to bring Tor up; progress arrives later through
            // the broadcast receiver.
            val service = Intent(this, OrbotService::class.java)
            service.action = "org.torproject.android.intent.action.START"
            startService(service)
        }

        findViewById<SearchView>(R.id.etTorBrowser).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done, Search and Go are all handled as submit; other editor actions return false
                // so the default handling runs.
                if (actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_GO) {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v!!.windowToken, 0)
                    findViewById<SearchView>(R.id.etTorBrowser).clearFocus()
                    // checkUrl is inherited; text that passes it is loaded trimmed, while anything
                    // else becomes a search.
                    if (checkUrl(findViewById<SearchView>(R.id.etTorBrowser).text.toString().trim())) {
                        renderWebPage(findViewById<SearchView>(R.id.etTorBrowser).text.toString().trim())
                    }else{
                        // The untrimmed text is URL-encoded and appended to queryurl; for example
                        // "tor project" is appended as "tor+project".
                        renderWebPage(queryurl+URLEncoder.encode(findViewById<SearchView>(R.id.etTorBrowser).text.toString(), "UTF-8"))
                    }
                    return true
                }
                return false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        val lbm = LocalBroadcastManager.getInstance(this)
        // Unregistering stops broadcasts reaching a destroyed activity and its handler.
        lbm.unregisterReceiver(mLocalBroadcastReceiver)
    }

    override fun onResume()
    {
        super.onResume()
        // Sending the STATUS action asks the service to report its state again; if the service is
        // not running, startService also creates it. The reply comes back through the receiver.
        val i = Intent(this, OrbotService::class.java)
        i.action = "org.torproject.android.intent.action.STATUS"
        startService(i)
        // queryurl is re-read here so a search engine chosen on another screen takes effect on
        // return.
        queryurl = getQueryUrl(prefs.get("TOR_SEARCH_ENGINE", 0))
        
        // Refresh the status display
        if (torStatus == null) {
            // With no status yet, "STOPPING" is stored; the empty message changes nothing on
            // screen.
            updateStatus("", "STOPPING")
        } else {
            // Process with current status
            updateStatus(null, torStatus!!)
        }
    }

    fun renderWebPage(url: String, clearHistory: Boolean = false)
    {
        // The parameters are copied to vars because the URL is rewritten and the WebViewClient
        // below resets clearHistory.
        var url = url
        var clearHistory = clearHistory
        if (url.startsWith("http://")) {
            url = url.replace("http://", "https://")
        }
        findViewById<WebView>(R.id.wvTorBrowser).visibility = View.VISIBLE
        // Pages loaded over HTTPS may not load HTTP sub-resources.
        findViewById<WebView>(R.id.wvTorBrowser).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        findViewById<WebView>(R.id.wvTorBrowser).settings.domStorageEnabled = true
        // Third-party cookies are accepted only when TOR_BLOCK_COOKIES is false, and its default
        // of true blocks them.
        CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById<WebView>(R.id.wvTorBrowser), !prefs.get("TOR_BLOCK_COOKIES", true)!!)
        CookieManager.getInstance().setAcceptCookie(prefs.get("TOR_ENABLE_COOKIES", true)!!)
        // Script permission and automatic window opening follow the same preference, which
        // defaults to enabled.
        if (prefs.get("TOR_ENABLE_JAVASCRIPT", true)!!) {
            findViewById<WebView>(R.id.wvTorBrowser).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.wvTorBrowser).settings.setJavaScriptCanOpenWindowsAutomatically(true)
        } else {
            findViewById<WebView>(R.id.wvTorBrowser).settings.javaScriptEnabled = false
            findViewById<WebView>(R.id.wvTorBrowser).settings.setJavaScriptCanOpenWindowsAutomatically(false)
        }
        // getUserAgentString is inherited and maps the stored index, default 0, to the agent
        // string.
        findViewById<WebView>(R.id.wvTorBrowser).settings.userAgentString = getUserAgentString(prefs.get("TOR_USER_AGENT", 0))
        findViewById<WebView>(R.id.wvTorBrowser).settings.blockNetworkImage = prefs.get("TOR_BLOCK_IMAGES", false)!!
        // A new client is installed on every call, so the clearHistory flag it captures belongs to
        // this call's load.
        findViewById<WebView>(R.id.wvTorBrowser).webViewClient = object : WebViewClient()
        {
            override fun onPageFinished(view: WebView, url: String)
            {
                // With TOR_BROWSING_HISTORY on, which is the default, each finished page adds a
                // history row of Type 1 with the WebView's title and URL.
                if (prefs.get("TOR_BROWSING_HISTORY", true)!!) {
                    myDatabase!!.getHistoryDao().insert(HistoryData(Title = view.title, Url = view.url, Type = 1))
                }
                // History is cleared only after the page finishes, so the new page becomes the
                // only entry; resetting the flag keeps later navigations in history.
                if (clearHistory) {
                    view.clearHistory()
                }
                clearHistory = false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
            {
                super.onPageStarted(view, url, favicon)
                // The address bar follows the WebView's URL as each page starts.
                findViewById<SearchView>(R.id.etTorBrowser).setText(view!!.url)
                findViewById<AnimatedProgressBar>(R.id.wvTorProgressBar).visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
            {
                // Errors in sub-resources are ignored; only main-frame failures stop the page.
                if (!request!!.isForMainFrame) return
                try {
                    view!!.stopLoading()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Only a timeout triggers one reload of the same URL and a toast; any other
                // main-frame error leaves the page stopped.
                if (error!!.errorCode == ERROR_TIMEOUT) {
                    val url = view!!.url!!
                    view.loadUrl(url)
                    Toast.makeText(this@TorBrowserActivity, getString(R.string.lbl_error_connection_establish), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?)
            {
                var message = getString(R.string.notification_error_ssl_cert_invalid)
                // Every branch sets the same string as the default, so the dialog text is the same
                // for all certificate errors.
                when (error!!.primaryError) {
                    SslError.SSL_EXPIRED -> {
                        message = getString(R.string.notification_error_ssl_cert_invalid)
                    }
                    SslError.SSL_IDMISMATCH -> {
                        message = getString(R.string.notification_error_ssl_cert_invalid)
                    }
                    SslError.SSL_NOTYETVALID -> {
                        message = getString(R.string.notification_error_ssl_cert_invalid)
                    }
                    SslError.SSL_UNTRUSTED -> {
                        message = getString(R.string.notification_error_ssl_cert_invalid)
                    }
                    SslError.SSL_DATE_INVALID -> {
                        message = getString(R.string.notification_error_ssl_cert_invalid)
                    }
                    SslError.SSL_INVALID -> message = getString(R.string.notification_error_ssl_cert_invalid)
                }
                val builder = AlertDialog.Builder(this@TorBrowserActivity)
                builder.setMessage(message)
                // Both buttons call cancel on the handler, so the page with the certificate error
                // is not loaded whichever button is chosen.
                builder.setPositiveButton("continue") { dialog, which -> handler!!.cancel() }
                builder.setNegativeButton("cancel") { dialog, which -> handler!!.cancel() }
                val dialog = builder.create()
                dialog.show()
                // Button colours can only be set after show(), because the buttons exist only once
                // the dialog is shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this@TorBrowserActivity, R.color.colorPrimary))
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this@TorBrowserActivity, R.color.colorPrimary))
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // The default returns null, so the WebView fetches every request itself.
                return super.shouldInterceptRequest(view, request)
            }

            // Links followed inside a page get the same http-to-https rewrite; returning true
            // tells the WebView that loadUrl has already taken over.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

                val urlNewString = request!!.url.toString()
                if (urlNewString.startsWith("http://")) {
                    val newUrl = urlNewString.replace("http://", "https://")
                    view!!.loadUrl(newUrl)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

        }
        findViewById<WebView>(R.id.wvTorBrowser).webChromeClient = object : WebChromeClient()
        {
            override fun onProgressChanged(view: WebView?, newProgress: Int)
            {
                // The progress bar tracks loading and hides at 100.
                findViewById<AnimatedProgressBar>(R.id.wvTorProgressBar).progress = newProgress
                if (newProgress == 100) {
                    // Once loading reaches 100, the bookmark icon shows whether the loaded URL has
                    // a Type 1 bookmark.
                    if (myDatabase!!.getBookMarkDao().getIdByUrl(view!!.url!!, 1) > 0) {
                        findViewById<AppCompatImageView>(R.id.IvBookmarkTor).setImageResource(R.drawable.bookmark_select)
                    }else{
                        findViewById<AppCompatImageView>(R.id.IvBookmarkTor).setImageResource(R.drawable.ic_unselected_bookmark)
                    }
                    findViewById<AnimatedProgressBar>(R.id.wvTorProgressBar).visibility = View.GONE
                }
            }
        }
        try {
            // setProxy is called with localhost and port 8118 before each load; if it or loadUrl
            // throws, the error is logged and the page is not loaded.
            setProxy(LorbeRel::class.java.name, applicationContext, findViewById(R.id.wvTorBrowser), "localhost", 8118)
            findViewById<WebView>(R.id.wvTorBrowser).loadUrl(url)
        } catch (e: Exception) {
            Log.e("Orbot", getString(R.string.lbl_err_proxy), e)
        }
        // Update URL bar with the loaded URL
        findViewById<SearchView>(R.id.etTorBrowser).setText(url)
    }

    /**
     * Update Tor status display and handle dialog
     */
    @Synchronized
    fun updateStatus(msg: String?, newTorStatus: String) {
        // gather all the new Tor and Orbot info to display
        val msg = msg ?: ""
        // The notification text defaults to the raw status and is replaced by a localized string
        // for known states.
        var notifyMsg = newTorStatus  // default notification msg is Tor's status
        // Notice lines are shown in the dialog even when the status has not changed.
        if (msg.contains("NOTICE")) {
            loadingDialog.setLoadingStatus(msg)
        }
        // A repeated status returns here, so the UI below changes only on a transition.
        if (newTorStatus == torStatus) {
            // no status change so no need to update
            return
        }
        torStatus = newTorStatus

        if (torStatus == null) return

        when (torStatus) {
            "STARTING" -> {
                // While starting, the dialog shows the starting text; a "Bootstrapped" message
                // then replaces it with the raw progress line.
                notifyMsg = getString(R.string.status_starting_up)
                loadingDialog.setLoadingStatus(notifyMsg)
                if (msg.contains("Bootstrapped")) {
                    loadingDialog.setLoadingStatus(msg)
                }
            }

            "ON" -> {
                // "ON" closes the loading dialog and switches the screen to the connected look;
                // any status not handled below only updates torStatus.
                notifyMsg = getString(R.string.status_activated)
                loadingDialog.setLoadingStatus(notifyMsg)
                loadingDialog.dismissDialog()
                findViewById<ConstraintLayout>(R.id.clTorBrowser).setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<AppCompatTextView>(R.id.tvTorConnected).visibility=View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvTorBrowser).visibility=View.GONE
                findViewById<AppCompatImageView>(R.id.IvCenterIcon).setImageResource(R.drawable.icn_app)
            }

            "STOPPING" -> {
                // While stopping, only notice lines are shown in the dialog.
                if (msg.contains("NOTICE")) {
                    loadingDialog.setLoadingStatus(msg)
                }
            }
        }

    }
}

/**
 * Reads a typed value from the preferences, falling back to the given default
 * (or -1 / false when there is none).
 */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
    // The reified type picks the typed getter, and T is usually inferred from the default; for
    // example get("TOR_SEARCH_ENGINE", 0) calls getInt with 0. Without a default, numbers fall
    // back to -1 and booleans to false, and any other type throws UnsupportedOperationException.
    return when (T::class) {
        // Strings keep a null default, so a missing key returns null.
        String::class -> getString(key, defaultValue as? String) as T?
        Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
        Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
        Float::class -> getFloat(key, defaultValue as? Float ?: -1.0f) as T?
        Long::class -> getLong(key, defaultValue as? Long ?: -1L) as T?
        else -> throw UnsupportedOperationException("Not yet implemented")
    }
}
