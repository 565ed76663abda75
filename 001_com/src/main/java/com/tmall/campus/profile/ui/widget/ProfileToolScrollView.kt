/*
 * Reuses ProfileMyServiceScrollView unchanged except for the per-item layout, item_profile_tool,
 * and its three constructors pass straight through to the parent.
 */
package com.tmall.campus.profile.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.tmall.campus.ui.R

class ProfileToolScrollView : ProfileMyServiceScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun getItemLayoutId(): Int  = R.layout.item_profile_tool
}
