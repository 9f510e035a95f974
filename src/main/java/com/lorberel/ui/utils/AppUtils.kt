package com.lorberel.ui.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.Toast
import com.lorberel.ui.activities.MoreInfoActivity

/** Helpers of the purchase sheet's links. */
object AppUtils {
    fun checkNetwork(context: Context): Boolean {
        val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return conMgr.activeNetworkInfo?.isConnected == true
    }

    fun openWebSite(context: Context, url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun showMessage(context: Context, message: String) =
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    /** The more-info content the project has: its own screen. */
    fun showMoreInfoDialog(activity: Activity) =
        activity.startActivity(Intent(activity, MoreInfoActivity::class.java))
}
