package com.tmall.campus.ui.widget.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.bean.ProfileFrameworkInfo

import e.g.a.c.d.a.i_2
import com.tmall.campus.imageloader.load
import shared.campus.core.view.setOnClick
import shared.campus.core.view.banner.BannerPageUtils

class ProfileBannerAdapter: BaseRecyclerAdapter<ProfileFrameworkInfo.BannerInfo>() {

    /**
     * Added only with two or more banners: 3 banners give 5 items, while 1 banner gives 1 item.
     */
    private val extraCount = 2

    /**
     * Counts the banners alone, without the extra pages that getItemCount adds.
     */
    override fun getRealCount(): Int {
        return getDataList().size
    }

    // With more than one banner, extra pages are added to the real count.
    override fun getItemCount(): Int {
        return if (getDataList().size > 1) {
            getDataList().size + extraCount
        } else {
            getDataList().size
        }
    }

    /**
     * The view type depends on the position and the banner count together.
     */
    override fun getViewType(position: Int): Int {
        return BannerPageUtils.viewTypeOf(position,  getDataList().size)
    }

    /**
     * viewType is ignored, so every page is the same parent-filling ImageView.
     */
    override fun onCreateView(inflater: LayoutInflater,  parent: ViewGroup, viewType: Int): View {
        return ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun bindData(itemView: View, item: ProfileFrameworkInfo.BannerInfo, position: Int, viewType: Int) {
        // A banner with no image URL clears the view, so it does not keep a previous image.
        if (item.imgUrl == null) {
            (itemView as? ImageView)?.let { Glide.with(it).clear(it) }
        }
        // Item views that are not ImageViews get no image.
        item.imgUrl?.let{
            if (itemView is ImageView) {
                (itemView as ImageView).load(it, transformType = i_2())
            }
        }

        // The listener is set again on each bind, so a recycled view reports the jump URL of the
        // item it now shows.
        itemView.setOnClick {
            // Nothing happens without a jump URL or a set callback.
            item.jumpUrl?.let { onBannerClick?.invoke(it) }
        }
    }

    /**
     * Read at click time, so it may be set after binding.
     */
    var onBannerClick: ((String) -> Unit)? = null
}
