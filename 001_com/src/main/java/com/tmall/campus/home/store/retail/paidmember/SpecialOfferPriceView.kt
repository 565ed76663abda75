/*
 * A price block that inflates its own layout into this ConstraintLayout: a final price, a
 * struck-through original price, and a container whose background can come from XML. Construction
 * binds the views first and then reads the optional background attribute. Callers afterwards set
 * the two price strings, and both go through the same format resource.
 */
package com.tmall.campus.home.store.retail.paidmember

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.handlePriceUI
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.addStrikeThrough

/**
 * @desc 价格显示区
 */
class SpecialOfferPriceView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var tvFinalPrice: TextView
    private lateinit var tvOriginalPrice: TextView
    private lateinit var clContainer: ConstraintLayout
    /**
     * Default gray background, applied only through updateBgDrawable; when an AttributeSet is
     * given it is overwritten by the attribute value, which may be null.
     */
    private var bgDrawable: Drawable? = Resource.getDrawable(R.drawable.bg_membership_price_gray)

    init {
        // Must run before initTypedArray, which calls updateBgDrawable on the lateinit
        // clContainer.
        initView(context)
        initTypedArray(context, attributeSet)
    }

    fun setOriginalPrice(price: String) {
        tvOriginalPrice.text = Resource.getString(R.string.store_membership_origin_price, price)
    }

    fun setFinalPrice(price: String) {
        tvFinalPrice.text = Resource.getString(R.string.store_membership_origin_price, price)
        tvFinalPrice.handlePriceUI(price)
    }

    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.view_special_offer_price, this, true)
        tvFinalPrice = rootView.findViewById(R.id.tv_final_price)
        tvOriginalPrice = rootView.findViewById(R.id.tv_original_price)
        clContainer = rootView.findViewById(R.id.cl_container)
        // Set once here, so every later setOriginalPrice keeps the strike-through.
        tvOriginalPrice.addStrikeThrough()
    }

    private fun initTypedArray(context: Context, attribute: AttributeSet?) {
        attribute?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.SpecialOfferPriceView)
            bgDrawable = typedArray.getDrawable(R.styleable.SpecialOfferPriceView_so_bgDrawable)
            updateBgDrawable()
            typedArray.recycle()
        }
    }


    fun updateBgDrawable() {
        bgDrawable?.apply {
            clContainer.background = this
        }
    }

}
