package com.tmall.campus.profile.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.profile.R

/**
 * Empty state of the homepage post list: the empty picture and the "no posts" tip.
 */
class EmptyProfilePostView(context: Context) : FrameLayout(context) {
    val ivEmpty: ImageView
    val tvTip: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_empty_profile_post, this, true)
        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        ivEmpty = findViewById(R.id.iv_empty)
        tvTip = findViewById(R.id.tv_tip)
        ivEmpty.setImageResource(R.drawable.ic_data_empty)
        tvTip.setText(R.string.profile_empty_post)
    }
}
