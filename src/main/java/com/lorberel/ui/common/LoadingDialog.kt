/*
 * Builds the dialog's content in code as one horizontal row, with the spinner first and then the
 * status text padded away from it. setLoadingStatus can change the text while the dialog shows.
 * startLoading and dismissDialog check isShowing first, so calling either twice in a row does
 * nothing the second time.
 */
package com.lorberel.ui.common

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A modal spinner with a status line, for waits the user can't skip. */
class LoadingDialog(context: Context) : Dialog(context) {
    private val status = TextView(context)

    init {
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(status.apply { setPadding(32, 0, 0, 0) })
        })
    }

    fun setLoadingStatus(text: String) {
        status.text = text
    }

    fun startLoading() {
        if (!isShowing) show()
    }

    fun dismissDialog() {
        if (isShowing) dismiss()
    }
}
