/*
 * Supplies a text tab strip for String topics: the base TextTabLayout gets R.layout.sp_topic_tab
 * as its tab layout.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.util.AttributeSet
import com.tmall.campus.community.R
import com.tmall.campus.ui.widget.community.TextTabLayout

class SpTopicTabLayout : TextTabLayout<String> {
    constructor(context: Context) : this(context, null) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }


    override fun getTabLayout(): Int {
        return R.layout.sp_topic_tab
    }

    /**
     * The topic string is its own label, so it is shown unchanged.
     */
    override fun getTabText(tabContent: String): String {
        return tabContent
    }
}
