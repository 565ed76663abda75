/*
 * Builds a native feed ad from a supplied ad bean and shows it inside a parent view the caller
 * passes in. The second constructor runs initView, which clears the parent, stores the bean, the
 * parent and the close listener, and splits the ad id into a node id and a type. loadAd then
 * inflates a layout chosen by that type. showAd renders the ad material into that layout,
 * registers the ad view and adds it to the parent.
 */
package com.tmall.campus.ad.ubixad.feedad.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.ad.R
import com.tmall.campus.ad.enums.AdProgramType
import com.tmall.campus.ad.ubixad.feedad.util.RenderUtils
import com.tmall.campus.ui.setOnThrottleClickListener
import com.zaltelio.adtype.nativead.api.UMNNativeAdBean
import com.zaltelio.adtype.nativead.api.UMNNativeAdView
import com.zaltelio.core.bean.UMNNativeExtraInfo

class AdDataCacheView : ConstraintLayout {
    constructor(context: Context) : super(context)

    companion object {
        const val TAG = "AdDataCacheView"
    }

    var nativeAdBean: UMNNativeAdBean? = null
    var containerFl: ViewGroup? = null
    var selfRenderView: ViewGroup? = null
    var nativeAdView: UMNNativeAdView? = null
    /**
     * Called with true when the close view is clicked, with clicks throttled.
     */
    var onAdCloseListener: ((canClose: Boolean) -> Unit)? = null

    var nodeId: String? = null
    var type: String? = null

    constructor(
        context: Context,
        parent: ViewGroup,
        adid: String,
        nativeAdBean: UMNNativeAdBean?,
        listener: ((canClose: Boolean) -> Unit)?
    ) : this(context) {
        initView(
            context = context,
            parent = parent,
            adid = adid,
            nativeAdBean = nativeAdBean,
            listener = listener
        )
    }

    fun initView(
        context: Context,
        parent: ViewGroup,
        adid: String,
        nativeAdBean: UMNNativeAdBean?,
        listener: ((canClose: Boolean) -> Unit)?
    ) {
        // Any earlier content of the parent is dropped, so only the ad view added later in showAd
        // stays in it.
        parent.removeAllViews()
        this.nativeAdBean = nativeAdBean
        containerFl = parent
        onAdCloseListener = listener
        // The ad id is split at its last "_" into node id and program type
        try {
            // For example, "a_b_c" gives nodeId "a_b" and type "c"; with no "_" in it, both nodeId
            // and type become the whole id.
            nodeId = adid.substringBeforeLast("_")
            type = adid.substringAfterLast("_")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        loadAd(context = context)
    }

    fun loadAd(context: Context) {
        // The INLIST type gets the vertical layout; any other type, null included, gets the
        // horizontal one.
        val isIconTile = type == AdProgramType.INLIST.type
        nativeAdView = UMNNativeAdView(context)
        val adLayout = if (isIconTile) {
            R.layout.item_feed_vertical
        } else {
            R.layout.item_feed_horizontal
        }
        selfRenderView = LayoutInflater.from(context).inflate(adLayout, null) as ViewGroup
        showAd(context)
    }

    private fun showAd(context: Context) {
        // With a null bean nothing is rendered or added, so the parent stays empty after initView
        // cleared it.
        nativeAdBean?.run {
            val nativeExtraInfo = UMNNativeExtraInfo()
            nativeExtraInfo.setChoiceViewLayoutParams(FrameLayout.LayoutParams(0, 0))
            selfRenderView?.let { renderView ->
                RenderUtils.renderNativeView(context, this.material, renderView, nativeExtraInfo)
                this.renderView(nativeAdView, selfRenderView)
                this.register(nativeAdView, nativeExtraInfo)
                // closeView is nullable; when it is null, no close click is wired.
                nativeExtraInfo.closeView?.apply {
                    setOnThrottleClickListener {
                        onAdCloseListener?.invoke(true)
                    }
                }
                // The SDK ad view, not this layout, is what goes into the container.
                this@AdDataCacheView.containerFl?.addView(nativeAdView)
            }
        }
    }
}
