/*
 * Snaps a horizontal list so that the card nearest the left edge lines up half a margin inside the
 * left padding, and lets a fling move at most one position.
 */
package com.tmall.campus.profile.ui.benefit

import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.utils.AppInfo
import kotlin.math.abs

class LeftPagerSnapHelper(val halfItemMargin: Int = 0) : LinearSnapHelper() {

    /**
     * Read once from the application context when the helper is built.
     */
    private val MIN_FLING_VELOCITY = ViewConfiguration.get(AppInfo.getAppContext())
        .scaledMinimumFlingVelocity

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        // Example: paddingLeft 0, halfItemMargin 4 and a child at left 50 give dx 46, a forward
        // scroll; a negative dx scrolls back.
        return intArrayOf(
            targetView.left - (layoutManager.paddingLeft + halfItemMargin),
            0
        )
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        // Snap to the child whose left edge is closest to the left padding
        val targetLeft = layoutManager.paddingLeft + halfItemMargin
        var bestView: View? = null
        var bestDiff = Int.MAX_VALUE
        val count = layoutManager.childCount
        for (index in 0 until count) {
            val child = layoutManager.getChildAt(index) ?: continue
            val diff = abs(child.left - targetLeft)
            // The strict comparison keeps the earlier child on ties, and with no children the
            // result is null.
            if (diff < bestDiff) {
                bestDiff = diff
                bestView = child
            }
        }
        return bestView
    }

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager,
        velocityX: Int,
        velocityY: Int
    ): Int {
        val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        val currentPosition = layoutManager.getPosition(snapView)
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION
        }
        // Speed beyond the threshold only picks the direction, so any fling moves exactly one
        // position, and a speed equal to the threshold counts as no fling.
        val forward = velocityX > MIN_FLING_VELOCITY
        val backward = velocityX < -MIN_FLING_VELOCITY
        return when {
            forward -> currentPosition + 1
            backward -> currentPosition - 1
            else -> currentPosition
        }
    }
}
