/*
 * Builds an ad slot as soon as it is constructed: it inflates its layout and asks CampusAd to
 * render a mixed ad into the container for node and programNode, passing close events to the
 * optional listener.
 */
package com.tmall.campus.ad.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.R

/**
 * 广告渲染组件
 */
class AdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    @JvmField val node: String?,
    @JvmField val programNode: String?,
    @JvmField val onAdCloseListener: ((Boolean) -> Unit)? = null
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Passing this as the root attaches the inflated layout to the view itself, so the lookup
        // below searches inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_ad_render, this)
        val flAdRender: FrameLayout = view.findViewById(R.id.fl_ad_render)

        CampusAd.showMixAd(context, flAdRender, node, programNode, onAdCloseListener)
    }
}
