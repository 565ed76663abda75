/*
 * Shows the empty state for community posts by inflating a layout into this frame and forwarding
 * throttled taps on its post button to onEmptyPostListener. The listener is read at click time, so
 * it can be assigned after construction, and a null listener makes taps do nothing.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.tmall.campus.community.R
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * 社区帖子的空状态
 */
class EmptyPostView : FrameLayout {

    private lateinit var tvPostRightNow : TextView
    var onEmptyPostListener: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    fun initView(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_empty_post, this, true)
        // With attachToRoot true, inflate returns the root, so this sets this frame's own layout
        // params to match the parent in both directions.
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        tvPostRightNow = view.findViewById(R.id.tv_post_right_now)
        tvPostRightNow.setOnThrottleClickListener {
            // The safe call means taps before a listener is assigned are ignored.
            onEmptyPostListener?.invoke()
        }
    }


}
