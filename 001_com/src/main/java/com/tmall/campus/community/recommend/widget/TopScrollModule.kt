/*
 * Vertical LinearLayout that holds the discussion view and the target height that ScrollListener
 * scales it toward. Both fields are public so that listener can read them, and discussionView
 * stays null until assigned.
 */
package com.tmall.campus.community.recommend.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.widget.ShrinkDiscussionView
import base.lib.common.ui.res.ResUtil

class TopScrollModule : LinearLayout {

    var discussionView: ShrinkDiscussionView? = null
    /**
     * Pixel height the discussion view reaches once the offset dy reaches scrollY.
     */
    var targetHeight = ResUtil.getDimension(R.dimen.dp_38).toInt()
    constructor(context: Context) : this(context, null)

    constructor(
        context: Context, attributeSet: AttributeSet?
    ) : this(
        context, attributeSet, 0
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context, attributeSet, defStyle
    ) {
        setVerticalOrientation()
    }

    private fun setVerticalOrientation() {
        orientation = VERTICAL
    }

    companion object
}
