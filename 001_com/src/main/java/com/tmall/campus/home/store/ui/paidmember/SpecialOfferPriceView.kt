/*
 * Shows a current price and a struck-through original price inside an inflated layout, with an
 * optional background drawable on the container. The constructor inflates and binds the views
 * before reading XML attributes, because applying the background needs the container. Callers then
 * set each price as a string, which is formatted through a string resource.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R

import app.core.common.resource.util.ColorResolver
import app.core.common.text.style.applyStrikeThrough
import app.core.common.ui.view.ext.applyPriceStyle

/**
 * 价格展示组件：现价与原价，原价带删除线样式。
 */
class SpecialOfferPriceView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var tvFinalPrice: TextView
    private lateinit var tvOriginalPrice: TextView
    private lateinit var clContainer: ConstraintLayout

    /** 背景 */
    private var bgDrawable: Drawable? = ColorResolver.getDrawable(R.drawable.bg_membership_price_gray)

    /**
     * initView must run first, because loadAttributes calls applyBackground, which reads the
     * lateinit clContainer and would throw if it were unset.
     */
    init {
        initView(context)
        loadAttributes(context, attributeSet)
    }

    private fun initView(context: Context) {
        val root = LayoutInflater.from(context).inflate(R.layout.view_special_offer_price, this, true)
        tvFinalPrice = root.findViewById(R.id.tv_final_price)
        tvOriginalPrice = root.findViewById(R.id.tv_original_price)
        clContainer = root.findViewById(R.id.cl_container)

        // The strike-through is applied once at inflation, so setOriginalPrice only replaces the
        // text.
        tvOriginalPrice.applyStrikeThrough()
    }

    /** 设置现价 */
    fun setFinalPrice(price: String) {
        tvFinalPrice.text = ColorResolver.getString(R.string.store_membership_origin_price, price)
        tvFinalPrice.applyPriceStyle(price)
    }

    /** 设置原价 */
    fun setOriginalPrice(price: String) {
        tvOriginalPrice.text = ColorResolver.getString(R.string.store_membership_origin_price, price)
    }

    private fun loadAttributes(context: Context, attributeSet: AttributeSet?) {
        // Without XML attributes nothing is applied, so the container keeps the background from
        // its layout.
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SpecialOfferPriceView)
            // If the attribute is absent, getDrawable returns null and overwrites the default, so
            // applyBackground leaves the container unchanged.
            bgDrawable = typedArray.getDrawable(R.styleable.SpecialOfferPriceView_so_bgDrawable)
            applyBackground()
            typedArray.recycle()
        }
    }

    private fun applyBackground() {
        bgDrawable?.let { clContainer.background = it }
    }
}
