/*
 * Shows a struck-through original price beside a final price and a fixed savings tag, with an
 * optional background for the inner container taken from XML. The constructor must inflate first
 * and apply attributes second, because applyAttributes writes to the container found during
 * inflation. Callers then set each price through its own setter, and both setters format the value
 * through the same string resource.
 */
package com.tmall.campus.home.store.ui.paidmember

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import framework.base.lib.ui.util.ColorResolver
import framework.base.lib.widget.text.TextViewStyler
import framework.base.lib.component.view.ext.LayoutDimens

class MembershipPriceView : ConstraintLayout {

    private lateinit var tvOriginalPrice: TextView
    private lateinit var tvFinalPrice: TextView
    private lateinit var ivTag: ImageView
    private lateinit var clContainer: ConstraintLayout

    @JvmOverloads
    constructor(context: Context, attribute: AttributeSet? = null, defStyle: Int = 0)
            : super(context, attribute, defStyle) {
        // The gray drawable in background is already loaded here, since Kotlin runs property
        // initializers before a secondary constructor's body; applyAttributes may then replace it.
        initView(context)
        applyAttributes(context, attribute)
    }

    private var background: Drawable? = ColorResolver.getDrawable(R.drawable.bg_membership_price_gray)


    private fun initView(context: Context) {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.view_membership_price, this, true)
        tvOriginalPrice = rootView.findViewById(R.id.tv_original_price)
        tvFinalPrice = rootView.findViewById(R.id.tv_final_price)
        ivTag = rootView.findViewById(R.id.iv_tag)
        clContainer = rootView.findViewById(R.id.cl_container)
        ivTag.setImageResource(R.drawable.ic_membership_save)
        // Styling is applied once here, so later setOriginalPrice calls only change the text.
        TextViewStyler.strikeThrough(tvOriginalPrice)
    }

    fun setFinalPrice(price: String) {
        tvFinalPrice.text =
            ColorResolver.getString(R.string.store_membership_origin_price, price)
        // Runs after the text is set and receives the raw price, not the formatted string.
        LayoutDimens.adjustPercentageStyle(tvFinalPrice, price)
    }

    fun setOriginalPrice(price: String) {
        tvOriginalPrice.text =
            ColorResolver.getString(R.string.store_membership_origin_price, price)
    }

    private fun applyAttributes(context: Context, set: AttributeSet?) {
        set?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.MembershipPriceView)
            // When the attribute is absent this yields null, and the null check below leaves the
            // container with its layout background.
            background = ta.getDrawable(R.styleable.MembershipPriceView_ms_bgDrawable)
            background?.let {
                clContainer.background = it
            }
            // Returns the TypedArray to the framework once the last attribute has been read.
            ta.recycle()
        }
    }
}
