package com.tmall.campus.ui.widget.banner

/**
 * Positions passed here are real indices into the data, not padded pager positions.
 */
interface OnBackgroundChangeCallback<T> {
    /**
     * 当 View 发生变化时，对 banner 背景进行渐变
     *
     * @param realPosition         当前位置
     * @param positionOffset       位置偏移量
     * @param positionOffsetPixels 位置偏移量像素
     */
    fun onPageScrolled(realPosition: Int, positionOffset: Float, positionOffsetPixels: Int)

    /**
     * 页卡选中监听
     *
     * @param realPosition 当前位置
     */
    fun onPageSelected(realPosition: Int, pageResList: List<T>)

    /**
     * 滚动结束回调
     */
    fun onPageScrolledFinish()
}
