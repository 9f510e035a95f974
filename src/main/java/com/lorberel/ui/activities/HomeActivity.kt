/*
 * Home screen of a VPN client that loads servers and account status through an async facade, picks
 * a server and protocol, and starts or stops the tunnel. onResume fills serverList via
 * loadInitialData, which calls initCurrentServer to build protocolsList, choose configuredServer
 * and register vpnStatusChangedListener. The connection state lives only in the text of
 * tvConnectStatus, which the status listener and disconnect write and every connect, disconnect
 * and reconnect branch compares against string resources. Drawer items and buttons open other
 * screens; results from server, protocol and app-list screens arrive through onActivityResult and
 * may reconnect.
 */
package com.lorberel.ui.activities

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout
import com.google.android.material.textview.MaterialTextView
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUProtoConfig
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VPNUServer
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities.VpnStatus
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.VpnStatusChangedListener
import com.lorberel.R
import com.lorberel.base.BaseActivity
import com.lorberel.base.BaseViewModel
import com.lorberel.databinding.ActivityMainBinding
import com.lorberel.sdk.VPNUAsyncFacade
import com.lorberel.sdk.VPNUAsyncFacade.AsyncOperationListener
import com.lorberel.sdk.VPNUAsyncFacade.VpnConnectionListener
import com.lorberel.ui.activities.browser.BrowserActivity
import com.lorberel.ui.activities.browser.TorBrowserActivity
import com.lorberel.ui.activities.tutorial.TutorialActivity
import com.lorberel.ui.common.LoadingDialog
import com.lorberel.ui.common.SharedPref
import com.lorberel.ui.utils.PreferencesManager
import java.util.Date
import kotlin.reflect.KClass

class HomeActivity : BaseActivity<BaseViewModel, ActivityMainBinding>(), View.OnClickListener {
    /**
     * Launch count read in initControls, written back incremented or reset to 1 on the third
     * launch.
     */
    private var appLaunchedFor: Int = 0

    override val modelClass: KClass<BaseViewModel>
        get() = BaseViewModel::class

    override val layoutId: Int
        get() = R.layout.activity_main

    /**
     * Local copy of the facade's server list, typed Any so entries that are not VPNUServer are
     * skipped by the is-checks; while non-empty it makes loadInitialData return at once.
     */
    var serverList: ArrayList<Any> = arrayListOf()
    /**
     * Latest account status; secondsLeft above zero is the condition every connect path and the
     * connected status branch check, with null counted as 0.
     */
    var statusInfo: KSAccountStatus? = null
    /**
     * Server used by the connect button and by reconnects after protocol or app-list changes; set
     * by checkLastConfiguredServer and by startVpn.
     */
    var configuredServer: VPNUServer? = null

    /**
     * Display label of the chosen protocol, restored at construction from the label saved after
     * the last successful connect; startVpn maps it to a protocol id.
     */
    var selectedProto: String =
        PreferencesManager.getInstance()?.getPreference(
            "LAST_PROTOCOL",
            "IKEv2 (IPSec)"
        ) ?: "IKEv2 (IPSec)"
    /**
     * Single dialog created in initControls and reused by every showRatingDialog call.
     */
    private var ratingdialog: Dialog? = null



    private val vpnuAsyncFacade: VPNUAsyncFacade = VPNUAsyncFacade.getInstance()

