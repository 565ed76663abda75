/*
 * Renders the guide banner's pages. Each item is a drawable resource ID shown in an ImageView
 * built in code rather than inflated, which fills the page and is stretched with FIT_XY.
 */
package com.tmall.campus.ui.appwidget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.tmall.campus.ui.base.BaseRecyclerAdapter

class WidgetGuideBannerAdapter : BaseRecyclerAdapter<Int>() {

    override fun getItemView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): View = ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.FIT_XY
    }

    override fun bindData(itemView: View, item: Int, viewType: Int, position: Int) {
        (itemView as? ImageView)?.setImageResource(item)
    }
}
