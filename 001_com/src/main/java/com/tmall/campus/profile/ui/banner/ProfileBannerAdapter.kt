/*
 * Adapts banner entries for a looping banner. With more than one banner the item count gets two
 * extra slots, and every adapter position is mapped back to a data index through BannerUtil before
 * binding. Each page is a full-size ImageView that loads the banner image. A click passes the
 * entry's jumpUrl to the registered callback.
 */
package com.tmall.campus.profile.ui.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.imageloader.load
import com.tmall.campus.profile.bean.ProfileFrameworkInfo
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.util.BannerUtil

/**
 * 个人中心Banner
 */
open class ProfileBannerAdapter : BaseRecyclerAdapter<ProfileFrameworkInfo.BannerInfo>() {
    private val INCREASE_COUNT = 2
    var onItemClickListener: ((jumpUrl: String) -> Unit)? = null

    override fun getRealCount(): Int {
        return data.size
    }

    /**
     * Positions include the two extra slots, so they are translated with the looping flag set to
     * true and the real data size.
     */
    override fun getRealPosition(position: Int): Int {
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    /**
     * For example, 3 banners give 5 positions, 1 banner gives 1 and no banners give 0, so a single
     * banner gets no extra slots.
     */
    override fun getItemCount(): Int {
        return if (data.size > 1) {
            data.size + INCREASE_COUNT
        } else {
            data.size
        }
    }

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        return ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun bindData(itemView: View, item: ProfileFrameworkInfo.BannerInfo, viewType: Int, position: Int) {
        // When imgUrl is null the view is cleared, so a recycled view does not keep the image it
        // showed before.
        if (item.imgUrl == null) {
            (itemView as? ImageView)?.let { Glide.with(it).clear(it) }
        }
        item.imgUrl?.let {
            (itemView as? ImageView)?.load(it, transformation = CenterCrop())
        }

        // A banner without a jumpUrl is clickable but does nothing. The listener is read at click
        // time, so a later setOnBannerItemClick still takes effect for views that are already
        // bound.
        itemView.setOnThrottleClickListener {
            val jumpUrl = item.jumpUrl
            if (jumpUrl != null) {
                onItemClickListener?.invoke(jumpUrl)
            }
        }
    }

    fun setOnBannerItemClick(listener: ((jumpUrl: String) -> Unit)?) {
        this.onItemClickListener = listener
    }
}
