/*
 * Decides once per gesture whether a drag is a horizontal swipe, and if so takes the touch stream
 * away from the child views. onInterceptTouchEvent records the down point and judges the axis on
 * the first move past the slop. Once it returns true, the rest of the gesture comes to
 * onTouchEvent, which reports "right" or "left" through onHorizontalSwipe on release. ACTION_DOWN
 * resets the shared flags.
 */
package com.belmenia.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * 横滑拦截布局，根据手指初始方向判定横/竖。
 * 主轴至少 2× 副轴且角度 ≤30° 为横滑，否则不拦截。
 */
class SwipeInterceptLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** 横向滑动回调：direction = "right" / "left" */
    var onHorizontalSwipe: ((String) -> Unit)? = null

    /**
     * Both values are in pixels: the slop is how far the finger must move before the axis is
     * judged, and the threshold is the net horizontal travel at release needed to report a swipe.
     */
    private val touchSlop = 40f
    private val swipeThreshold = 80f
    /** 横滑需满足 |dx| > 2 * |dy| */
    private val axisRatio = 2.0f
    /** 横滑需满足 |atan2(|dy|,|dx|)| <= 30° */
    private val maxAngle = 30.0

    /**
     * Every delta is measured from this down point, not from the previous move.
     */
    private var downX = 0f
    private var downY = 0f
    private var isSwiping = false
    private var isVerticalScroll = false
    /**
     * Makes the axis decision happen only once; afterwards each move just returns isSwiping.
     */
    private var directionDecided = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                isSwiping = false
                isVerticalScroll = false
                directionDecided = false
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!directionDecided) {
                    val dx = Math.abs(ev.x - downX)
                    val dy = Math.abs(ev.y - downY)
                    // For example, dx=50 and dy=20 pass the slop, 50 > 40, and the angle is about
                    // 21.8°, so the drag is horizontal. dx=45 and dy=30 fail 45 > 60, so the drag
                    // counts as vertical.
                    if (dx > touchSlop || dy > touchSlop) {
                        directionDecided = true
                        // 角度：主轴 |dx| 与副轴 |dy| 夹角（横滑时接近水平，角度应较小）
                        val angleDeg = Math.abs(Math.toDegrees(Math.atan2(dy.toDouble(), dx.toDouble())))
                        val isHorizontal = dx > dy * axisRatio && dx > touchSlop && angleDeg <= maxAngle
                        if (isHorizontal) {
                            isSwiping = true
                            return true
                        } else {
                            isVerticalScroll = true
                            return false
                        }
                    }
                }
                return isSwiping
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture is no swipe.
                if (ev.actionMasked == MotionEvent.ACTION_UP && isSwiping && directionDecided) {
                    val dx = ev.x - downX
                    if (Math.abs(dx) > swipeThreshold) {
                        val direction = if (dx > 0) "right" else "left"
                        onHorizontalSwipe?.invoke(direction)
                    }
                }
                // Returning false here lets the release still reach the children.
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // isSwiping stays true after release until the next ACTION_DOWN clears it, and returning
        // true keeps the gesture here.
        if (isSwiping) {
            if (event.action == MotionEvent.ACTION_UP) {
                val dx = event.x - downX
                if (Math.abs(dx) > swipeThreshold) {
                    val direction = if (dx > 0) "right" else "left"
                    onHorizontalSwipe?.invoke(direction)
                }
            }
            return true
        }
        return super.onTouchEvent(event)
    }
}
