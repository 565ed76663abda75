/*
 * A full-size placeholder showing an image and an optional tip on a background. Only the
 * four-argument constructor inflates the layout. With the one-argument constructor alone, ivEmpty
 * and tvTip stay unset.
 */
package com.tmall.campus.profile.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.profile.R

class ProfileFragmentStateView : ConstraintLayout {
    lateinit var ivEmpty: ImageView
    lateinit var tvTip: TextView

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        @DrawableRes resId: Int,
        content: String? = null,
        backgroundResId: Int? = null
    ) : this(context) {
        initView(context, resId, content, backgroundResId)
    }

    private fun initView(
        context: Context,
        @DrawableRes resId: Int,
        content: String? = null,
        backgroundResId: Int? = null
    ) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_empty_profile_post, this, true)
        // With attachToRoot true, inflate returns this view itself, so it fills its parent.
        view.layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        ivEmpty = view.findViewById(R.id.iv_empty)
        tvTip = view.findViewById(R.id.tv_tip)
        ivEmpty.setImageResource(resId)
        // A null or blank content keeps the layout's default tip text.
        if (!content.isNullOrBlank()) {
            tvTip.text = content
        }
        // If backgroundResId is null, the background falls back to white.
        backgroundResId?.let { view.setBackgroundResource(it) } ?: view.setBackgroundResource(R.color.white)
    }
}
