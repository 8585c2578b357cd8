/*
 * Robolectric test that feeds SwipeInterceptLayout one down, move and up sequence starting at the
 * centre of a 500 by 500 layout with a clickable child, and records the directions passed to
 * onHorizontalSwipe.
 */
package com.belmenia.app.ui.widget

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwipeInterceptLayoutTest {
    private fun swipe(toX: Float, toY: Float): List<String> {
        val layout = SwipeInterceptLayout(RuntimeEnvironment.getApplication())
        val child = View(layout.context).apply { isClickable = true }
        layout.addView(child, 500, 500)
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 500, 500)
        val seen = mutableListOf<String>()
        layout.onHorizontalSwipe = { seen += it }
        val t = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 250f, 250f), Triple(MotionEvent.ACTION_MOVE, toX, toY), Triple(MotionEvent.ACTION_UP, toX, toY))) {
            // All three events share one timestamp, so only the positions differ between them.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        return seen
    }

    @Test
    fun reportsLeftAndRightSwipesButNotVerticalOrShortOnes() {
        // From (250, 250): a move by dx +100 and dy 10 must report right, and dx -100 must report
        // left. A move by dx 20 and dy 150 is mostly vertical, and one by dx 60 is too short;
        // neither may report anything.
        assertEquals(listOf("right"), swipe(350f, 260f))
        assertEquals(listOf("left"), swipe(150f, 240f))
        assertEquals(emptyList<String>(), swipe(270f, 400f))
        assertEquals(emptyList<String>(), swipe(310f, 250f))
    }
}
