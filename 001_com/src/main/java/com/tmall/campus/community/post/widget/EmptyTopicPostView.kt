package com.tmall.campus.community.post.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.tmall.campus.community.R

/**
 * Empty state of a topic's post list: the layout_empty_topic_post layout, filling the list.
 */
class EmptyTopicPostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_topic_post, this, true)
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}