    /**
     * Asks the facade for account status and stores it in statusInfo on the UI thread; on failure
     * statusInfo keeps its previous value.
     */
    fun checkAccountStatus() {
        vpnuAsyncFacade.loadAccountStatus(object :
            AsyncOperationListener<Any?> {
            override fun onCompleted(results: Any?) {

                val status = results as KSAccountStatus?
                status?.let {
                    // expiredDate is read as seconds since the epoch, so it is multiplied by 1000
                    // for Date, e.g. 1700 becomes Date(1700000).
                    val expiredDate = it.expiredDate.toString() + "==>" + Date(it.expiredDate * 1000)
                    Log.e("expiredDate==>", expiredDate)
                    Log.e(
                        "==>",
                        "isExpired : ${it.isExpired}  isTrialPeriod : ${it.isTrialPeriod}  secondsLeft : ${it.secondsLeft}"
                    )
                }
                runOnUiThread {
                    status?.let {
                        statusInfo = it
                    }
                }
            }

            override fun onException(exception: KSException) {
                exception.printStackTrace()
                Log.e("==>handleStatus", "==>${exception.localizedMessage}")
            }
        })
    }

    /**
     * Picks configuredServer from serverList without changing the connection. When the
     * configurator remembers a server, the matching list entry is adopted, and configuredServer
     * stays as it was if nothing matches. Otherwise the last optimal server wins because the loop
     * never breaks, e.g. [A optimal, B, C optimal] gives C, then the first VPNUServer, then null
     * for an empty list.
     */
    fun checkLastConfiguredServer() {
        val configurator = VPNUFacade.getInstance().vpnuConfigurator
        val lastConfiguredServer = configurator.lastConfiguredServer

        if (lastConfiguredServer != null) {
            // Skips the search when the current choice already matches, so the list is scanned
            // only on a change.
            if (configuredServer == null || !lastConfiguredServer.isSame(configuredServer)) {
                for (server in serverList) {
                    if (server is VPNUServer && server.isSame(lastConfiguredServer)){
                        configuredServer = server
                    }
                }
            }
        } else {
            var lastConfServer: VPNUServer? = null

            for (server in serverList) {
                if (server is VPNUServer && server.isOptimal) {
                    lastConfServer = server
                }
            }

            // No optimal server: fall back to the first server in the list
            if (lastConfServer == null && !serverList.isEmpty()) {
                for (server in serverList) {
                    if (server is VPNUServer) {
                        lastConfServer = server
                        break
                    }
                }
            }
            configuredServer = lastConfServer
        }
    }

    /**
     * Stops the tunnel, then on the UI thread resets the status text, colour and icon and only
     * afterwards runs onDisconnect, so chained reconnects start from the disconnected state. On
     * failure onDisconnect never runs and the UI keeps showing connected.
     */
    fun disconnect(onDisconnect : ()-> Unit) {
        vpnuAsyncFacade.stopVpnAsync(object : AsyncOperationListener<Any?> {
            override fun onCompleted(results: Any?) {
                runOnUiThread {
                    findViewById<AppCompatImageView>(R.id.btnHomeConnect)
                        .setImageResource(R.drawable.ic_disconnect)
                    findViewById<MaterialTextView>(R.id.tvConnectStatus).text = getString(R.string.lbl_home_disconnect)
                    findViewById<MaterialTextView>(R.id.tvConnectStatus).setTextColor(ContextCompat.getColor(this@HomeActivity,R.color.colorBlue))
                    onDisconnect.invoke()
                }
            }

            override fun onException(exception: KSException) {
                Log.e("stopVpnAsync==>", exception.localizedMessage ?: "")
            }
        })


    }



