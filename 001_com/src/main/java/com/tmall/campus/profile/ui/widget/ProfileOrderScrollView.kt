/*
 * A horizontal strip of profile items whose only specialization is inflating each item from the
 * order item layout.
 */
package com.tmall.campus.profile.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.tmall.campus.ui.R

class ProfileOrderScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : ProfileMyServiceScrollView(context, attrs, defStyle) {
    override fun getItemLayoutId(): Int {
        return R.layout.item_profile_order
    }
}
