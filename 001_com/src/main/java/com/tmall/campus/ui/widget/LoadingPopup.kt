/*
 * Lays a full-screen transparent layer holding a FlowerLoadingView over an Activity's content
 * view. The layer is created once; after that, calls only toggle its visibility. hideLoading()
 * hides the layer, and clear() drops the reference without removing the layer from the view tree.
 */
package com.tmall.campus.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import java.lang.ref.WeakReference

class LoadingPopup {
    private var loadingLayout: FrameLayout? = null
    private var weakActivity: WeakReference<Activity>? = null
    fun showLoading(context: Context, isCommon : Boolean) {
        // Non-Activity contexts are ignored, because the overlay needs the Activity's content
        // view.
        val activity = (context as? Activity) ?: return
        weakActivity = WeakReference(activity)
        val mActivity = weakActivity?.get()
        if (mActivity != null) {
            // The layer is built only once. Later calls reuse it, so isCommon and the host
            // Activity take effect only on the first call.
            if (loadingLayout == null) {
                loadingLayout = FrameLayout(mActivity)
                loadingLayout?.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
                loadingLayout?.setBackgroundColor(Color.TRANSPARENT)
                loadingLayout?.addView(FlowerLoadingView(mActivity).apply {
                    setLoadingViewBackground(Color.TRANSPARENT)
                    setLoadingStyle(isCommon)
                })
                mActivity.findViewById<ViewGroup>(android.R.id.content).addView(loadingLayout)
                loadingLayout?.setOnThrottleClickListener {
                    // 拦截点击，避免穿透到下层页面
                }
            }
            loadingLayout?.visible()
        }
    }

    fun hideLoading() {
        loadingLayout?.gone()
    }

    /**
     * After clear(), the next showLoading() builds a new layer and adds it.
     */
    fun clear() {
        loadingLayout = null
    }
}
