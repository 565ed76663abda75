/*
 * Turns each ImageBannerInfo into a full-size ImageView for a looping banner: bindData loads its
 * image center-cropped, sends clicks to a listener with the item's jumpUrl, and logs clicks and
 * exposure. Positions given to logging are first passed through getRealPosition with the data
 * size, because getItemCount pads the list when there are several banners.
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
import com.tmall.campus.ui.bean.ImageBannerInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BannerUtil
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil

open class BannerAdapter :
    BaseRecyclerAdapter<ImageBannerInfo>() {
    /**
     * Receives only the jumpUrl; while it is null, clicks are just logged.
     */
    var onItemClickListener: ((String) -> Unit)? = null

    fun setOnBannerItemClick(listener: ((String) -> Unit)?) {
        this.onItemClickListener = listener
    }

    private val INCREASE_COUNT = 2

    override fun getRealCount(): Int {
        return data.size
    }

    override fun getRealPosition(position: Int): Int {
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    /**
     * INCREASE_COUNT is added only for more than one banner: 3 banners give 5 positions, while 1
     * or 0 banners stay as they are.
     */
    override fun getItemCount(): Int {
        return if (data.size > 1) data.size + INCREASE_COUNT else data.size
    }

    /**
     * The view is built in code, so inflater and viewType go unused; bindData expects an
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
        item: ImageBannerInfo,
        viewType: Int,
        position: Int
    ) {
        // When imgUrl is null the view is cleared, so a reused view does not keep the previous image.
        if (item.imgUrl == null) {
            (itemView as? ImageView)?.let { Glide.with(it).clear(it) }
        }
        item.imgUrl?.let {
            (itemView as? ImageView)?.load(
                it,
                transformation = CenterCrop()
            )
        }
        // Without a jumpUrl the click is still logged, but no listener is called.
        itemView.setOnThrottleClickListener {
            item.jumpUrl?.let {
                onItemClickListener?.invoke(it)
            }
            Logger.viewClick(
                "Page_Home",
                BlockEnum.WAIST.block,
                UTDataUtil.getArgsData(getRealPosition(position), item)
            )
        }

        // Example: real position 2 gives the tag tmindex2.
        Logger.bindExposureTag(
            itemView,
            BlockEnum.WAIST.block,
            "tmindex" + getRealPosition(position),
            BeanUtils.beanToMap(item)
        )
    }
}
