/*
 * Handles two purchase buttons that share a Ref.ObjectRef holding the current Purchase, read at
 * click time, with a PurchaseViewModel in capture1.
 */
package com.lorberel.base

import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.lorberel.viewmodels.PurchaseViewModel
import kotlin.jvm.internal.Ref

// id 0: opens the weekly plan dialog when nothing is purchased; id 1: re-delivers the existing purchase.
class BaseActivityPurchaseClickListener(
    private val id: Int,
    private val capture0: Any?,
    private val capture1: Any?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                // With no purchase stored the weekly plan dialog is requested; otherwise the click
                // does nothing.
                if ((capture0 as Ref.ObjectRef<Purchase?>).element == null) {
                    capture1 as PurchaseViewModel
                    capture1.showPurchaseDialogLiveData.postValue("weekly_plan")
                    capture1.showPurchaseDialogLiveData.value = null
                }
            }

            1 -> {
                if ((capture0 as Ref.ObjectRef<Purchase?>).element != null) {
                    // An OK result is built locally and the stored purchase is passed in a
                    // one-element list, so onPurchasesUpdated handles it as if the billing library
                    // had just reported it.
                    val billingResult = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.OK).build()
                    capture1 as PurchaseViewModel
                    capture1.onPurchasesUpdated(billingResult, mutableListOf(capture0.element!!))
                }
            }
        }
    }
}
