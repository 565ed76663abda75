package com.tmall.campus.ui.util

/**
 * Position maths for looping banners, whose adapters pad the real items with one extra copy at
 * each end.
 */
object BannerUtil {

    /**
     * The index of the real item shown at adapter [position]: with [isInfiniteLoop] the padded
     * first and last positions map to the last and first real items.
     */
    fun getRealPosition(isInfiniteLoop: Boolean, position: Int, realCount: Int): Int {
        if (realCount <= 0) return 0
        if (!isInfiniteLoop) return position
        return when (position) {
            0 -> realCount - 1
            realCount + 1 -> 0
            else -> position - 1
        }.let { if (it in 0 until realCount) it else ((it % realCount) + realCount) % realCount }
    }
}
