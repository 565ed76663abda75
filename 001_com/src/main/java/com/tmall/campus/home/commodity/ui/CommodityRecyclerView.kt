package com.tmall.campus.home.commodity.ui

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The commodity feed's list inside the home list. It scrolls as a nested child, so the home list
 * hands on the scroll once it has reached its end.
 */
class CommodityRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    init {
        isNestedScrollingEnabled = true
    }
}
