/*
 * Renders one goods cell, and setData rewrites every subview on each call so that a reused cell
 * never keeps an earlier item's visibility, text or picture. setData passes complementary
 * arguments to the two price helpers, so at most one price style is visible at a time. The image
 * area falls back to a text label showing the name. A click goes through a throttled listener that
 * opens the bound jumpUrl.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.home.R
import com.tmall.campus.home.store.handlePriceUI
import com.tmall.campus.home.store.openUrl
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.extensions.addStrikeThrough
import com.tmall.campus.utils.extensions.dp

/**
 * 商品格子：展示商品图（无图时以名称兜底）、名称、价格与角标，点击按 jumpUrl 跳转。
 *
 * 价格展示：现价与原价都有时展示特价样式（现价 + 原价划线），否则只展示会员价。
 */
class StoreGoodsSlotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attrs, defStyle) {

    @JvmField val ivProduct: ImageView
    @JvmField val tvNoImage: TextView
    @JvmField val ivPriceBg: ImageView
    @JvmField val tvPrice: TextView

    @JvmField val ivDiscountTag: ImageView

    @JvmField val vDiscountBg: View
    @JvmField val tvDiscountPrice: TextView
    @JvmField val tvOriginalPrice: TextView

    @JvmField val tvCorner: TextView
    @JvmField val tvName: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_store_goods_slot, this, true)
        ivProduct = findViewById(R.id.iv_goods_product)
        tvNoImage = findViewById(R.id.tv_goods_no_image)
        ivPriceBg = findViewById(R.id.iv_goods_price_bg)
        tvPrice = findViewById(R.id.tv_goods_price)
        ivDiscountTag = findViewById(R.id.iv_goods_discount_tag)
        vDiscountBg = findViewById(R.id.v_goods_discount_bg)
        tvDiscountPrice = findViewById(R.id.tv_goods_discount_price)
        tvOriginalPrice = findViewById(R.id.tv_goods_original_price)
        tvCorner = findViewById(R.id.tv_goods_corner)
        tvName = findViewById(R.id.tv_goods_name)
        // The strike-through is set once at construction, and bindSpecialOfferPrice only replaces
        // the text later.
        tvOriginalPrice.addStrikeThrough()
    }

    /**
     * @param priceText     现价；与 originalPrice 同时存在时按特价展示，否则按会员价展示
     * @param originalPrice 原价，特价展示时划线显示
     * @param cornerText    右上角角标文字；null/blank 则不显示
     * @param jumpUrl       点击跳转；null/blank 不跳转
     */
    fun setData(
        imageUrl: String?,
        name: String?,
        priceText: String?,
        originalPrice: String?,
        cornerText: String?,
        jumpUrl: String?,
    ) {
        // ivProduct stays visible in both branches. When there is no image, its drawable is
        // cleared so that a reused cell does not show the previous item's picture behind the name
        // label.
        ivProduct.visible()
        if (imageUrl.isNullOrBlank()) {
            ivProduct.setImageDrawable(null)
            tvNoImage.visible()
            tvNoImage.text = name
        } else {
            tvNoImage.gone()
            // The 8dp corner radius is converted to pixels before it is handed to the image
            // loader.
            ivProduct.load(imageUrl, roundingRadius = 8.dp.toInt(), transformation = CenterCrop())
        }

        tvName.visible()
        tvName.text = name

        // 现价与原价都有时展示特价，否则只展示会员价
        bindMemberPrice(if (!priceText.isNullOrBlank() && !originalPrice.isNullOrBlank()) null else priceText)
        bindSpecialOfferPrice(if (!priceText.isNullOrBlank() && !originalPrice.isNullOrBlank()) priceText else null, originalPrice)

        // A null or blank corner text hides the badge, so a reused cell does not keep an old
        // label.
        if (cornerText.isNullOrBlank()) tvCorner.gone() else {
            tvCorner.visible()
            tvCorner.text = cornerText
        }

        // The listener is registered again on every setData call, and the lambda captures this
        // call's jumpUrl. A null or blank URL makes the click do nothing.
        setOnThrottleClickListener {
            jumpUrl?.takeIf { it.isNotBlank() }?.let { openUrl(it) }
        }
    }

    /**
     * 会员价展示：
     * - 有值：展示 ivPriceBg 背景 + 价格
     * - 缺失：隐藏
     */
    fun bindMemberPrice(priceText: String?) {
        // The "¥" prefix is added here, so callers pass the bare amount.
        if (priceText.isNullOrBlank()) {
            ivPriceBg.gone()
            tvPrice.gone()
        } else {
            ivPriceBg.visible()
            tvPrice.visible()
            tvPrice.text = "¥$priceText"
        }
    }

    /**
     * 特价展示：现价与原价都有时展示特价标签、现价和划线原价，否则隐藏。
     */
    fun bindSpecialOfferPrice(priceText: String?, originalPrice: String?) {
        // If either value is missing, all four special-offer views are hidden together, and so are
        // the tag and the background.
        if (priceText.isNullOrBlank() || originalPrice.isNullOrBlank()) {
            ivDiscountTag.gone()
            vDiscountBg.gone()
            tvDiscountPrice.gone()
            tvOriginalPrice.gone()
        } else {
            ivDiscountTag.visible()
            vDiscountBg.visible()
            tvDiscountPrice.visible()
            tvOriginalPrice.visible()
            tvDiscountPrice.text =
                Resource.getString(R.string.store_membership_origin_price, priceText)
            // This runs after the text is set, and it receives the raw priceText rather than the
            // formatted string.
            tvDiscountPrice.handlePriceUI(priceText)
            // The current price and the original price are formatted with the same
            // store_membership_origin_price string.
            tvOriginalPrice.text = Resource.getString(R.string.store_membership_origin_price, originalPrice)
        }
    }
}
