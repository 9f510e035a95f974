package com.lorberel.ui.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Moves the listed child views of each page by a share of the page width while it scrolls: the
 * enter factor while the page comes in from the right, the exit factor while it leaves to the left.
 */
class ParallaxPageTransformer : ViewPager.PageTransformer {
    var mViewsToParallax: MutableList<ParallaxTransformInformation>? = ArrayList()

    override fun transformPage(page: View, position: Float) {
        if (position <= -1f || position >= 1f) return
        mViewsToParallax?.forEach { info ->
            val view = page.findViewById<View>(info.viewId) ?: return@forEach
            val factor = if (position > 0f) info.parallaxEnter else info.parallaxExit
            view.translationX = page.width * position * factor / 2f
        }
    }

    class ParallaxTransformInformation(val viewId: Int, val parallaxEnter: Float, val parallaxExit: Float)
}