    /**
     * Runs setup once: notification permission on API 33 and later, transparent status bar,
     * passcode check, click listeners and the launch counter.
     */
    override fun initControls() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // 555 is the request code of the permission request; its result is not handled in this
            // file.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                555
            )

        }

        setToolbar(getString(R.string.lbl_title_vpn), true, R.color.colorWhite, android.R.color.transparent, R.drawable.ic_menu)

        this.window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            statusBarColor = Color.TRANSPARENT


            setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.bg_home))
        }

        prefs = SharedPref.init(this)
        val isPassCodeSet = SharedPref.get(prefs, "IS_PASSCODE_SET", false)!!

        // The passcode screen opens on top while setup here continues beneath it.
        if (isPassCodeSet) {
            startActivity(
                Intent(this, PasscodeActivity::class.java).putExtra(
                    "isFrom",
                    "check_passlock"
                )
            )
        }

        appLaunchedFor = SharedPref.get(prefs, "APP_LAUNCH_COUNT", 1)!!

        binding.btnTorBrowser.setOnClickListener(this)
        binding.btnBrowser.setOnClickListener(this)
        binding.btnSpeedTest.setOnClickListener(this)
        binding.btnHomeConnect.setOnClickListener(this)
        binding.btnServer.setOnClickListener(this)
        binding.llVpnPlans.setOnClickListener(this)
        binding.tvVersion.text = getString(R.string.lbl_version_name, "2.0.8")

        ratingdialog = Dialog(this)

        // Ask for a rating on the third launch, then restart the count
        if (appLaunchedFor == 3){
            showRatingDialog()
            SharedPref.set(prefs, "APP_LAUNCH_COUNT", 1)
        }else{
            SharedPref.set(prefs, "APP_LAUNCH_COUNT", ++appLaunchedFor)
        }

    }

    /**
     * Rebuilds protocolsList from the account's allowed protocol ids, syncs configuredServer,
     * pushes the current VPN status through the listener once and then subscribes it to later
     * changes.
     */
    fun initCurrentServer() {
        protocolsList.clear()
        var availableProtocol: List<String>? = vpnuAsyncFacade.accountStatus?.availableProtocol
        // An empty list means every protocol the SDK supports; a null list stays null and leaves
        // protocolsList empty, which hides the protocol menu.
        if (availableProtocol != null && availableProtocol.isEmpty()) {
            availableProtocol = VPNUProtoConfig.getSupportedProtocolsString()
        }

        // contains matches whole ids, and labels are added in this fixed order, e.g. ids [ikev2,
        // wise-preferred-udp] give the IKEv2 label at index 0 and the UDP label at index 1, the
        // indices the protocol screen returns.
        if (availableProtocol?.contains("ikev2") == true) {
            protocolsList.add("IKEv2 (IPSec)")
        }
        if (availableProtocol?.contains("openvpn-plain") == true) {
            protocolsList.add("OpenVPN plain")
        }
        if (availableProtocol?.contains("wise-preferred-tcp") == true) {
            protocolsList.add("DordeZo Wise (TCP)")
        }
        if (availableProtocol?.contains("wise-preferred-udp") == true) {
            protocolsList.add("DordeZo Wise (UDP)")
        }



        checkLastConfiguredServer()
        vpnuAsyncFacade.getVpnStatusAsync(object : AsyncOperationListener<Any?> {
            override fun onCompleted(results: Any?) {
                vpnStatusChangedListener.onStatusChanged(results as VpnStatus)
            }

            override fun onException(exception: KSException) {
                Log.e("refreshStatus==>", exception.localizedMessage ?: "")
            }

        })
        // Registered here and removed in onDestroy; without the removal a destroyed activity would
        // keep receiving status callbacks.
        VPNUFacade.getInstance().vpnuConfigurator.addOnStatusChangedListener(vpnStatusChangedListener)
    }

    /**
     * Fills serverList and statusInfo from the facade, fetching from the network behind a loading
     * dialog only when the facade holds no servers yet, then runs initCurrentServer.
     */
    fun loadInitialData() {

        // Data already loaded on an earlier resume, so nothing repeats; after a failed fetch the
        // list stays empty and the next resume tries again.
        if (!serverList.isEmpty())
            return

        // This local shadows the field, so the check reads the facade's cached list; the
        // this@HomeActivity and this qualifiers below write the field.
        var serverList = vpnuAsyncFacade.serverList
        if (serverList == null || serverList.isEmpty()) {
            var loadingDialog = LoadingDialog(this)
            loadingDialog.setLoadingStatus("Fetching servers...")
            loadingDialog.startLoading()

            vpnuAsyncFacade.loadInitialData(object : AsyncOperationListener<Any?> {
                override fun onCompleted(results: Any?) {
                    this@HomeActivity.serverList.clear()
                    this@HomeActivity.serverList.addAll(vpnuAsyncFacade.serverList)
                    statusInfo = vpnuAsyncFacade.accountStatus
                    initCurrentServer()
                    loadingDialog.dismissDialog()
                }

                override fun onException(exception: KSException) {
                    exception.printStackTrace()
                    Log.e("loadInitialData==>", exception.localizedMessage ?: "")
                    // On failure the dialog is closed but initCurrentServer is not run, so no
                    // protocols or status listener are set up yet.
                    loadingDialog.dismissDialog()
                }
            })
        } else {
            this.serverList.clear()
            this.serverList.addAll(vpnuAsyncFacade.serverList)
            statusInfo = vpnuAsyncFacade.accountStatus
            initCurrentServer()
        }


    }

    /**
     * Request codes: 103 shows the server controls, 104 returns a server index, 105 a protocol
     * index and 109 follows the app-list screen; a result other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 103 && resultCode == RESULT_OK -> {
                binding.btnServer.visibility = View.VISIBLE
                binding.tvServer.visibility = View.VISIBLE
            }
            requestCode == 104 && resultCode == RESULT_OK -> {
                val position = data?.getIntExtra("position", 1)!!

                if (findViewById<MaterialTextView>(R.id.tvConnectStatus).text == getString(R.string.lbl_home_connected)) {
                    disconnect {
                        // The index addresses the facade's server list, not the local copy; a live
                        // connection is stopped first, then the chosen server is started.
                        startVpn(vpnuAsyncFacade.serverList[position] as VPNUServer)
                    }
                } else {
                    // With no time left, the purchase dialog runs first and connects from its
                    // callback.
                    if ((statusInfo?.secondsLeft ?: 0L) > 0L) {
                        startVpn(vpnuAsyncFacade.serverList[position] as VPNUServer)
                    } else {
                        showPurchaseDialog {
                            startVpn(vpnuAsyncFacade.serverList[position] as VPNUServer)
                        }
                    }
                }
            }
            requestCode == 105 && resultCode == RESULT_OK -> {
                val position = data?.getIntExtra("position", 0)!!

                // Picking the current protocol again does nothing; a new one is saved in
                // selectedProto and reconnects configuredServer only while connected, otherwise it
                // applies on the next connect.
                if (protocolsList[position] != selectedProto) {
                    selectedProto = protocolsList[position]
                    if (findViewById<MaterialTextView>(R.id.tvConnectStatus).text == getString(R.string.lbl_home_connected)) {
                        disconnect { startVpn(configuredServer!!) }
                    }
                }


            }
            // After the app-list screen a live connection is restarted on the same server so the
            // new settings take effect.
            requestCode == 109 && resultCode == RESULT_OK -> {
                if (findViewById<MaterialTextView>(R.id.tvConnectStatus).text == getString(R.string.lbl_home_connected)) {
                    disconnect {
                        this.configuredServer?.let {
                            startVpn(configuredServer!!)
                        }

                    }
                }
            }
        }
    }

    /**
     * Back closes an open drawer before it leaves the screen.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else
            super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v) {
            // The Tor, browser and speed-test buttons each check for an active connected network
            // first and show a toast instead of opening when there is none.
            binding.btnTorBrowser -> {
                val conMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (conMgr.activeNetworkInfo == null || !conMgr.activeNetworkInfo!!.isConnected) {
                    Toast.makeText(
                        this,
                        getString(R.string.default_internet_message),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                val isRatingDialogShown =
                    SharedPref.get(prefs, "IS_RATING_DIALOG_TOR_SHOWN", false)!!
                // The first tap only shows the rating dialog and sets the flag; the browser opens
                // on a later tap.
                if (isRatingDialogShown) {
                    startActivity(Intent(this, TorBrowserActivity::class.java))

                } else {
                    showRatingDialog()
                    SharedPref.set(prefs, "IS_RATING_DIALOG_TOR_SHOWN", true)
                }

            }
            binding.btnBrowser -> {
                val conMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (conMgr.activeNetworkInfo == null || !conMgr.activeNetworkInfo!!.isConnected) {
                    Toast.makeText(
                        this,
                        getString(R.string.default_internet_message),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                startActivity(Intent(this, BrowserActivity::class.java))

            }
            binding.btnSpeedTest -> {

                val conMgr = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (conMgr.activeNetworkInfo == null || !conMgr.activeNetworkInfo!!.isConnected) {
                    Toast.makeText(
                        this,
                        getString(R.string.default_internet_message),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                startActivity(Intent(this, SpeedTestActivity::class.java))

            }
            binding.btnHomeConnect -> {
                // A status text other than connected or disconnected, such as connecting, makes
                // this tap do nothing.
                if (findViewById<MaterialTextView>(R.id.tvConnectStatus).text == getString(R.string.lbl_home_connected)) {
                    disconnect {  }
                } else if (findViewById<MaterialTextView>(R.id.tvConnectStatus).text == getString(R.string.lbl_home_disconnect)) {

                    val isRatingDialogShown =
                        SharedPref.get(prefs, "IS_RATING_DIALOG_VPN_SHOWN", false)!!
                    // Same once-only rating dialog as the Tor button: the first tap in the
                    // disconnected state shows it and does not connect.
                    if (!isRatingDialogShown) {
                        showRatingDialog()
                        SharedPref.set(prefs, "IS_RATING_DIALOG_VPN_SHOWN", true)
                    } else {
                        if ((statusInfo?.secondsLeft ?: 0L) > 0L) {
                            if (this.configuredServer != null) {
                                startVpn(configuredServer!!)
                            } else {
                                if (!serverList.isEmpty())
                                    startActivityForResult(
                                        Intent(this, SelectServerActivity::class.java),
                                        104
                                    )
                            }
                        } else {
                            // With no time left the purchase dialog opens and afterwards reloads
                            // account status instead of connecting.
                            showPurchaseDialog{
                                checkAccountStatus()
                            }
                        }

                    }
                }
            }
            binding.btnServer -> {
                if (!serverList.isEmpty()) {
                    val intent = Intent(this, SelectServerActivity::class.java)
                    if (this.configuredServer != null)
                        // Name and region are joined with no separator, e.g. name Paris with
                        // region FR gives ParisFR.
                        intent.putExtra("name", this.configuredServer!!.name + this.configuredServer!!.region)

                    startActivityForResult(intent, 104)
                }
            }
            binding.llVpnPlans -> {
                showPurchaseDialog {
                    checkAccountStatus()
                }
            }
        }
    }

    /**
     * Dismisses a showing rating dialog, stores PASSCODE_VERIFIED as false and unsubscribes the
     * status listener before the base teardown.
     */
    override fun onDestroy() {
        Toast.makeText(this, "TOR app closed", Toast.LENGTH_LONG).show()

        if (ratingdialog != null) {
            if (ratingdialog!!.isShowing)
                ratingdialog!!.dismiss()
        }
        SharedPref.set(prefs, "PASSCODE_VERIFIED", false)
        VPNUFacade.getInstance().vpnuConfigurator.removeOnStatusChangedListener(vpnStatusChangedListener)
        super.onDestroy()
    }

    /**
     * Dispatches drawer items by their view tag, which must hold an integer string; tags without a
     * branch do nothing, and the drawer closes in every case.
     */
    fun onMenuClick(view: View) {
        when (view.tag.toString().toInt()) {
            2 -> {
                startActivityForResult(
                    Intent(this, AppUsingVPNActivity::class.java),
                    109
                )
            }
            4 -> {
                startActivity(Intent(this, AboutSubscriptionActivity::class.java))
            }
            5 -> {
                if (!protocolsList.isEmpty()) {
                    val intent = Intent(this, SelectProtocolActivity::class.java)
                    intent.putStringArrayListExtra("data", protocolsList)
                    // indexOf gives -1 when the saved label is not in the current list, so the
                    // protocol screen then gets no valid preselection.
                    intent.putExtra("position", protocolsList.indexOf(selectedProto))
                    startActivityForResult(intent, 105)
                }
            }
            6 -> {
                startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            }
            7 -> {
                startActivity(Intent(this, TutorialActivity::class.java))
            }
            8 -> {
                if (findViewById<MaterialTextView>(R.id.tvConnectStatus).text == getString(R.string.lbl_home_connected)) {
                    disconnect {  }
                }
            }
            else -> {
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
    }

    override fun onResume() {
        super.onResume()

        // Before loading, an unauthorized facade gets login and password from preferences, each
        // only when its field is empty; with both present, purchases are checked first and loading
        // runs in that callback, and otherwise loading runs at once.
        if (!vpnuAsyncFacade.isAuthorized) {
            if (TextUtils.isEmpty(vpnuAsyncFacade.strlogin) && PreferencesManager.getInstance() != null)
                vpnuAsyncFacade.strlogin = PreferencesManager.getInstance()?.getPreference("LOGIN_PREF", "")

            if (!TextUtils.isEmpty(vpnuAsyncFacade.strlogin) && TextUtils.isEmpty(vpnuAsyncFacade.strpassword) && PreferencesManager.getInstance() != null)
                vpnuAsyncFacade.strpassword = PreferencesManager.getInstance()?.getPreference("PASSWORD_PREF", "<DEFAULT_PASSWORD>")

            if ((!TextUtils.isEmpty(vpnuAsyncFacade.strlogin) && !TextUtils.isEmpty(vpnuAsyncFacade.strpassword))) {
                getPurchases {
                    runOnUiThread {
                        loadInitialData()
                        // A non-blank message from the purchase check is shown as a long toast
                        // after loading starts.
                        it?.let {
                            if (it.isNotBlank()) {
                                Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    }

                }
            } else {
                loadInitialData()
            }
        } else {
            loadInitialData()
        }
    }

    /**
     * Shows the server name, or Optimal Location when no server is chosen or it is the one named
     * Optimal.
     */
    fun showServerName() {
        if (configuredServer != null && configuredServer?.name != "Optimal") {
            binding.btnServer.text = configuredServer?.name
        } else binding.btnServer.text = "Optimal Location"
    }

    /**
     * Fills the shared dialog with a new view on each call; as it cannot be cancelled, only Yes or
     * No closes it. Yes opens the store app's page for this package, or the store web page when no
     * app handles the market link.
     */
    fun showRatingDialog() {
        ratingdialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = LayoutInflater.from(this).inflate(R.layout.layout_rateing_dialog, null)
        ratingdialog?.setContentView(view)

        ratingdialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        ratingdialog!!.setCancelable(false)
        view.findViewById<AppCompatButton>(R.id.btnNo).setOnClickListener {
            ratingdialog?.dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btnYes).setOnClickListener {
            ratingdialog?.dismiss()
            // Open the store app, or the store web page when no store app is installed
            try {
                val uri = Uri.parse("market://details?id=" + this.packageName)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName)
                    )
                )
            }
        }
        // Showing a dialog on a finishing activity fails with a window token error, so it is
        // skipped then.
        if (!isFinishing) {
            ratingdialog?.show()
        }
    }

    /**
     * Turns VPN status codes into UI: codes 2 and 3 show connecting with the ripple running, 7
     * shows connected when time is left and disconnects otherwise, and any other code shows
     * disconnected. It also refreshes the server choice and account status and the server label on
     * every change.
     */
    private val vpnStatusChangedListener = object : VpnStatusChangedListener {
        override fun onStatusChanged(value: VpnStatus) {

            this@HomeActivity.runOnUiThread {
                checkLastConfiguredServer()
                checkAccountStatus()
                when (value.statusCode) {
                    2, 3 -> {
                        findViewById<MaterialTextView>(R.id.tvConnectStatus).text = getString(R.string.lbl_home_connecting)
                        findViewById<MaterialTextView>(R.id.tvConnectStatus).setTextColor(ContextCompat.getColor(this@HomeActivity,R.color.colorBlue))
                        findViewById<AppCompatImageView>(R.id.btnHomeConnect).setImageResource(R.drawable.ic_disconnect)
                        findViewById<RipplePulseLayout>(R.id.layout_ripplepulse).startRippleAnimation()
                    }
                    7 -> {
                        if ((statusInfo?.secondsLeft ?: 0L) > 0L) {
                            findViewById<MaterialTextView>(R.id.tvConnectStatus).text = getString(R.string.lbl_home_connected)
                            findViewById<MaterialTextView>(R.id.tvConnectStatus).setTextColor(ContextCompat.getColor(this@HomeActivity,R.color.colorGreen))
                            findViewById<AppCompatImageView>(R.id.btnHomeConnect).setImageResource(R.drawable.ic_connected)
                            findViewById<RipplePulseLayout>(R.id.layout_ripplepulse).stopRippleAnimation()
                        } else {
                            disconnect {  }
                        }
                    }

                    else -> {

                        findViewById<MaterialTextView>(R.id.tvConnectStatus).text = getString(R.string.lbl_home_disconnect)
                        findViewById<MaterialTextView>(R.id.tvConnectStatus).setTextColor(ContextCompat.getColor(this@HomeActivity,R.color.colorBlue))
                        findViewById<AppCompatImageView>(R.id.btnHomeConnect).setImageResource(R.drawable.ic_disconnect)
                        findViewById<RipplePulseLayout>(R.id.layout_ripplepulse).stopRippleAnimation()
                    }
                }
                showServerName()
            }

        }
    }

    /**
     * Remembers the server before connecting so later reconnects reuse it, starts the ripple and
     * asks the facade to connect with the protocol selected now.
     */
    fun startVpn(configuredServer: VPNUServer) {
        this.configuredServer = configuredServer


        VpnStatus(7)

        findViewById<RipplePulseLayout>(R.id.layout_ripplepulse).startRippleAnimation()
        showServerName()


        // The protocol chosen on the protocol screen, by the id its name in initCurrentServer stands for
        val protoId = mapOf("OpenVPN plain" to "openvpn-plain", "DordeZo Wise (TCP)" to "wise-preferred-tcp",
            "DordeZo Wise (UDP)" to "wise-preferred-udp")[selectedProto] ?: "ikev2"
        vpnuAsyncFacade.startVpnAsync(configuredServer, VPNUProtoConfig(protoId), object : VpnConnectionListener{
            override fun onConnected() {



                Log.e("==>onConnected", "==>" + configuredServer.name)
                // The protocol is saved only after a successful connect, so a failed attempt
                // leaves the stored choice as it was.
                PreferencesManager.getInstance()?.savePreference("LAST_PROTOCOL", this@HomeActivity.selectedProto)

            }

            override fun onException(exception: KSException) {
                Log.e("==>onException", "${configuredServer.name}==>${exception.localizedMessage}")

                this@HomeActivity.runOnUiThread {

                    // Stops the ripple started above; on success the status listener stops it when
                    // code 7 arrives.
                    findViewById<RipplePulseLayout>(R.id.layout_ripplepulse).stopRippleAnimation()
                }
            }

            override fun onSetupCompleted() {
                Log.e("==>onSetupCompleted", "==>" + configuredServer.name)
            }

        })
    }


    /**
     * Protocol labels built by initCurrentServer; positions from the protocol screen index into
     * this list, so its order must match what that screen was given.
     */
    private val protocolsList = ArrayList<String>()

}
