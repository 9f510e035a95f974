/*
 * Reports whether a network is connected and shows long toasts. The two helpers share no state.
 */
package com.lorberel.ui.utils

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

/** Helpers of the purchase sheet's links. */
object AppUtils {
    fun checkNetwork(context: Context): Boolean {
        val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network gives null, which is not equal to true, so the check returns
        // false.
        return conMgr.activeNetworkInfo?.isConnected == true
    }

    fun showMessage(context: Context, message: String) =
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
