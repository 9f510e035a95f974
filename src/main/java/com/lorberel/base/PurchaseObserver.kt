/*
 * Observer that runs each time it receives a non-empty list of subscription product ids. It asks
 * the billing client for the details of those products, which go to
 * PurchaseViewModel.onSkuDetailsResponse, and for the user's subscription purchases. From the
 * purchase result it picks the last purchase with a non-blank account id and stores it in the
 * shared lastPurchase reference. It then updates the purchase dialog: either it shows the restore
 * text and names the active plan on the week button, or it hides the restore text when no purchase
 * is found. The two queries are separate async calls, so their callbacks have no fixed order.
 */
package com.lorberel.base

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.lorberel.databinding.FragmentPurchaseBinding
import com.lorberel.viewmodels.PurchaseViewModel
import kotlin.jvm.internal.Ref

internal class PurchaseObserver<T>(
    private val billingClient: BillingClient,
    private val model: PurchaseViewModel,
    private val lastPurchase: Ref.ObjectRef<Purchase?>,
    private val dialogBinding: FragmentPurchaseBinding
) : Observer<T> {
    /**
     * The value is cast to a nullable string list; null or an empty list does nothing.
     */
    override fun onChanged(t: T) {
        (t as List<String>?)?.let { skus ->
            if (skus.isNotEmpty()) {
                billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().apply {
                    setSkusList(skus)
                    setType(BillingClient.SkuType.SUBS)
                }.build()) { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
                    model.onSkuDetailsResponse(billingResult, skuDetailsList)
                }

                try {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchasesList ->
                        // Latest purchase that carries an account identifier
                        val loadDemo =
                            purchasesList.listIterator(purchasesList.size).run {
                                var item: Purchase? = null
                                while (hasPrevious()) {
                                    val candidate = previous()
                                    if (candidate.accountIdentifiers?.obfuscatedAccountId.isNullOrBlank().not()) {
                                        item = candidate
                                        break
                                    }
                                }
                                item
                            }
                        // lastPurchase is shared with the code that built this observer, and it
                        // holds the new value only once this callback has run.
                        lastPurchase.element = loadDemo

                        if (lastPurchase.element != null) {
                            Log.e(
                                "==>" + lastPurchase.element?.accountIdentifiers?.obfuscatedAccountId,
                                "isAutoRenewing : ${lastPurchase.element!!.isAutoRenewing} > isAcknowledged : ${lastPurchase.element!!.isAcknowledged}",
                            )

                            dialogBinding.tvRestore.visibility = View.VISIBLE

                            // Only the purchase's last product id is checked. Any id other than
                            // the three plan names leaves btnWeek's text unchanged, and all three
                            // plans write to btnWeek.
                            lastPurchase.element!!.skus.last()?.let {
                                when (it) {
                                    "weekly_plan" -> {
                                        dialogBinding.btnWeek.text =
                                            "Weekly plan is active"

                                    }
                                    "monthly_plan" -> {
                                        dialogBinding.btnWeek.text =
                                            "Monthly plan is active"

                                    }
                                    "yearly_plan" -> {
                                        dialogBinding.btnWeek.text =
                                            "Yearly plan is active"

                                    }
                                }
                            }


                        } else {
                            // INVISIBLE hides the restore text but keeps its space in the layout.
                            dialogBinding.tvRestore.visibility = View.INVISIBLE
                        }
                    }
                } catch (e: Exception) {
                    Log.e("==>", "error : ${e.localizedMessage}")
                }
            }
        }
    }
}
