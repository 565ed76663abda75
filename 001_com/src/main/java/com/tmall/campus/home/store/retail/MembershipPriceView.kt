/*
 * Shows a membership price block: a struck-through original price, a final price and a savings tag
 * image, all inflated from view_membership_price into this ConstraintLayout. Construction first
 * inflates and binds the child views, then reads the optional ms_bgDrawable attribute onto the
 * inner container. Callers fill in both prices afterwards as plain strings.
 */
package com.tmall.campus.home.store.retail

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.home.R
import com.tmall.campus.home.store.handlePriceUI
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.addStrikeThrough

class MembershipPriceView(
    context: Context, attribute: AttributeSet?, defStyle: Int
) : ConstraintLayout(context, attribute, defStyle) {

    constructor(context: Context, attribute: AttributeSet?) : this(context, attribute, 0)

    lateinit var tvOriginalPrice: TextView
    lateinit var tvFinalPrice: TextView
    lateinit var ivTag: ImageView
    lateinit var clContainer: ConstraintLayout

    /**
     * This initialiser runs before the init block, so initTypedArray overwrites it whenever an
     * attribute set is given; it becomes null if that set has no ms_bgDrawable.
     */
    var bgDrawable: Drawable? = Resource.getDrawable(R.drawable.bg_membership_price_gray)

    constructor(context: Context) : this(context, null)

    /**
     * initView must run first, because initTypedArray writes clContainer.background, and reading
     * that lateinit field before inflation would throw UninitializedPropertyAccessException.
     */
    init {
        initView(context)
        initTypedArray(context, attribute)
    }

    fun setOriginalPrice(price: String) {
        tvOriginalPrice.text = Resource.getString(R.string.store_membership_origin_price, price)
    }

    fun setFinalPrice(price: String) {
        // Sets the formatted text first, then calls handlePriceUI with the raw price string rather
        // than the formatted one.
        tvFinalPrice.text = Resource.getString(R.string.store_membership_origin_price, price)
        tvFinalPrice.handlePriceUI(price)
    }


    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(
            R.layout.view_membership_price,
            this,
            true
        ).run {
            tvOriginalPrice = findViewById(R.id.tv_original_price)
            tvFinalPrice = findViewById(R.id.tv_final_price)
            ivTag = findViewById(R.id.iv_tag)
            clContainer = findViewById(R.id.cl_container)

            ivTag.setImageResource(R.drawable.ic_membership_save)
            tvOriginalPrice.addStrikeThrough()
        }
    }

    fun initTypedArray(context: Context, attribute: AttributeSet?) {
        // With no attribute set, as from the one-argument constructor, nothing is read and both
        // bgDrawable and the container background keep their earlier values.
        attribute?.let {
            context.obtainStyledAttributes(it, R.styleable.MembershipPriceView).apply {
                bgDrawable = getDrawable(R.styleable.MembershipPriceView_ms_bgDrawable)
                bgDrawable?.let {
                    clContainer.background = it
                }
                // Recycled inside apply once the drawable is read, as Android requires for arrays
                // returned by obtainStyledAttributes.
                recycle()
            }
        }
    }

}
