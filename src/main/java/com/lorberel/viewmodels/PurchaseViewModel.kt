package com.lorberel.viewmodels

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.gson.Gson
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.api.VPNUFacade
import com.lorberel.base.BaseViewModel
import com.lorberel.network.DordeZoApi
import com.lorberel.sdk.VPNUAsyncFacade

import java.util.UUID

import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Billing calls these methods because this class is the billing client's setup, SKU-details and
 * purchase listener.
 */
class PurchaseViewModel(application: Application, val ksApi: DordeZoApi) : BaseViewModel(application),
    SkuDetailsResponseListener, PurchasesUpdatedListener, BillingClientStateListener {

    val isNeedShowProgressBarLiveData = MutableLiveData<Boolean>()
    val showPurchaseDialogLiveData = MutableLiveData<String>()
    val showAlertTextLiveData = MutableLiveData<String>()
    val getSkuListLiveData = MutableLiveData<List<String>>()
    val isNeedClosePurchaseLiveData = MutableLiveData<Boolean>()
    val skuDetailsMap = HashMap<String, SkuDetails>()//contains keys = skuName and values = skuDetails

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            // A failed setup closes the purchase screen instead of offering plans.
            isNeedClosePurchaseLiveData.postValue(true)
            return
        }

        uiScope.launch {
            try {
                // skuDetailFilter only returns cached details for a SKU that appears in the list
                // it is given, such as this one.
                getSkuListLiveData.postValue(mutableListOf("weekly_plan", "monthly_plan", "yearly_plan"))
            } catch (e: Exception) {
                isNeedClosePurchaseLiveData.postValue(true)

                Log.e("PurchaseViewModel==>", "PurchaseViewModel loadSubscriptions - error = ${e.message}")
            }
        }
    }

    override fun onBillingServiceDisconnected() {

    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // A non-OK code, including a user cancel, or a null list only logs at the else branch, and
        // nothing reaches the UI.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // GlobalScope is not tied to this view model, so clearing the view model does not
            // cancel this work.
            GlobalScope.launch {
                try {
                    isNeedShowProgressBarLiveData.postValue(true)

                    withContext(Dispatchers.IO) {
                        for (purchase in purchases) {
                            val strlogin = VPNUAsyncFacade.getInstance().strlogin

                            // Registration runs only when no login is stored or the stored login
                            // lacks "lorberel".
                            if (strlogin == null || !strlogin.contains("lorberel")) {
                                val lorberelLogin = purchase.accountIdentifiers!!.obfuscatedAccountId + "@" + ksApi.domain
                                val password = "PASSWORD_PLACEHOLDER"

                                // If registration throws, credentials are not saved and the
                                // remaining purchases are skipped.
                                VPNUAsyncFacade.getInstance().userInfo = VPNUFacade.getInstance().authorizer.registerWithLogin(lorberelLogin, password, false)

                                VPNUAsyncFacade.getInstance().setCredentials(lorberelLogin, password)
                                VPNUAsyncFacade.getInstance().isAuthorized = true
                            }
                            //validate purchase
                            val googlePayData = JSONObject()
                            // The server receives the purchase's original JSON and its signature
                            // under these two keys.
                            googlePayData.put("INAPP_PURCHASE_DATA", purchase.originalJson)
                            googlePayData.put("INAPP_DATA_SIGNATURE", purchase.signature)
                            // Each purchase gets its own newly generated UUID.
                            val uuid = UUID.randomUUID().toString()

                            val purchaseItem = KSPurchaseItem(googlePayData.toString(), uuid, true)
                            Log.e("==>", "purchaseItem : ${Gson().toJson(purchaseItem)}")
                            VPNUFacade.getInstance().purchaseManager.validatePurchaseItem(purchaseItem)
                        }
                    }
                    // The success text is posted only after every purchase in the list has passed
                    // through validatePurchaseItem without throwing.
                    isNeedShowProgressBarLiveData.postValue(false)

                    showAlertTextLiveData.postValue("Subscription purchased")
                } catch (e: Exception) {
                    Log.e("==>", "PurchaseViewModel onPurchasesUpdated - validatePurchaseItem - error = ${e.message}")

                    isNeedShowProgressBarLiveData.postValue(false)

                    // e.message can be null, so the alert may carry null.
                    showAlertTextLiveData.postValue(e.message)
                }
            }
        } else {
            Log.d(
                "PurchaseViewModel",
                "PurchaseViewModel onPurchasesUpdated - error - code = ${result.responseCode} - isCanceled = ${result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED}"
            )
        }
    }

    override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK
            && !skuDetailsList.isNullOrEmpty()) {

            isNeedClosePurchaseLiveData.postValue(true)
            return
        } else {
            uiScope.launch {
                Log.e("==>", "skuDetailsList : ${Gson().toJson(skuDetailsList)}")

                try {
                    // New details are offered again, so the sheet shows their price
                    val added = skuDetailsList?.count { skuDetailsMap.put(it.sku, it) == null } ?: 0
                    // put returns null only for a SKU not yet cached, so added counts new SKUs. A
                    // first response with three plans gives 3. A repeat response gives 0 and does
                    // not re-post. Re-setting the same value wakes observers anyway.
                    if (added > 0) getSkuListLiveData.value = getSkuListLiveData.value
                } catch (e: Exception) {
                    Log.d("PurchaseViewModel", "PurchaseViewModel loadSubscriptions - error = ${e.message}")
                }
            }
        }
    }

    /** The details billing gave for sku, when sku is one of the plans offered. */
    @Suppress("UNUSED_PARAMETER")
    fun skuDetailFilter(skus: List<String>, sku: String, flag: Boolean): SkuDetails? =
        skuDetailsMap[sku]?.takeIf { sku in skus }
}
