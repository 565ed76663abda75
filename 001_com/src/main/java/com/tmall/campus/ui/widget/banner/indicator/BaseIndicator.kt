/*
 * A page indicator view that implements the pager callbacks, records the selected position and
 * page count in its own BannerConfig, and redraws on selection or scroll-state changes, leaving
 * the shapes to subclasses. Callers feed it onPageChange for the count, then use getIndicatorView
 * to attach it.
 */
package com.tmall.campus.ui.widget.banner.indicator

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tmall.campus.ui.widget.banner.BannerConfig
import com.tmall.campus.ui.widget.banner.OnPageChangeCallback

open class BaseIndicator @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defAttrStyle: Int = 0
) : View(context, attributeSet, defAttrStyle), OnPageChangeCallback, IIndicator {
    @JvmField
    val TAG = "BaseIndicator"
    lateinit var mPaint: Paint
    lateinit var mConfig: BannerConfig

    /**
     * Runs after the TAG initializer, so mPaint and mConfig exist before any callback, measure or
     * draw touches them.
     */
    init {
        init()
    }


    fun init() {
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mConfig = BannerConfig()
    }

    override fun onPageScrollStateChanged(state: Int) {
        invalidate()
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        Log.d(TAG, "onPageSelected: $position")
        mConfig.currentPosition = position
        invalidate()
    }

    override fun getConfig(): BannerConfig {
        return mConfig
    }

    override fun onPageChange(realCount: Int) {
        mConfig.indicatorSize = realCount
    }

    open fun getIndicatorView(): View {
        val layout = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Pins the view to the bottom centre of a FrameLayout parent, lifted by the configured
        // bottom margin.
        layout.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM;
        layout.bottomMargin = mConfig.bottomMargin
        this.layoutParams = layout
        return this

    }
}
