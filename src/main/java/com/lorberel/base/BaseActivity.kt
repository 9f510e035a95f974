/*
 * Provides a base screen that inflates its layout through data binding, builds its view model
 * through a factory that receives a server domain, and adds a toolbar, a billing status check and
 * a subscription bottom sheet. onCreate sets the binding, then calls getDataFromIntent before
 * initControls, so subclasses can read intent extras before wiring views. The view model is
 * created lazily on first access, so getDomain runs at that point and not when the activity is
 * constructed. showPurchaseDialog ties one billing client, one PurchaseViewModel and the sheet's
 * views together through LiveData observers, which the sheet's dismiss listener resets and
 * removes.
 */
package com.lorberel.base

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.TextViewCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorberel.R
import com.lorberel.databinding.FragmentPurchaseBinding
import com.lorberel.databinding.ItemPuchasePlanInfoBinding
import com.lorberel.factory.ViewModelProviderFactory
import com.lorberel.ui.common.LoadingDialog
import com.lorberel.ui.utils.AppConstants
import com.lorberel.ui.utils.AppUtils
import com.lorberel.ui.utils.decrypt
import com.lorberel.viewmodels.PurchaseViewModel
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

abstract class BaseActivity<V : BaseViewModel, B : ViewDataBinding> : AppCompatActivity() {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: B
    /**
     * Nothing in this class assigns prefs, so a subclass must set it before any read.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Written by setToolbar and read by onOptionsItemSelected to choose between opening the drawer
     * and going back.
     */
    var homeEnabled = false
    /**
     * Built once, on first access, by a factory given the application and getDomain(); every later
     * read returns the same instance.
     */
    val viewModel: V by lazy {
        ViewModelProvider(
            this,
            ViewModelProviderFactory(application, getDomain())
        ).get(modelClass.java)
    }

    /**
     * The layout that onCreate inflates and binds.
     */
    @get:LayoutRes
    abstract val layoutId: Int
    /**
     * The class the lazy viewModel requests from the provider, so it must match V.
     */
    abstract val modelClass: KClass<V>
    abstract fun initControls()
    open fun getDataFromIntent() {}
    /**
     * Requires the current layout to contain a Toolbar with id toolbar and a text view with id
     * txtTitle. A homeId of -1 hides the home button, and any other drawable becomes the up
     * indicator; for example, R.drawable.ic_menu shows that icon and sets homeEnabled.
     */
    protected fun setToolbar(
        title: String,
        showBoldText: Boolean = true,
        colorId: Int = R.color.colorWhite,
        backgroundId: Int = android.R.color.transparent,
        homeId: Int = R.drawable.ic_back
    ) {
        // The menu icon opens the navigation drawer instead of going back
        homeEnabled = homeId == R.drawable.ic_menu
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        delegate.setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        // The built-in title is cleared so that only txtTitle shows the text.
        actionBar.title = null
        toolbar.background = getDrawable(backgroundId)
        val txtTitle = findViewById<AppCompatTextView>(R.id.txtTitle)
        txtTitle?.text = title
        if (showBoldText) {
            TextViewCompat.setTextAppearance(txtTitle, R.style.semi_bold_19)
        } else {
            TextViewCompat.setTextAppearance(txtTitle, R.style.regular_monostreat_19)
        }
        txtTitle.setTextColor(ContextCompat.getColor(this@BaseActivity, colorId))
        // Both flags follow homeId, so -1 turns the home button off entirely.
        actionBar.setDisplayHomeAsUpEnabled(homeId != -1)
        actionBar.setDisplayShowHomeEnabled(homeId != -1)
        if (homeId != -1) {
            actionBar.setHomeAsUpIndicator(homeId)
        }
    }

