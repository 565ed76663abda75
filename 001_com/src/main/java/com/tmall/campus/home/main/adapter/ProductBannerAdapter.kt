/*
 * Drives a looping image banner from a list of BannerInfo. When there is more than one item, two
 * extra pages are added to the count, and every adapter position is mapped back to a data index
 * through BannerUtil.getRealPosition. Each page is a full-size ImageView showing the item's
 * background image center-cropped. A throttled click forwards the jumpUrl and logs the click. The
 * exposure tag and both logs use the real index, not the adapter position, so duplicated loop
 * pages report the same item.
 */
package com.tmall.campus.home.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.bean.BannerResourceCode.BannerInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.BannerUtil
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil

class ProductBannerAdapter : BaseRecyclerAdapter<BannerInfo>() {
    /**
     * Invoked only when the item's jumpUrl is non-null, even though the parameter type allows
     * null.
     */
    var onItemClickListener: ((jumpUrl: String?) -> Unit)? = null

    // extra pages added around the real items for looping when there is more than one item
    private val INCREASE_COUNT = 2
    override fun getRealCount(): Int {
        return data.size
    }

    override fun getRealPosition(position: Int): Int {
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    override fun getItemCount(): Int {
        // For example, 3 items give 5 pages and 1 item gives 1 page (no looping), while an empty
        // list gives 0.
        return if (data.size > 1) data.size + INCREASE_COUNT else data.size
    }

    /**
     * No layout is inflated, so inflater and viewType are unused. The view fills the pager page.
     */
    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return imageView
    }

    /**
     * The cast is safe only because getItemView always returns an ImageView.
     */
    override fun bindData(itemView: View, item: BannerInfo, viewType: Int, position: Int) {

        // The item view is created as a bare ImageView.
        item.backGroudImg?.let {
            (itemView as? ImageView)?.let { imageView ->
                imageView.load(it, transformation = CenterCrop())
            }
        }
        itemView.setOnThrottleClickListener {
            item.jumpUrl?.let { jumpUrl ->
                onItemClickListener?.invoke(jumpUrl)
            }
            // getRealPosition turns an extra loop page back into its data index, so clicks on a
            // duplicate page are logged as the real item.
            Logger.viewClick(
                "Page_Home",
                BlockEnum.BRANDBANNER.block,
                UTDataUtil.getArgsData(getRealPosition(position), item)
            )
        }
        // The exposure key "tmindex" plus the real index is the same for a real page and its loop
        // duplicate.
        Logger.bindExposureTag(
            itemView,
            BlockEnum.BRANDBANNER.block,
            "tmindex" + getRealPosition(position),
            BeanUtils.beanToMap(item)
        )

    }

}
