/*
 * Checks that bindings created through DataBindingUtil, by inflating a layout or by setting an
 * activity's content, hold the layout's own views and write their variable into them.
 */
package com.lorberel.databinding

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.lorberel.R
import com.lorberel.models.TutorialBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {
    /**
     * setup takes a plain AppCompatActivity through its whole start, giving a context and window
     * for the layouts.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun inflatedLayoutBindsItsViewsAndShowsItsVariable() {
        val binding: FragmentTutorialBinding =
            DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.fragment_tutorial, null, false)

        // The binding holds the very view found under its root.
        assertSame(binding.root.findViewById(R.id.imgBackground), binding.imgBackground)
        binding.data = TutorialBean(R.drawable.img_nav_drawer, "Hide your IP", "Get around blocking")
        // Setting data only schedules a rebind; this writes the title and description at once.
        binding.executePendingBindings()
        assertEquals("Hide your IP", binding.tvTitle.text.toString())
        assertEquals("Get around blocking", binding.tvDesc.text.toString())
    }

    @Test
    fun contentViewOfAnActivityIsBound() {
        val binding: ActivityMainBinding = DataBindingUtil.setContentView(activity, R.layout.activity_main)

        assertSame(activity.findViewById(R.id.btnHomeConnect), binding.btnHomeConnect)
        // The binding's root is the layout's own top view, the drawer, not the window's content
        // frame.
        assertSame(activity.findViewById(R.id.drawer_layout), binding.root)
    }
}