    // The server domain is decrypted with the SHA hash of the app signature as key
    fun getDomain(): String {
        // The key is the first signing certificate hashed with SHA and Base64-encoded. When the
        // package lookup or the digest fails, or there are no signatures, the key stays empty.
        val packageName: String = this@BaseActivity.packageName
        var signature = ""
        try {
            val info = this@BaseActivity.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            val signatures = info.signatures
            if (signatures.size > 0) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signatures[0].toByteArray())
                signature = Base64.encodeToString(md.digest(), Base64.DEFAULT)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // signature stays empty
        } catch (e: NoSuchAlgorithmException) {
            // signature stays empty
        }
        // Base64.DEFAULT ends its output with a newline, and trimming removes it so that the key
        // holds only the encoded digest.
        signature = signature.trim()
        var domain = "kWU7Q98XjUXSavBWL5t1QQ==".decrypt(signature)
        // When the first decryption yields text without a dot, the second ciphertext is decrypted
        // with the same key, and that result is returned whether or not it contains a dot.
        if (!domain.contains(".")) {
            domain = "8Xx+/X4W17+h6RTuez0M+w==".decrypt(signature)
        }
        Log.e("==>", "domain : $domain")
        return domain
    }

    /**
     * The callback gets the error text of the subscriptions query, or an empty string when the
     * subscriptions were read. It is never called when setup fails or the service disconnects.
     */
    fun getPurchases(
        callback: (String) -> Unit
    ) {
        // A new client is built on each call; its purchase-update listener ignores updates,
        // because only the query result is used. The connection is not ended here.
        val billingClient = BillingClient
            .newBuilder(this)
            .enablePendingPurchases()
            .setListener { _, _ -> }
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only the response code and debug message of the synchronous query are read;
                    // the purchase list itself is not used.
                    val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS).billingResult
                    val error = if (result.responseCode == BillingClient.BillingResponseCode.OK) "" else result.debugMessage
                    // Posting to the UI thread lets the callback touch views, whatever thread the
                    // setup listener runs on.
                    runOnUiThread { callback(error) }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // With homeEnabled set, the layout must contain a DrawerLayout with id drawer_layout. The
        // item is still passed to super, and its result is returned in both cases.
        if (item.itemId == android.R.id.home) {
            if (homeEnabled) {
                findViewById<DrawerLayout>(R.id.drawer_layout)
                    .openDrawer(GravityCompat.START)
            } else {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the lifecycle owner lets LiveData used in layout expressions update the views
        // while the activity is active.
        binding = DataBindingUtil.setContentView(this, layoutId)
        binding.lifecycleOwner = this
        getDataFromIntent()
        initControls()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The permission result goes to the view model first. This touches the lazy viewModel and
        // creates it if it does not exist yet.
        viewModel.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * onPurchased runs only after the user taps Ok on an alert whose text is exactly "Subscription
     * purchased".
     */
    fun showPurchaseDialog(onPurchased: () -> Unit) {
        val dialog = BottomSheetDialog(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val binding: FragmentPurchaseBinding = DataBindingUtil.inflate(
            layoutInflater,
            R.layout.fragment_purchase,
            null,
            false
        )
        binding.root.background = ColorDrawable(Color.TRANSPARENT)
        dialog.setContentView(binding.root)
        dialog.setCancelable(true)
        dialog.show()

        // The PurchaseViewModel is scoped to this activity, so each opening of the sheet reuses
        // the same instance and its LiveData values, which is why the dismiss listener resets
        // them.
        val purchaseViewModel = ViewModelProvider(
            this,
            ViewModelProviderFactory(application, getDomain())
        ).get(PurchaseViewModel::class.java)
        // purchaseViewModel acts both as the purchase listener here and as the connection listener
        // when startConnection is called later.
        val billingClient = BillingClient
            .newBuilder(this)
            .enablePendingPurchases()
            .setListener(purchaseViewModel)
            .build()
        var skuDetails: SkuDetails? = null
        // On dismiss, the billing connection ends, each LiveData gets a neutral value and its
        // observers are removed. Without this, a later opening would add a second set of observers
        // on top of the old ones.
        dialog.setOnDismissListener {
            billingClient.endConnection()
            purchaseViewModel.isNeedShowProgressBarLiveData.postValue(false)
            purchaseViewModel.isNeedShowProgressBarLiveData.removeObservers(this)
            purchaseViewModel.showAlertTextLiveData.postValue(null)
            purchaseViewModel.showAlertTextLiveData.removeObservers(this)
            purchaseViewModel.showPurchaseDialogLiveData.postValue("")
            purchaseViewModel.showPurchaseDialogLiveData.removeObservers(this)
            purchaseViewModel.isNeedClosePurchaseLiveData.postValue(false)
            purchaseViewModel.isNeedClosePurchaseLiveData.removeObservers(this)
            purchaseViewModel.getSkuListLiveData.postValue(arrayListOf())
            purchaseViewModel.getSkuListLiveData.removeObservers(this)
        }
        val loadingDialog = LoadingDialog(this)
        // True shows the loading dialog; false dismisses it only if it is showing.
        purchaseViewModel.isNeedShowProgressBarLiveData.observe(this, Observer {
            if (it) {
                loadingDialog.show()
            } else {
                if (loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        })
        purchaseViewModel.showAlertTextLiveData.observe(this, Observer {
            // Null or empty text shows no alert.
            if (it?.isNotEmpty() == true) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(resources.getString(R.string.app_name))
                builder.setMessage(it)
                    .setPositiveButton("Ok") { dialog, id ->
                        if (it == "Subscription purchased")
                            onPurchased()
                        dialog.dismiss()
                    }
                builder.show()
            }
            // The success text also closes the sheet at once, while the alert stays on screen
            // until the user taps Ok.
            if (it == "Subscription purchased")
                dialog?.dismiss()
        })
        // A plan row posts its SKU here; checkout opens for it once billing has listed its details.
        purchaseViewModel.showPurchaseDialogLiveData.observe(this,
            BaseActivityObserver(1, this, purchaseViewModel, billingClient))
        // The plans' details and the held subscription, which the rows and Restore act on
        val lastPurchase = Ref.ObjectRef<Purchase?>()
        // This is one of two observers on getSkuListLiveData, and both run on every list the view
        // model posts.
        purchaseViewModel.getSkuListLiveData.observe(this, PurchaseObserver(billingClient, purchaseViewModel, lastPurchase, binding))


        // The plan is chosen by how many SKUs are offered: 1 is monthly, 2 weekly and 3 yearly.
        // An empty or longer list leaves skuDetails as it was, possibly null.
        purchaseViewModel.getSkuListLiveData.observe(this, Observer {
            when (it.size) {
                1 -> {
                    skuDetails =
                        purchaseViewModel.skuDetailFilter(it, "monthly_plan", false)
                    // Assigning detail lets the sheet's layout expressions show the chosen plan.
                    binding.detail = skuDetails
                    binding.llMonth.isSelected = false
                }
                2 -> {
                    skuDetails = purchaseViewModel.skuDetailFilter(it, "weekly_plan", false)
                    binding.detail = skuDetails
                    binding.llWeek.isSelected = false
                }
                3 -> {
                    skuDetails = purchaseViewModel.skuDetailFilter(it, "yearly_plan", false)
                    binding.detail = skuDetails
                    binding.llYear.isSelected = false
                }
                else -> {}
            }
        })

        // The view model can close the sheet by posting true, which also triggers the cleanup in
        // the dismiss listener.
        purchaseViewModel.isNeedClosePurchaseLiveData.observe(this, Observer {
            if (it) {
                dialog.dismiss()
            }
        })

        // The connection starts only after every observer is registered, so values the view model
        // posts from setup reach them.
        billingClient.startConnection(purchaseViewModel)

        // The pager shows three fixed feature pages, each with a matching icon and caption.
        binding.viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return 3
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            // Each page is inflated fresh, added to the container and returned as its own key,
            // which isViewFromObject then compares by identity.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val binding: ItemPuchasePlanInfoBinding = DataBindingUtil.inflate(
                    layoutInflater,
                    R.layout.item_puchase_plan_info,
                    null,
                    false
                )
                when (position) {
                    0 -> {
                        binding.imageView.setImageResource(R.drawable.ic_vpn_servers)
                        binding.textView.text = "Fastest VPN Servers"
                    }
                    1 -> {
                        binding.imageView.setImageResource(R.drawable.ic_all_locations)
                        binding.textView.text = "100s of Locations"
                    }
                    2 -> {
                        binding.imageView.setImageResource(R.drawable.ic_unlimited_access)
                        binding.textView.text = "Unlimited Access"
                    }
                }
                container.addView(binding.root)
                return binding.root
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The key is the page view itself, so removing it undoes instantiateItem.
                container.removeView(`object` as View)
            }
        }
        binding.tvCancel.setOnClickListener(BaseActivityLinkClickListener(4, dialog))
        // Restore re-delivers the held subscription; Continue buys the weekly plan when none is
        // held; each row buys its plan, and a held larger plan refuses a smaller one.
        binding.tvRestore.setOnClickListener(BaseActivityPurchaseClickListener(1, lastPurchase, purchaseViewModel))
        binding.btnWeek.setOnClickListener(BaseActivityPurchaseClickListener(0, lastPurchase, purchaseViewModel))
        binding.llMonth.setOnClickListener(BaseActivityPlanClickListener(0, this, lastPurchase, purchaseViewModel))
        binding.llWeek.setOnClickListener(BaseActivityPlanClickListener(1, this, lastPurchase, purchaseViewModel))
        binding.llYear.setOnClickListener(BaseActivityLinkClickListener(0, purchaseViewModel))
        // Privacy Policy and Terms of Use open only when the network check passes; otherwise a
        // network error message is shown instead.
        binding.tvPrivacyPolicy.setOnClickListener {
            if (AppUtils.checkNetwork(this)) {
                BaseActivityLinkClickListener(1, this).onClick(it)
            } else {
                AppUtils.showMessage(this, AppConstants.NetworkError)
            }
        }
        binding.tvTermsOfUse.setOnClickListener {
            if (AppUtils.checkNetwork(this)) {
                BaseActivityLinkClickListener(2, this).onClick(it)
            } else {
                AppUtils.showMessage(this, AppConstants.NetworkError)
            }
        }
        // Unlike the two links above, this one is not gated on the network check.
        binding.tvMore.setOnClickListener(BaseActivityLinkClickListener(3, this))
    }
}
