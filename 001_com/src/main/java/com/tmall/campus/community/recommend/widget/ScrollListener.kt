/*
 * Given a scroll offset dy and a full range scrollY, fades the discussion view in over the last
 * 35% of the range and grows its height linearly toward targetHeight; at zero offset the view is
 * hidden.
 */
package com.tmall.campus.community.recommend.widget

import android.widget.LinearLayout
import base.lib.common.ui.ViewExt
import kotlin.math.ceil
import kotlin.math.min

internal class ScrollListener(private val module: TopScrollModule) :
    Function2<Int, Int, Unit> {
    override fun invoke(dy: Int, scrollY: Int) {
        val view = module.discussionView ?: return
        if (dy == 0) ViewExt.hide(view) else ViewExt.show(view)
        val criticalPoint = (scrollY * 0.65).toFloat()

        if (dy >= criticalPoint) {
            // For example, scrollY 200 and dy 165 give criticalPoint 130, so alpha is 35/70 = 0.5.
            view.alpha = 1f * (dy - criticalPoint) / (scrollY - criticalPoint)
        } else {
            view.alpha = 0f
        }
        // 正常按照这个计算应该是 (module.targetHeight / scrollY )
        val newScale = ceil(module.targetHeight.toFloat() / scrollY * min(scrollY, dy)).toInt()
        val lp = view.layoutParams as LinearLayout.LayoutParams
        lp.height = newScale
        view.layoutParams = lp
    }
}
