/*
 * Tab strip whose tabs are plain strings, each shown exactly as given. The two shorter
 * constructors chain down to the three-argument one with null attrs and a default style of 0.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.tmall.campus.ui.widget.community.TextTabLayout

class SimpleTabLayout : TextTabLayout<String> {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun getTabText(tabContent: String): String {
        return tabContent
    }
}
