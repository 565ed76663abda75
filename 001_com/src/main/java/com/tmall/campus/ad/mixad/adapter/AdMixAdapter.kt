/*
 * Drives a RecyclerView banner that mixes plain image ads with programmatic feed ads. When there
 * is more than one item, the item count is padded by two positions. Every adapter position is
 * mapped back to an index into data through getRealPosition, and all logging uses that index. Each
 * bind either builds an image with click and exposure logging chosen by the node string, or hands
 * the row's container to TakuFeedAdCacheUtil. The setters only store state and notify nothing, so
 * their values apply when items are next bound or clicked.
 */
package com.tmall.campus.ad.mixad.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.R
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.enums.AdModule
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.miaozhen.MiaozhenTracker
import com.tmall.campus.ad.miaozhen.reportMiaoZhenClick
import com.tmall.campus.ad.takuad.feedad.util.TakuFeedAdCacheUtil
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BannerUtil
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil

open class AdMixAdapter(private val context: Context) :
    BaseRecyclerAdapter<AdResourceCode.ResourceData>() {

    /**
     * This is the number of extra positions added on top of data when it holds more than one item.
     */
    private val INCREASE_COUNT = 2

    /**
     * This is invoked with the route of a clicked image ad, and is skipped when the route is null.
     */
    var onItemClickListener: ((url: String) -> Unit)? = null
    
    // 播放程序化广告时，通知父视图广告关闭
    var onProgramAdCloseListener: (() -> Unit)? = null

    /**
     * This selects which module and block names the click and exposure logging uses; when it is
     * null, both are skipped.
     */
    private var node: String? = null

    /**
     * This is passed unchanged to TakuFeedAdCacheUtil.showAd on every programmatic bind.
     */
    private var programNode: String? = null

    private var isShowProgramAdTag = true

    override fun getRealCount(): Int {
        return data.size
    }

    /**
     * This maps a padded adapter position to an index into data; both binding and every log call
     * use it.
     */
    override fun getRealPosition(position: Int): Int {
        return BannerUtil.getRealPosition(true, position, data.size)
    }

    override fun bindData(
        itemView: View,
        item: AdResourceCode.ResourceData,
        viewType: Int,
        position: Int
    ) {

    }

    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return imageView
    }

    /**
     * One item gives one position with no padding, while 3 items give 5 positions.
     */
    override fun getItemCount(): Int {
        return if (data.size > 1) data.size + INCREASE_COUNT else data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_mix_view, parent, false)
        )
    }

    /**
     * Holders of any other type are left unbound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.updateItemView(data[getRealPosition(position)], position)
        }
    }

    fun setProgramNode(programNode: String?) {
        this.programNode = programNode
    }

    /**
     * The click listener reads this at click time, but exposure tags read it at bind time. A
     * change therefore affects clicks on already bound rows at once, but their tags only after a
     * rebind.
     */
    fun setAdNode(node: String?) {
        this.node = node
    }

    /**
     * This takes effect only on the next programmatic bind, because nothing is notified.
     */
    fun updateProgramAdTag(isShowProgramAdTag: Boolean) {
        this.isShowProgramAdTag = isShowProgramAdTag
    }

    inner class ItemViewHolder(view: View) : ViewHolder(view) {
        private val llMix = view.findViewById<LinearLayout>(R.id.ll_mix)

        /**
         * When both ubixData and takuAdData are null, an image ad is shown, and a null adResource
         * also takes that branch. Otherwise the container is passed to showAd.
         */
        fun updateItemView(adResource: AdResourceCode.ResourceData?, position: Int) {
            if (adResource?.ubixData == null && adResource?.takuAdData == null) {
                val imageView = ImageView(context)
                imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                // llMix is cleared before the new ImageView is added on each bind.
                llMix.removeAllViews()
                llMix.addView(imageView)
                // A null resource leaves an empty image with no listener and no tags.
                if (adResource != null) {
                    adResource.url?.let {
                        imageView.load(it)
                    }
                    imageView.setOnThrottleClickListener {
                        adResource.route?.let {
                            onItemClickListener?.invoke(it)
                        }
                        // A node that matches none of the four named nodes is appended to the
                        // module and block names. For example, node "x" logs the banner module
                        // plus "_x".
                        node?.let {
                            if (it == AdNode.GIRDLE.node) {
                                // Miaozhen 点击上报
                                reportMiaoZhenClick(
                                    MiaozhenTracker.EVENT_HOME_GRIDLE_CLICK,
                                    JSON.toJSONString(adResource),
                                    adResource.miaozhenActivityId,
                                    adResource.miaozhenSpid,
                                    adResource.miaozhenStatistics
                                )

                                // GIRDLE is the only node that also sends a Miaozhen click report,
                                // and that report fires only when miaozhenStatistics is "true".
                                Logger.viewClick(
                                    AdModule.GRIDLE_ADS.module,
                                    BlockEnum.GRIDLE_ADS_OPEN_DETAIL.block,
                                    UTDataUtil.getArgsData(getRealPosition(position), adResource)
                                )
                            } else if (it == AdNode.MEMBER.node) {
                                Logger.viewClick(
                                    AdModule.MEMBERCODE_ADS.module,
                                    BlockEnum.MEMBERCODE_ADS_OPEN_DETAIL.block,
                                    UTDataUtil.getArgsData(getRealPosition(position), adResource)
                                )
                            } else if (it == AdNode.RECOMMAND.node) {
                                Logger.viewClick(
                                    AdModule.AD_ITEMINFO_PAGE.module,
                                    BlockEnum.AD_ITEMINFO_PAGE_OPEN_DETAIL.block,
                                    UTDataUtil.getArgsData(getRealPosition(position), adResource)
                                )
                            } else if (it == AdNode.INLIST.node) {
                                Logger.viewClick(
                                        AdModule.AD_ITEMFLOW_PAGE.module,
                                        BlockEnum.AD_ITEMFLOW_PAGE_OPEN_DETAIL.block,
                                        UTDataUtil.getArgsData(getRealPosition(position), adResource)
                                )
                            } else {
                                //运营 Banner
                                Logger.viewClick(
                                    AdModule.OPERATE_AD_BANNER.module + "_${it}",
                                    BlockEnum.OPERATE_AD_BANNER_DETAIL.block + "_${it}",
                                    UTDataUtil.getArgsData(getRealPosition(position), adResource)
                                )
                            }
                        }
                    }
                    // Exposure tags go on the holder's root view, not on the image. Nodes outside
                    // the four named ones get no tag, unlike clicks.
                    node?.let {
                        if (it == AdNode.GIRDLE.node) {
                            // The tag suffix is the real index, so real index 2 gives "tmindex2".
                            Logger.bindExposureTag(
                                itemView,
                                BlockEnum.GRIDLE_ADS.block,
                                "tmindex${getRealPosition(position)}",
                                BeanUtils.beanToMap(adResource)
                            )
                        } else if (it == AdNode.MEMBER.node) {
                            Logger.bindExposureTag(
                                itemView,
                                BlockEnum.MEMBERCODE_ADS_OPEN.block,
                                "tmindex${getRealPosition(position)}",
                                BeanUtils.beanToMap(adResource)
                            )
                        } else if (it == AdNode.RECOMMAND.node) {
                            Logger.bindExposureTag(
                                itemView,
                                BlockEnum.AD_ITEMINFO_PAGE_OPEN.block,
                                "tmindex${getRealPosition(position)}",
                                BeanUtils.beanToMap(adResource)
                            )
                        } else if (it == AdNode.INLIST.node) {
                            Logger.bindExposureTag(
                                    itemView,
                                    BlockEnum.AD_ITEMFLOW_PAGE_OPEN.block,
                                    "tmindex${getRealPosition(position)}",
                                    BeanUtils.beanToMap(adResource)
                            )
                        }
                    }
                }
            } else {
                // 0和最后一个位置不自动刷新（只有一条数据时除外）
                val autoReloadAd = position != 0 &&
                                position != data.size + INCREASE_COUNT -1 ||
                                data.size == 1
                // Because && binds tighter than ||, autoReloadAd is false only at the first and
                // last padded positions. With 3 items (5 positions), positions 0 and 4 give false
                // and 1 to 3 give true. A single item has no padding, so it is always true. The
                // closing lambda forwards the ad's close to onProgramAdCloseListener.
                TakuFeedAdCacheUtil.showAd(context, llMix,adResource.takuAdData, programNode, isShowProgramAdTag, autoReloadAd){
                    // 程序化广告关闭回调
                    onProgramAdCloseListener?.invoke()
                }
            }
        }
    }
}
