/*
 * A ConstraintLayout that inflates its own layout, shows a tag image picked from the membership
 * status, and displays a final and an original price. Construction binds the children before
 * reading XML attributes, because the attribute step writes the inflated container's background.
 * Callers then pass price strings through the two setters, which only overwrite the text.
 */
package com.tmall.campus.home.store.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.home.R
import framework.campus.common.resource.util.ResourceHelper
import framework.campus.common.user.membership.MembershipManager
import framework.campus.common.user.membership.price.applyPriceFormat
import framework.campus.common.widget.text.TextStyleHelper

/**
 * 会员价格控件
 * */
class MembershipPriceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var tagImage: ImageView

    private lateinit var finalPriceText: TextView

    private lateinit var originalPriceText: TextView

    private lateinit var containerLayout: ConstraintLayout

    /**
     * Replaced in loadAttributes whenever attrs is non-null, and becomes null if ms_bgDrawable is
     * not set.
     */
    private var bgDrawable: Drawable? = ResourceHelper.getDrawable(R.drawable.bg_membership_price_gray)

    init {
        // initViews must run first, because loadAttributes uses containerLayout, a lateinit field
        // that would throw if not yet bound.
        initViews(context)
        loadAttributes(context, attrs)
    }

    private fun initViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_membership_price, this, true)

        originalPriceText = findViewById(R.id.tv_original_price)
        finalPriceText = findViewById(R.id.tv_final_price)
        tagImage = findViewById(R.id.iv_tag)
        containerLayout = findViewById(R.id.cl_container)

        // Membership is checked only once here, so the tag does not follow later status changes.
        tagImage.setImageResource(
            if (MembershipManager.isMember()) {
                R.drawable.ic_membership_save
            } else {
                R.drawable.ic_membership_grab
            }
        )
        TextStyleHelper.applyStyle(originalPriceText)
    }

    // 带格式的价格
    fun setFinalPrice(price: String) {
        // Uses the same string resource as setOriginalPrice, then passes the raw price to
        // applyPriceFormat.
        finalPriceText.text = ResourceHelper.getString(R.string.store_membership_origin_price, price)
        finalPriceText.applyPriceFormat(price)
    }

    fun setOriginalPrice(price: String) {
        originalPriceText.text = ResourceHelper.getString(R.string.store_membership_origin_price, price)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        // With no attrs, as in code construction, the container keeps the background from the
        // inflated layout.
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.MembershipPriceView)
            bgDrawable = ta.getDrawable(R.styleable.MembershipPriceView_ms_bgDrawable)
            bgDrawable?.let { drawable ->
                containerLayout.background = drawable
            }
            // The TypedArray is recycled only after every attribute has been read.
            ta.recycle()
        }
    }
}
