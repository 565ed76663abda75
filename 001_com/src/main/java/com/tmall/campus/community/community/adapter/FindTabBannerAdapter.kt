/*
 * Binds a list of banner entries to full-size image views and opens each banner's jump link when
 * it is tapped. Item count and position mapping are kept apart. getItemCount pads the list by
 * INCREASE_COUNT when there is more than one banner, getRealPosition maps an adapter position back
 * to a data index through BannerUtil, and getRealCount reports the unpadded size.
 */
package com.tmall.campus.community.community.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.didi.drouter.api.DRouter
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.bean.PartnerSquareBannerResourceCode.BannerInfo
import com.tmall.campus.ui.util.BannerUtil

class FindTabBannerAdapter(
    private val context: Context
) : BaseRecyclerAdapter<BannerInfo>() {

    /**
     * Resolved through DRouter on the first click that needs it, not when the adapter is built.
     */
    private val navigator by lazy { DRouter.build(INavigator::class.java).service }

    override fun getRealCount(): Int {
        return data.size
    }

    override fun getRealPosition(position: Int): Int {
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    override fun getItemView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): View {
        // The item view is the ImageView itself, so it is cast back to ImageView in bindData.
        return ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun bindData(
        itemView: View,
        item: BannerInfo,
        viewType: Int,
        position: Int
    ) {
        // With no picUrl the image is cleared, so a recycled view does not keep the previous
        // banner's picture.
        val imageView = itemView as? ImageView
        val url = item.picUrl
        if (url != null) {
            imageView?.load(url, transformation = CenterCrop())
        } else {
            imageView?.let { Glide.with(it).clear(it); it.setImageDrawable(null) }
        }
        // Clicks are throttled, and tapping a banner that has no jumpUrl does nothing.
        itemView.setOnThrottleClickListener {
            item.jumpUrl?.let {
                navigator?.openPage(
                    context,
                    Uri.parse(it)
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 banners give 5 items, while 0 or 1 banner gives exactly 0 or 1 item, so a
        // single banner is never padded.
        return if (data.size > 1) data.size + INCREASE_COUNT else data.size
    }

    internal companion object {
        const val INCREASE_COUNT = 2
    }
}
