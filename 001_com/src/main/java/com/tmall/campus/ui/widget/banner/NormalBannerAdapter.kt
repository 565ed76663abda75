/*
 * Binds NormalBannerInfo items to full-size ImageViews for a looping banner and loads each
 * backgroundUrl center-cropped. Unlike BannerAdapter, a click hands the whole item to
 * onItemClickListener, and clicks and exposure are logged under the BANNER block. Because
 * getItemCount pads the list when there are several items, every logged position is first passed
 * through getRealPosition with the data size.
 */
package com.tmall.campus.ui.widget.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.bean.NormalBannerResourceCode.NormalBannerInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BannerUtil
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil

class NormalBannerAdapter :
    BaseRecyclerAdapter<NormalBannerInfo>() {
    /**
     * Receives the full item on click; while it is null, clicks are only logged.
     */
    var onItemClickListener: ((NormalBannerInfo) -> Unit)? = null

    private val INCREASE_COUNT = 2

    override fun getRealCount(): Int {
        return data.size
    }

    override fun getRealPosition(position: Int): Int {
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    /**
     * Two extra positions are added only for more than one item: 4 items give 6 positions, and 1
     * item gives 1.
     */
    override fun getItemCount(): Int {
        return if (data.size > 1) data.size + INCREASE_COUNT else data.size
    }

    /**
     * The view is created in code, so inflater and viewType go unused; bindData expects an
     * ImageView.
     */
    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        val view = ImageView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return view
    }

    override fun bindData(
        itemView: View,
        item: NormalBannerInfo,
        viewType: Int,
        position: Int
    ) {
        // A null backgroundUrl clears the view, so a reused view does not keep the previous image.
        if (item.backgroundUrl == null) {
            (itemView as? ImageView)?.let { Glide.with(it).clear(it) }
        }
        item.backgroundUrl?.let {
            (itemView as? ImageView)?.load(
                it,
                transformation = CenterCrop()
            )
        }

        itemView.setOnThrottleClickListener {
            onItemClickListener?.invoke(item)
            Logger.viewClick(
                "Page_Home",
                BlockEnum.BANNER.block,
                UTDataUtil.getArgsData(getRealPosition(position), item)
            )
        }

        // Example: real position 0 gives the exposure tag tmindex0, with the item's fields mapped
        // as arguments.
        Logger.bindExposureTag(
            itemView,
            BlockEnum.BANNER.block,
            "tmindex" + getRealPosition(position),
            BeanUtils.beanToMap(item)
        )
    }
}
