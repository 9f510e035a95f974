/*
 * Click listener that only dismisses the dialog it was given.
 */
package com.lorberel.ui.utils

import android.app.Dialog
import android.view.View

class DismissOnClickListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
