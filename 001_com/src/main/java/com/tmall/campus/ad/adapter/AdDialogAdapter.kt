/*
 * Shows ad images in a dialog list adapter, one full-size ImageView per item, with the URL loaded
 * through the image loader using a FitCenter transform. When there is more than one item, the item
 * count is padded and adapter positions are mapped back to data indices through BannerUtil.
 * Clicking an item passes its route to onItemClickListener and logs a view click whose module and
 * block names carry the node given to setAdNode, so setAdNode should be called before items are
 * clicked.
 */
package com.tmall.campus.ad.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.enums.AdModule
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.BannerUtil
import com.tmall.campus.ui.util.UTDataUtil

class AdDialogAdapter : BaseRecyclerAdapter<AdResourceCode.ResourceData>() {

    private var node: String? = null

    /**
     * Extra adapter positions added on top of the real data size, only when there are at least two
     * items.
     */
    private val INCREASE_COUNT = 2

    var onItemClickListener: ((route: String) -> Unit)? = null

    override fun getRealCount(): Int = data.size

    override fun getRealPosition(position: Int): Int {
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    /**
     * For example, 3 items give 5 positions, 1 item gives 1, and an empty list gives 0.
     */
    override fun getItemCount(): Int =
        if (data.size > 1)
            data.size + INCREASE_COUNT
        else
            data.size

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        val imageView = ImageView(parent.context)
        // -1 is MATCH_PARENT for both width and height.
        imageView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return imageView
    }

    override fun bindData(
        itemView: View,
        item: AdResourceCode.ResourceData,
        viewType: Int,
        position: Int
    ) {
        if (item == null) return
        val url = item.url
        // Without a url no image load is started for this view.
        url?.let {
            (itemView as? ImageView)?.load(
                it,
                transformation = FitCenter()
            )
        }
        itemView.setOnThrottleClickListener {
            item.route?.let {
                onItemClickListener?.invoke(it)
            }
            // The click position is mapped back to a data index before it is logged.
            Logger.viewClick(
                AdModule.OPERATE_AD_POP.module + "_" + node,
                BlockEnum.OPERATE_AD_POP_DETAIL.block + "_" + node,
                UTDataUtil.getArgsData(getRealPosition(position), data)
            )
        }
    }

    fun setAdNode(node: String?) {
        this.node = node
    }
}
