/*
 * Subclass of ProfileMyServiceScrollView that changes only getItemLayoutId. Its layout comes from
 * the ui module's R. All three constructors pass straight through to the parent.
 */
package com.tmall.campus.profile.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.tmall.campus.ui.R

/**
 * 我的模块的view
 */
class ProfileModuleScrollView : ProfileMyServiceScrollView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun getItemLayoutId() =   R.layout.item_personal_function_tab
}
