/*
 * Saves a browser settings switch's new checked state as a boolean in the activity's prefs, under
 * one key chosen by the caseId passed in at construction.
 */
package com.lorberel.ui.activities.settings

import android.widget.CompoundButton

import com.lorberel.ui.common.SharedPref

class BrowserSettingsToggleListener(
    private val caseId: Int,
    private val activity: BrowserSettingsActivity
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(v: CompoundButton?, isChecked: Boolean) {
        // Cases 0 to 4 each map to a single key, and only isChecked is stored; the switch passed
        // in as v is never read.
        when(caseId) {
            0 -> SharedPref.set(activity.prefs, "BLOCK_COOKIES", isChecked)
            1 -> SharedPref.set(activity.prefs, "ENABLE_COOKIES", isChecked)
            2 -> SharedPref.set(activity.prefs, "BROWSING_HISTORY", isChecked)
            3 -> SharedPref.set(activity.prefs, "ENABLE_JAVASCRIPT", isChecked)
            4 -> SharedPref.set(activity.prefs, "BLOCK_IMAGES", isChecked)
            else -> throw NullPointerException()
        }
    }
}
