/*
 * Callback that receives the current banner position together with the whole page list.
 */
package com.tmall.campus.ui.widget.banner

interface OnPullRefreshColorCallback<T> {
    /**
     * 上拉刷新颜色变化
     *
     * @param position             当前位置
     */
    fun onPageScrolled(position: Int, pageResList: List<T>)
}
