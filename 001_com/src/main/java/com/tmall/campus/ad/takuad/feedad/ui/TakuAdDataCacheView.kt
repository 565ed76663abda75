/*
 * Builds a self-rendered native ad from a given NativeAd and places it in a caller's container.
 * The five-argument constructor runs initView, which clears the container and stores the ad,
 * container and close listener. It also splits the id into node and type, then calls showAd.
 * showAd inflates the vertical feed layout, binds the ad material into it, renders it into an
 * ATNativeAdView and adds that view to the stored container. Clicking the bound close view calls
 * the listener with true.
 */
package com.tmall.campus.ad.takuad.feedad.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.tmall.campus.ad.R
import com.tmall.campus.ad.takuad.feedad.util.TakuRenderUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.setOnThrottleClickListener

class TakuAdDataCacheView : ConstraintLayout {

    companion object {
        const val TAG = "TakuAdDataCacheView"
    }

    var nativeAd: NativeAd? = null
    var containerFl: ViewGroup? = null
    var onAdCloseListener: ((Boolean) -> Unit)? = null
    var nodeId: String? = null
    var type: String? = null

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        parent: ViewGroup,
        adid: String,
        nativeAdBean: NativeAd?,
        listener: ((Boolean) -> Unit)?
    ) : this(context) {
        initView(context, parent, adid, nativeAdBean, listener)
    }

    fun initView(
        context: Context,
        parent: ViewGroup,
        adid: String,
        nativeAdBean: NativeAd?,
        listener: ((Boolean) -> Unit)?
    ) {
        // The container is emptied first, so a reused container never keeps an earlier ad. If
        // showAd adds nothing, the container stays empty.
        parent.removeAllViews()
        nativeAd = nativeAdBean
        containerFl = parent
        onAdCloseListener = listener
        try {
            // For example, "home_2" gives nodeId "home" and type "2". An id with no underscore
            // gives the whole id for both, because both calls return the input when the delimiter
            // is missing.
            nodeId = adid.substringBeforeLast("_")
            type = adid.substringAfterLast("_")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        showAd(context)
    }

    @SuppressLint("InflateParams")
    fun showAd(context: Context) {
        val view = ATNativeAdView(context)
        val adContainer = LayoutInflater.from(context)
            .inflate(
                R.layout.item_feed_vertical,
                null
            ) as ViewGroup
        val programNode: String? = nodeId
        if (programNode != null) {
            // The scenario is entered before the ad is checked, so it runs even when no view is
            // added later.
            ATNative.entryAdScenario(findFeedId(programNode), null)
        }
        nativeAd?.apply {
            // This return leaves showAd, not just the apply block, so an invalid ad adds nothing.
            if (!isValid) return
            // An express ad skips this branch, and nothing is added for it.
            if (!isNativeExpress) {
                val nativePrepareInfo = ATNativePrepareInfo()
                TakuRenderUtils.bindSelfRenderView(
                    context,
                    adMaterial,
                    adContainer,
                    nativePrepareInfo
                )
                // The layout is rendered and prepared before closeView is read. The prepare info
                // was filled by bindSelfRenderView above.
                renderAdContainer(view, adContainer)
                prepare(view, nativePrepareInfo)
                //拿到显示关闭按钮的View，手动给View设置监听
                nativePrepareInfo.closeView?.setOnThrottleClickListener {
                    onAdCloseListener?.invoke(true)
                }
                // Added at match-parent size to the container stored by initView. If showAd runs
                // before initView, containerFl is null and nothing is added.
                containerFl?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
    }

    /**
     * 读取后台配置的 placementId
     */
    fun findFeedId(programNode: String): String {
        // Passes one fixed key and a default string to the config reader.
        return ConfigUtils.readStringConfig("taku_feed_id_graphicsVideoType", "PLACEMENT_ID_PLACEHOLDER")
    }
}
