package com.tmall.campus.ui.widget.banner

/**
 * Mirrors the ViewPager2 page callbacks; positions may include the extra loop pages.
 */
interface OnPageChangeCallback {
    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed
     * @param positionOffset       Value from [0, 1) indicating the offset from [position]
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    /**
     * This method will be invoked when a new page becomes selected.
     * Animation is not necessarily complete.
     */
    fun onPageSelected(position: Int)

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page, or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager2.SCROLL_STATE_IDLE
     * @see ViewPager2.SCROLL_STATE_DRAGGING
     * @see ViewPager2.SCROLL_STATE_SETTLING
     */
    fun onPageScrollStateChanged(state: Int)
}
