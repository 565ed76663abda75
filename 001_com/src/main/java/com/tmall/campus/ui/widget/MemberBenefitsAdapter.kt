/*
 * Binds member-benefit cards into a horizontal list. Each card is sized so that three fit the
 * screen width, and it loads its cover image. On click, a card hands its jumpUrl to
 * itemClickListener and commits a click event, and every bind also registers an exposure for the
 * card.
 */
package com.tmall.campus.ui.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseRecyclerAdapter
import com.tmall.campus.ui.bean.MemberBenefitsResourceCode.MemberBenefitsInfo
import com.tmall.campus.ui.enum_.BlockEnum

import app.lib.common.image.ImageLoader
import app.lib.common.track.Tracker
import app.lib.common.view.setOnClickListenerThrottle
import app.lib.common.view.util.ExposureParams
import com.tmall.campus.utils.ResourceUtils
import app.lib.common.view.util.ParamsBuilder
import app.lib.common.device.ScreenUtils

class MemberBenefitsAdapter : BaseRecyclerAdapter<MemberBenefitsInfo>() {
    // 列表之间的间隔
    private val itemSpacing = ResourceUtils.getDimension(R.dimen.dp_12)

    // item点击回调
    var itemClickListener:((String) -> Unit)? = null

    override fun onCreateItemView(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): View {
        return inflater.inflate(R.layout.item_member_benefits, parent, false)
    }

    override fun onBindItemView(itemView: View, item: MemberBenefitsInfo, viewType: Int, position: Int) {
        // 福利小卡片
        val ivBenefits = itemView.findViewById<ImageView>(R.id.iv_benefits)
        val layoutParams = ivBenefits.layoutParams
        // Three cards share the width left after six spacings, e.g. a 1080px screen with 36px
        // spacing gives (1080 - 216) / 3 = 288px.
        val width = (ScreenUtils.getScreenWidth() - itemSpacing * 6) / 3
        layoutParams.width = width.toInt()
        // 根据UI给的卡片尺寸计算获得, 高宽比为77:101
        val height = 77 * width / 101
        // With width 288 the height is 77 * 288 / 101 ≈ 219.6, truncated to 219 by toInt.
        layoutParams.height = height.toInt()
        ivBenefits.layoutParams = layoutParams
        item.coverUrl?.let { coverUrl ->
            ivBenefits?.run {
                ImageLoader.load(this, coverUrl)
            }
        }
        itemView.setOnClickListenerThrottle {
            // Without a jumpUrl the listener is skipped, but the click is still tracked with the
            // card's position.
            item.jumpUrl?.run {
                itemClickListener?.invoke(this)
            }
            Tracker.clickCommit("Page_Home",
                BlockEnum.MEMBER_BENEFITS.block,
                ParamsBuilder.build(position, getDataList()))
        }
        Tracker.exposure(itemView, BlockEnum.MEMBER_BENEFITS.block,
            "tmindex${position}", ExposureParams.commonParams(item))
    }
}
