/*
 * Shows a final price and a struck-through original price inside a container whose background can
 * be set from XML. The constructor inflates first and reads styled attributes second, because
 * applying the background needs the container found during inflation. Callers set each price
 * separately as a raw string.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R

import campus.shared.core.module.common.ext.loadPriceText
import campus.shared.core.text.style.strikethrough
import campus.shared.core.ui.util.ResUtils

class SpecialOfferPriceView: ConstraintLayout {

    private lateinit var tvFinalPrice: TextView

    private lateinit var tvOriginalPrice: TextView

    private lateinit var clContainer: ConstraintLayout

    /**
     * Starts as a gray drawable. Whenever attributes are supplied, it is replaced by whatever the
     * styled attribute yields.
     */
    private var background: Drawable? = ResUtils.getDrawable(R.drawable.bg_membership_price_gray)

    @JvmOverloads
    constructor(
        context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
    ): super(context, attributeSet, defStyleAttr) {
        initView(context)
        loadAttributes(context, attributeSet)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.view_special_offer_price, this, true)
        tvFinalPrice = view.findViewById(R.id.tv_final_price)
        tvOriginalPrice = view.findViewById(R.id.tv_original_price)
        clContainer = view.findViewById(R.id.cl_container)

        tvOriginalPrice.strikethrough()

    }

    fun setFinalPrice(price: String) {
        tvFinalPrice.text = ResUtils.getString(R.string.store_membership_origin_price, price)
        // The raw price is then handed to loadPriceText, which acts on this view after the
        // formatted text has been set.
        tvFinalPrice.loadPriceText(price)
    }

    fun setOriginalPrice(price: String) {
        tvOriginalPrice.text = ResUtils.getString(R.string.store_membership_origin_price, price)
    }

    private fun loadAttributes(context: Context, attributeSet: AttributeSet?) {
        // With no attribute set, the method returns before applyBackground, so the gray default is
        // never applied to the container.
        attributeSet ?: return
        val ta = context.obtainStyledAttributes(
            attributeSet, R.styleable.SpecialOfferPriceView)
        // When so_bgDrawable is absent this yields null. applyBackground then leaves the
        // container's background as it was.
        background = ta.getDrawable(R.styleable.SpecialOfferPriceView_so_bgDrawable)
        applyBackground()
        ta.recycle()
    }

    private fun applyBackground() {
        val bg = background ?: return
        clContainer.background = bg
    }
}
