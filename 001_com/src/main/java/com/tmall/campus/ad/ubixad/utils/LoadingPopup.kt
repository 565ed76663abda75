/*
 * Shows a full-screen, transparent loading overlay holding a FlowerLoadingView on top of an
 * Activity's content view. The overlay is built once and then toggled. showLoading builds and
 * attaches the layout on its first call, then calls visible() on it. hideLoading only calls gone()
 * on it and leaves it attached. clear drops the reference, so the next showLoading builds and
 * attaches a fresh layout.
 */
package com.tmall.campus.ad.ubixad.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.UiThread
import com.tmall.campus.ui.widget.FlowerLoadingView
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import java.lang.ref.WeakReference

/**
 * loading弹窗
 */
internal class LoadingPopup {
    private var loadingLayout: FrameLayout? = null
    private var weakActivity: WeakReference<Activity>? = null

    @UiThread
    fun showLoading(context: Context, isCommon: Boolean) {
        // Contexts that are not an Activity are ignored, because the overlay has to be added to an
        // Activity's content view.
        if (context !is Activity) return
        weakActivity = WeakReference(context)
        weakActivity?.get()?.let {
            // isCommon only sets the style when the layout is first built; later calls reuse the
            // existing view and keep its style.
            if (loadingLayout == null) {
                loadingLayout = FrameLayout(it).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    setBackgroundColor(Color.TRANSPARENT)
                    val loadingView = FlowerLoadingView(context).apply {
                        setLoadingViewBackground(Color.TRANSPARENT)
                        setLoadingStyle(isCommon)
                    }
                    addView(loadingView)
                    it.findViewById<ViewGroup>(android.R.id.content).addView(this)
                    //隔绝点击
                    setOnThrottleClickListener { }
                }
            }
            loadingLayout?.visible()
        }
    }

    @UiThread
    fun hideLoading() {
        loadingLayout?.gone()
    }

    @UiThread
    fun clear() {
        loadingLayout = null
    }
}
