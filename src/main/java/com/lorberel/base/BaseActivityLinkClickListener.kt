/*
 * Routes clicks to one of five actions chosen by the id fixed at construction. capture0 holds what
 * that action needs: a PurchaseViewModel, a BaseActivity or a BottomSheetDialog. The cast in each
 * branch must match the id, or the click throws ClassCastException, and an id outside 0 to 4 does
 * nothing.
 */
package com.lorberel.base

import android.content.Intent
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorberel.ui.activities.MoreInfoActivity
import com.lorberel.ui.activities.PrivacyPolicyActivity
import com.lorberel.ui.activities.TermsOfUseActivity
import com.lorberel.viewmodels.PurchaseViewModel

// id 0: yearly plan; 1-3: open info screens; 4: closes the dialog.
class BaseActivityLinkClickListener(
    private val id: Int,
    private val capture0: Any?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                capture0 as PurchaseViewModel
                // postValue applies the SKU later on the main thread, while the null assignment
                // below takes effect at once, so the SKU is the value left in place.
                capture0.showPurchaseDialogLiveData.postValue("yearly_plan")
                capture0.showPurchaseDialogLiveData.value = null
            }

            1 -> {
                capture0 as BaseActivity<*, *>
                val intent = Intent(capture0, PrivacyPolicyActivity::class.java)
                capture0.startActivity(intent)
            }

            2 -> {
                capture0 as BaseActivity<*, *>
                val intent = Intent(
                    capture0, TermsOfUseActivity::class.java
                )
                capture0.startActivity(intent)
            }

            3 -> {
                capture0 as BaseActivity<*, *>
                val intent = Intent(
                    capture0, MoreInfoActivity::class.java
                )
                capture0.startActivity(intent)
            }

            4 -> {
                capture0 as BottomSheetDialog
                capture0.dismiss()
            }
        }
    }
}
