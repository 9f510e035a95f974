/*
 * Click listener that dismisses its dialog, then opens the app's store details page, with the URL
 * built from the running package name.
 */
package com.lorberel.ui.utils

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

class ShareAppOnClickListener(val dialog: Dialog, val context: Context): View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
    }
}
