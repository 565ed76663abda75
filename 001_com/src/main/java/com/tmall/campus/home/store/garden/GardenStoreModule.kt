/*
 * Renders a home-page garden store card from one GardenStore bean: a promotion tag image, a row of
 * store item views and a coupon banner. setData stores the bean, and updateView rebuilds every
 * part from it, so the parts stay as the layout inflates them until the first call. Each build
 * method either fills and shows its part, or hides it when its list is null or empty. Each one
 * rebuilds its part from scratch on every call.
 */
package com.tmall.campus.home.store.garden

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.MarginPageTransformer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.tmall.campus.home.R
import com.tmall.campus.home.store.StoreOperateResourceCode
import com.tmall.campus.home.store.margin16
import com.tmall.campus.home.store.margin24
import com.tmall.campus.home.store.margin4
import com.tmall.campus.home.store.margin78
import com.tmall.campus.home.store.margin8
import com.tmall.campus.home.store.margin8_5
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.banner.Banner
import com.tmall.campus.utils.DeviceUtils

class GardenStoreModule @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * With attachToRoot true, inflate returns this layout itself, so the background and click
     * listener below cover the whole card.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.module_garden_store, this, true)
    private val ivPromotion: AppCompatImageView = view.findViewById(R.id.iv_promotion_tag)
    private val llContainer: LinearLayout = view.findViewById(R.id.ll_store_container)
    private val banner: Banner<StoreOperateResourceCode.CouponCenterInfo> = view.findViewById(R.id.banner)
    private val llGardenEnter: LinearLayout = view.findViewById(R.id.ll_garden_enter)

    private val dp16 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_16).toInt()

    private var data: GardenStoreList.GardenStore? = null
    private var bannerAdapter: GardenCouponBannerAdapter? = null

    init {
        view.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_garden_module)
        setPadding(0, 0, 0, margin8.toInt())

        // Clicks do nothing until a bean with a jumpUrl is set; only then is the click logged and
        // the URL opened.
        view.setOnThrottleClickListener {
            data?.jumpUrl?.let {
                Logger.viewClick("Page_Home", BlockEnum.GARDEN_STORE_MORE.block)
                openUrl(it)
            }
        }
    }

    fun setData(gardenStore: GardenStoreList.GardenStore) {
        data = gardenStore
        updateView()
    }

    private fun updateView() {
        data?.also { gardenStore ->
            Logger.bindExposureTag(this, BlockEnum.GARDEN_STORE.block,
                "0",
                BeanUtils.beanListToMap(gardenStore))

            gardenStore.promotionPicUrl?.let {
                ivPromotion.visible()
                Glide.with(ivPromotion)
                    .load(it)
                    .override(SIZE_ORIGINAL, dp16)
                    .into(ivPromotion)
            } ?: ivPromotion.gone()

            buildStoreModule()
            buildCouponBanner()
        }
    }

    fun buildStoreModule() {
        data?.storeList?.also {
            if (it.isNotEmpty()) {
                llContainer.visible()
                // Clearing first stops repeated setData calls from stacking item views.
                llContainer.removeAllViews()

                // The gap between items is the screen width minus margin24, margin16 and four
                // margin78 widths, split three ways; for example 1080, 72, 48 and 234 px give
                // (1080 - 72 - 48 - 936) / 3 = 8 px.
                val width =
                    ((DeviceUtils.screenW - margin24 - margin16 - 4 * margin78) / 3).toFloat()

                for (i in it.indices) {
                    GardenStoreItemView(context).also { itemView ->
                        itemView.setData(it[i])

                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // The first item gets only the fixed leading margin; each later one
                            // sits the computed gap after its neighbour.
                            if (i == 0) {
                                marginStart = margin8_5.toInt()
                            } else {
                                marginStart = width.toInt()
                            }

                            llContainer.addView(itemView, this)
                        }
                    }
                }

                // Returning here skips the gone() below, which is reached only for a null or empty
                // list.
                return
            }
        }

        llContainer.gone()
    }

    fun buildCouponBanner() {
        // Null entries are dropped, so a list holding only nulls hides the banner just like a
        // missing list.
        val list = data?.couponList?.filterNotNull()

        if (list != null && list.isNotEmpty()) {
            banner.visible()

            bannerAdapter = GardenCouponBannerAdapter()
            banner.setAdapter(bannerAdapter!!)
            banner.setOrientation(1)
            banner.setScrollDuration(800)
            banner.setUserInputEnabled(false)
            banner.addPageTransformer(MarginPageTransformer(margin4.toInt()))
            banner.setData(list)

            return
        }

        banner.gone()
    }
}
