/*
 * ViewPager whose page-change animation runs with deceleration for a fixed 750 ms, whatever
 * duration ViewPager asks for.
 */
package com.lorberel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

class SmoothViewPager : ViewPager {

    inner class MyScroller : Scroller {
        constructor(context: Context) : super(context, DecelerateInterpolator())


        // Forces a fixed, slower scroll duration
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, 750)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        try {
            val viewPager = ViewPager::class.java
            // Swaps in this scroller through ViewPager's private field by reflection. If that
            // fails, the stack trace is printed and the stock scroller stays in place.
            val scroller = viewPager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(this, MyScroller(this.context))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
