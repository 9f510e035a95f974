/*
 * Handles the monthly and weekly plan buttons, allowing a plan only when it is not smaller than
 * the one already bought. capture1 is a shared Ref.ObjectRef whose element is the current
 * Purchase, so the check reads whatever purchase is stored at click time. capture2 is the view
 * model asked for a dialog, and capture0 is the activity for the refusal toast.
 */
package com.lorberel.base

import android.view.View
import android.widget.Toast

import com.android.billingclient.api.Purchase
import com.lorberel.R
import com.lorberel.viewmodels.PurchaseViewModel
import kotlin.jvm.internal.Ref

// id 0: monthly plan button; id 1: weekly plan button. Downgrading from a larger plan is refused.
class BaseActivityPlanClickListener(
    private val id: Int,
    private val capture0: Any?,
    private val capture1: Any?,
    private val capture2: Any?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                // The purchase's last SKU decides. With no purchase the comparison is null against
                // a string, so the monthly dialog opens.
                if ((capture1 as Ref.ObjectRef<Purchase?>).element?.skus?.last() != "yearly_plan") {
                    capture2 as PurchaseViewModel
                    capture2.showPurchaseDialogLiveData.postValue("monthly_plan")
                    capture2.showPurchaseDialogLiveData.value = null
                } else {
                    capture0 as BaseActivity<*, *>
                    Toast.makeText(
                        capture0, capture0.getString(R.string.error_downgrade_plan),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            1 -> {
                // Weekly is refused when the last SKU is monthly_plan or yearly_plan; for example,
                // an owned monthly_plan lets the monthly button post again but blocks this one.
                if ((capture1 as Ref.ObjectRef<Purchase?>).element?.skus?.last() != "monthly_plan" &&
                    capture1.element?.skus?.last() != "yearly_plan"
                ) {
                    capture2 as PurchaseViewModel
                    capture2.showPurchaseDialogLiveData.postValue("weekly_plan")
                    capture2.showPurchaseDialogLiveData.value = null
                } else {
                    capture0 as BaseActivity<*, *>
                    Toast.makeText(
                        capture0, capture0.getString(R.string.error_downgrade_plan),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
