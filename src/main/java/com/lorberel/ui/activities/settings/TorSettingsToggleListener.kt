/*
 * Works like the browser settings listener but for the Tor settings screen: it stores a switch's
 * checked state in the activity's prefs under a TOR_ key chosen by caseId.
 */
package com.lorberel.ui.activities.settings

import android.widget.CompoundButton

import com.lorberel.ui.common.SharedPref

class TorSettingsToggleListener(
    private val caseId: Int,
    private val activity: TorBrowserSettingsActivity
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(v: CompoundButton?, isChecked: Boolean) {
        // Cases 0 to 4 follow the same order as in BrowserSettingsToggleListener, so each case
        // number sets the Tor key for the same setting.
        when(caseId) {
            0 -> SharedPref.set(activity.prefs, "TOR_BLOCK_COOKIES", isChecked)
            1 -> SharedPref.set(activity.prefs, "TOR_ENABLE_COOKIES", isChecked)
            2 -> SharedPref.set(activity.prefs, "TOR_BROWSING_HISTORY", isChecked)
            3 -> SharedPref.set(activity.prefs, "TOR_ENABLE_JAVASCRIPT", isChecked)
            4 -> SharedPref.set(activity.prefs, "TOR_BLOCK_IMAGES", isChecked)
            else -> throw NullPointerException()
        }
    }
}
