/*
 * Wraps an inflated takeaway layout and fills it from one TakeawayInfo: operation text, an
 * exposure tag, a category strip and a coupon banner. setData stores the info first, then calls
 * both fill methods, which read the stored field rather than a parameter. So calling them on their
 * own only reflects the last setData, and with no data they hide their views. A click anywhere on
 * the inflated view opens the jumpUrl of whatever info is stored at click time.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.MarginPageTransformer
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.StoreOperationMapper
import com.tmall.campus.home.store.margin4
import com.tmall.campus.home.store.initOperationText
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.widget.banner.Banner

class TakeawayModule @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attributeSet, defStyle) {
    private lateinit var tvOperation: TextView
    private lateinit var banner: Banner<StoreOperateResourceCode.CommonCouponInfo>
    private lateinit var categoryView: TakeawayCategoryView
    /**
     * Stays null until setData runs; the click listener and both fill methods read it on each
     * call, so a later setData also changes the click target.
     */
    private var data: StoreOperateResourceCode.TakeawayInfo? = null
    private var bannerAdapter: CouponBannerAdapter? = null
    private val mapper by lazy { TakeawayCouponMapper() }

    init {
        // Runs after the property initializers, and assigns the lateinit views that setData relies
        // on.
        init(context)
    }

    fun setData(data: StoreOperateResourceCode.TakeawayInfo?) {
        this.data = data

        tvOperation.initOperationText(data?.promotionDesc)

        // With null data, the map argument is null, so the tag is bound without bean fields.
        Logger.bindExposureTag(
            this,
            BlockEnum.STOREMODULE_TAKEAWAY.block,
            "0",
            data?.let {
                BeanUtils.beanListToMap(it)
            }
        )

        fillTakeawayCategory()
        // Coupons are only shown when the retail store has goods
        if (StoreOperationMapper.isRetailStoreGoodsExist()) {
            fillBanner()
        } else {
            banner.gone()
        }
    }

    private fun init(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.module_takeaway, this, true)
        tvOperation = view.findViewById(R.id.tv_operation)
        banner = view.findViewById(R.id.banner)
        categoryView = view.findViewById(R.id.takeaway_category_view)

        // Does nothing if data or its jumpUrl is null.
        view.setOnThrottleClickListener {
            data?.jumpUrl?.let {
                view.openUrl(it)
            }
        }
    }

    fun fillTakeawayCategory() {
        // filterNotNull means a list like [null, null] counts as empty and hides the view.
        val categoryList = data?.categoryList?.filterNotNull()
        if (!categoryList.isNullOrEmpty()) {
            categoryView.visible()
            categoryView.setData(categoryList.toMutableList())
        } else {
            categoryView.gone()
        }
    }

    fun fillBanner() {
        val couponList = data?.couponList?.filterNotNull()
        if (!couponList.isNullOrEmpty()) {
            banner.visible()
            // Each call builds a new adapter, replacing any earlier one on the banner.
            bannerAdapter = CouponBannerAdapter()
            banner.setAdapter(bannerAdapter!!)
            Logger.bindExposureTag(
                banner,
                BlockEnum.STOREMODULE_TAKEAWAY_COUPONS.block,
                "0"
            )

            banner.setOrientation(1)
            banner.setScrollDuration(800)
            banner.setData(mapper.transform(couponList))
            banner.addPageTransformer(MarginPageTransformer(margin4.toInt()))
            banner.setUserInputEnabled(false)
        } else {
            banner.gone()
        }
    }
}
