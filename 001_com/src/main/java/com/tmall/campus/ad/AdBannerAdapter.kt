/*
 * Feeds ad resources into a looping banner as full-size image views, each of which passes its
 * route on click and records click and exposure events. The page key set through setAdNode
 * chooses, for both kinds of event, one of four fixed module and block pairs, or a generic banner
 * pair with the key added as a suffix. A null key records nothing. When there are two or more
 * items, two extra positions are added for looping, and every logged index is first mapped back to
 * a data index.
 */
package com.tmall.campus.ad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.enums.AdModule
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.BannerUtil
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil

open class AdBannerAdapter : BaseRecyclerAdapter<AdResourceCode.ResourceData>() {

    //循环轮播时额外增加的首尾项数量
    private val INCREASE_COUNT = 2

    /**
     * Read at bind and click time, so setAdNode has to be called before items are bound for their
     * events to be tagged.
     */
    private var node: String? = null

    /**
     * Receives the item's route string; an item with a null route calls nothing but still records
     * the click.
     */
    var onItemClickListener: ((String) -> Unit)? = null

    override fun getRealCount(): Int {
        return data.size
    }

    override fun getRealPosition(position: Int): Int {
        // Passes the loop flag as true with the data size, matching the extra positions counted in
        // getItemCount.
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    override fun getItemCount(): Int {
        return if (data.size > 1) data.size + INCREASE_COUNT else data.size
    }

    override fun getItemView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): View {
        // The item view is the ImageView itself, which is why bindData can cast it to ImageView.
        return ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // FIT_XY stretches the image to fill the item without keeping its aspect ratio.
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    override fun bindData(itemView: View, item: AdResourceCode.ResourceData, viewType: Int, position: Int) {
        item?.let {
            // A null url clears the view, so a reused view does not keep the previous image.
            if (it.url == null) {
                (itemView as? ImageView)?.let { iv -> Glide.with(iv).clear(iv) }
            }
            it.url?.apply {
                (itemView as? ImageView)?.load(this)
            }
            // The handler keeps the adapter position captured at bind time and maps it to a data
            // index only when the click happens.
            itemView.setOnThrottleClickListener {
                it.route?.run {
                    onItemClickListener?.invoke(this)
                }

                node?.let { node ->
                    when {
                        node == AdNode.GIRDLE.node ->                         //宫格广告
                            Logger.viewClick(
                                AdModule.GRIDLE_ADS.module,
                                BlockEnum.GRIDLE_ADS_OPEN_DETAIL.block,
                                UTDataUtil.getArgsData(getRealPosition(position), item)
                            )
                        node == AdNode.MEMBER.node ->                         //会员特权
                            Logger.viewClick(
                                AdModule.MEMBERCODE_ADS.module,
                                BlockEnum.MEMBERCODE_ADS_OPEN_DETAIL.block,
                                UTDataUtil.getArgsData(getRealPosition(position), item)
                            )
                        node == AdNode.RECOMMAND.node ->  //商品详情页广告
                            Logger.viewClick(
                                AdModule.AD_ITEMINFO_PAGE.module,
                                BlockEnum.AD_ITEMINFO_PAGE_OPEN_DETAIL.block,
                                UTDataUtil.getArgsData(getRealPosition(position), item)
                            )
                        node == AdNode.INLIST.node ->   //商品列表流广告
                            Logger.viewClick(
                                AdModule.AD_ITEMFLOW_PAGE.module,
                                BlockEnum.AD_ITEMFLOW_PAGE_OPEN_DETAIL.block,
                                UTDataUtil.getArgsData(getRealPosition(position), item)
                            )
                        else -> Logger.viewClick(
                            AdModule.OPERATE_AD_BANNER.module + "_" + node,
                            BlockEnum.OPERATE_AD_BANNER_DETAIL.block + "_" + node,
                            UTDataUtil.getArgsData(getRealPosition(position), item)
                        )
                    }
                }
            }

            // Exposure tags take a block but no module, plus a name built from the real index
            // (real index 2 gives "tmindex2"), with the item's fields passed as a map.
            node?.let { node ->
                when {
                    node == AdNode.GIRDLE.node ->                         //宫格广告曝光
                        Logger.bindExposureTag(
                            itemView,
                            BlockEnum.GRIDLE_ADS.block,
                            "tmindex" + getRealPosition(position),
                            BeanUtils.beanToMap(item)
                        )
                    node == AdNode.MEMBER.node ->                         //会员特权
                        Logger.bindExposureTag(
                            itemView,
                            BlockEnum.MEMBERCODE_ADS_OPEN.block,
                            "tmindex" + getRealPosition(position),
                            BeanUtils.beanToMap(item)
                        )
                    node == AdNode.RECOMMAND.node ->  //商品详情页广告
                        Logger.bindExposureTag(
                            itemView,
                            BlockEnum.AD_ITEMINFO_PAGE_OPEN.block,
                            "tmindex" + getRealPosition(position),
                            BeanUtils.beanToMap(item)
                        )
                    node == AdNode.INLIST.node ->   //商品列表流广告
                        Logger.bindExposureTag(
                            itemView,
                            BlockEnum.AD_ITEMFLOW_PAGE_OPEN.block,
                            "tmindex" + getRealPosition(position),
                            BeanUtils.beanToMap(item)
                        )
                    else ->  Logger.bindExposureTag(
                                                itemView,
                        BlockEnum.OPERATE_AD_BANNER_OPEN.block + "_" + node,
                        "tmindex" + getRealPosition(position),
                        BeanUtils.beanToMap(item)
                    )
                }
            }
        }


    }

    /**
     * A null key turns off click and exposure logging, but the click listener still runs.
     */
    fun setAdNode(node: String?) {
        this.node = node
    }
}
