/*
 * Fires a callback once per drag when a user's ViewPager swipe passes a fractional threshold,
 * naming the page being revealed. onPageScrollStateChanged marks when dragging starts and resets
 * State at idle. onPageScrolled compares each offset with the previous one to tell the direction.
 */
package com.taobao.themis.container.app.page.swiper

import androidx.viewpager.widget.ViewPager

abstract class ThresholdPageListener(
    private val threshold: Float
) : ViewPager.OnPageChangeListener {
    private val mScrollState = State()

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // Only offsets during a drag count; settling clears isScrolling, so offsets after release
        // are ignored.
        if (mScrollState.isScrolling) {
            // The first callback of a drag only records the offset, since there is no earlier
            // value to compare direction against.
            if (mScrollState.isInitialState) {
                mScrollState.isInitialState = false
            } else if (mScrollState.positionOffset < positionOffset) {
                // Scrolling right -> left
                if (!mScrollState.hasTriggered && positionOffset >= threshold) {
                    mScrollState.hasTriggered = true
                    onPageScrollThreshold(position + 1)
                }
            } else {
                // Scrolling left -> right
                if (!mScrollState.hasTriggered && (1 - positionOffset) >= threshold) {
                    mScrollState.hasTriggered = true
                    onPageScrollThreshold(position)
                }
            }
            mScrollState.positionOffset = positionOffset
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mScrollState.reset()
        } else {
            mScrollState.isScrolling = state == ViewPager.SCROLL_STATE_DRAGGING
        }
    }

    /**
     * callback when scroll to triggered  page
     */
    abstract fun onPageScrollThreshold(position: Int)

    class State {
        var positionOffset = 0f
        var isScrolling = false
        var hasTriggered = false
        var isInitialState = true

        fun reset() {
            positionOffset = 0f
            isScrolling = false
            hasTriggered = false
            isInitialState = true
        }
    }
}
