package com.rd

import android.os.Looper
import android.view.View
import com.lorberel.R
import com.rd.animation.data.type.ThinWormAnimationValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThinWormIndicatorTest {
    private fun worm(view: PageIndicatorView) = (view.manager.value() as ThinWormAnimationValue)
        .let { listOf(it.rectStart, it.rectEnd, it.height) }

    /** The worm after each 20 ms frame, over 500 ms: a frame is drawn each time the clock moves. */
    private fun frames(view: PageIndicatorView) = (0 until 25).map {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        worm(view)
    }

    /** The tutorial's indicator: a new selection moves the dot as a thin worm, as the layout asks. */
    @Test
    fun selectionMovesTheDotAsAThinWorm() {
        // Frames only as the test's clock moves, so the animation can be followed.
        ShadowChoreographer.setPaused(true)
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.piv_count, "3")
            .addAttribute(R.attr.piv_radius, "6px")
            .addAttribute(R.attr.piv_padding, "8px")
            .addAttribute(R.attr.piv_animationDuration, "400")
            .build()
        val view = PageIndicatorView(RuntimeEnvironment.getApplication(), attrs)
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        assertEquals(3 * 12 + 2 * 8, view.measuredWidth)

        // Dot centres are 6, 26 and 46. During the 400 ms move to dot 1 the leading edge goes
        // first, the worm thins to the radius, and it ends on dot 1 at full height.
        view.setSelection(1)
        val frames = frames(view)
        assertTrue(frames.any { (start, end, _) -> start == 0 && end > 12 })
        assertEquals(6, frames.minOf { it[2] })
        assertEquals(listOf(20, 32, 12), frames.last())

        // Back to the first dot, at full height again.
        view.setSelection(0)
        assertEquals(listOf(0, 12, 12), frames(view).last())
    }
}
