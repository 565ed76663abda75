/*
 * Specialises the text tab layout for plain string tabs, using each string unchanged as its title.
 * A caller can react to a tab being tapped again through a lambda that runs after the base
 * handler.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.util.AttributeSet

class SimpleTabLayout : TextTabLayout<String> {

    var onTabReselected: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

    }

    override fun formatTabTitle(tabContent: String): String {
        return tabContent
    }

    override fun onTabReselected(tab: Tab?) {
        super.onTabReselected(tab)
        onTabReselected?.invoke()
    }
}
