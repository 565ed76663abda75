/*
 * Shows a self-rendered native ad, inflated from the horizontal feed layout, inside a caller's
 * parent view. showAd first enters the ad scenario for the placement id that AdConfigManager gives
 * for the node. Then, for a valid non-express ad, it binds the ad material into the layout. The
 * object holds no state, and parent is not cleared, so repeated calls add views side by side.
 */
package com.tmall.campus.ad.takuad.feedad.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd
import com.tmall.campus.ad.R
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * 多信息流
 */
object TakuFeedAdCacheUtil {

    /**
     * 展示广告
     * @param context
     * @param parent
     * @param nativeAd 广告信息
     * @param node 节目单
     */
    @SuppressLint("InflateParams")
    fun showAd(
        context: Context,
        parent: ViewGroup,
        nativeAd: NativeAd?,
        node: String?,
        isShowAdTag:Boolean=true,
        isBindAdView:Boolean=true,
        listener: (() -> Unit)?
    ) {
        val view = ATNativeAdView(context)
        val adContainer = LayoutInflater.from(context).inflate(R.layout.item_feed_horizontal, null) as ViewGroup
        val programNode: String? = node
        if (programNode != null) {
            // Skipped when node is null. It runs before the validity check, so it happens even if
            // nothing is shown.
            ATNative.entryAdScenario(findFeedId(programNode), null)
        }

        nativeAd?.apply {
            // Returns from showAd itself, so an invalid ad adds nothing to parent.
            if (!isValid) return
            if (!isNativeExpress) {
                val nativePrepareInfo = ATNativePrepareInfo()
                // isShowAdTag is passed through, and the last flag is always false here.
                TakuRenderUtils.bindSelfRenderView(context, adMaterial, adContainer, nativePrepareInfo,isShowAdTag,false)
                // With binding, the layout is wrapped in the ad view and prepared, and the close
                // view calls the listener.
                if (isBindAdView) {
                    renderAdContainer(view, adContainer)
                    prepare(view, nativePrepareInfo)
                    //拿到显示关闭按钮的View，手动给View设置监听
                    nativePrepareInfo.closeView?.setOnThrottleClickListener {
                        listener?.invoke()
                    }
                    parent.addView(view)
                }else{
                    // Without binding, the bare layout is added, with no prepare step and no close
                    // listener.
                    parent.addView(adContainer)
                }
            }
        }
    }

    /**
     * 根据节目单节点获取后台配置的 placementId
     */
    fun findFeedId(programNode: String): String {
        // "0" when the node has no configured id.
        return AdConfigManager.getProgramAdId(programNode) ?: "0"
    }

}
