package com.tmall.campus.profile.ui.benefit

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Resizes the benefit cards while the row scrolls: the card standing at the start edge is wide, the
 * others narrow, and within transitionDistance of the edge a card's width moves linearly between them (and
 * its wide form fades in over its narrow one).
 */
class BenefitCardScrollListener(
    private val narrowWidth: Int,
    private val wideWidth: Int,
    private val transitionDistance: Int,
    private val horizontalPadding: Int
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (transitionDistance <= 0) return
        val start = recyclerView.paddingLeft + horizontalPadding
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val offset = abs(child.left - start).coerceAtMost(transitionDistance)
            val width = wideWidth - (wideWidth - narrowWidth) * offset / transitionDistance
            // the wide form shows as the card widens, the narrow one as it narrows
            if (wideWidth > narrowWidth) {
                (recyclerView.getChildViewHolder(child) as? BenefitAdapter.BaseViewHolder)
                    ?.updateTransition((width - narrowWidth).toFloat() / (wideWidth - narrowWidth))
            }
            val params = child.layoutParams ?: continue
            if (params.width != width) {
                params.width = width
                child.layoutParams = params
            }
        }
    }
}
