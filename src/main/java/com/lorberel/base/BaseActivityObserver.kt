/*
 * Reacts to LiveData values, with the id picking the behaviour and capture0 to capture2 holding
 * the activity, a callback or view model, and a dialog or billing client. Branch 0 turns a String
 * result message into UI feedback. Branch 1 treats the String as a SKU key, looks up its details
 * and starts a Google Play billing flow. A null value makes either branch return without effect.
 */
package com.lorberel.base

import android.widget.Toast

import androidx.lifecycle.Observer

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorberel.sdk.VPNUAsyncFacade
import com.lorberel.viewmodels.PurchaseViewModel

// id 0: shows the subscription result message; id 1: launches the billing flow for the requested SKU.
class BaseActivityObserver(
    private val id: Int,
    private val capture0: Any?,
    private val capture1: Any?,
    private val capture2: Any?
) : Observer<Any> {
    override fun onChanged(message: Any?) {
        when (id) {
            0 -> {
                val m = message as String? ?: return
                // Only this exact text counts as success: the callback runs first, then the bottom
                // sheet is dismissed and a fixed toast shown; other non-blank texts are shown as
                // they are, and blank ones are ignored.
                if (m == "Subscription purchased") {
                    capture1 as Function0<Unit>
                    capture1.invoke()

                    capture2 as com.google.android.material.bottomsheet.BottomSheetDialog
                    capture2.dismiss()

                    capture0 as BaseActivity<*, *>
                    Toast.makeText(capture0, "Subscribe successfully", Toast.LENGTH_LONG).show()
                } else if (m != null && m.isNotBlank()) {
                    capture0 as BaseActivity<*, *>
                    Toast.makeText(capture0, m, Toast.LENGTH_LONG).show()
                }
            }

            1 -> {
                val message = message as String? ?: return
                val productDetailsMap =
                    capture1 as PurchaseViewModel
                // A SKU with no entry in skuDetailsMap launches nothing.
                val productDetail = productDetailsMap.skuDetailsMap[message]
                if (productDetail != null) {
                    capture0 as BaseActivity<*, *>
                    // Requires strlogin to be set; "@" plus the activity's domain is stripped, so
                    // "user@" followed by that domain becomes "user".
                    var finalUserName = VPNUAsyncFacade.getInstance().strlogin!!.replace(
                        "@${capture0.getDomain()}", "")
                    // Names without "lorberel" are replaced, so the account id always contains it,
                    // e.g. "lorberel" followed by the current nanoTime value.
                    if (!finalUserName.contains("lorberel")) {
                        finalUserName = "lorberel${System.nanoTime()}"
                    }
                    capture2 as BillingClient
                    capture0 as BaseActivity<*, *>
                    val flowParamsBuilder =
                        BillingFlowParams.newBuilder().setSkuDetails(productDetail)
                            .setObfuscatedAccountId(finalUserName)
                    capture2.launchBillingFlow(capture0, flowParamsBuilder.build())
                }
            }
        }
    }
}
