/*
 * Checks under Robolectric that DialogBuilder gives a dialog's visible negative and neutral
 * buttons the right-side and left-side selector drawables, read back from the resource each
 * button's background was created from.
 */
package com.dordezo.androidkeepsolidcommon.commonsdk

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.ContextThemeWrapper
import com.dordezo.androidkeepsolidcommon.R
import com.dordezo.androidkeepsolidcommon.commonsdk.api.utils.DialogBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogBuilderTest {

    /** Two visible buttons, negative and neutral: negative is styled right, neutral left. */
    @Test
    fun theVisibleButtonsGetTheirSideStyles() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A bare Activity that Robolectric creates, starts and resumes, wrapped in a Holo light
        // dialog theme, is the dialog's context; only the negative and neutral buttons are given.
        val dialog = DialogBuilder(ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar))
            .setTitle("Title").setMessage("Message")
            .setNegativeButton("No", null).setNeutralButton("Later", null).create()
        dialog.show()
        // Idling the main looper runs the work that show posted, so the buttons exist and are
        // styled before their backgrounds are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.drawable.alert_dialog_right_button_selector,
            shadowOf(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).background).createdFromResId)
        assertEquals(R.drawable.alert_dialog_left_button_selector,
            shadowOf(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).background).createdFromResId)
    }
}
