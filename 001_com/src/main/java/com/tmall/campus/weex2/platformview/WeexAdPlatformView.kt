/*
 * Hosts a mixed ad inside a Weex platform view. The script sets node and programNode as component
 * props, and onCreated then has CampusAd.showMixAd render into a FrameLayout that getView returns.
 * The props are read only once, in onCreated, so changing them later does not re-render the ad.
 * When the listener reports true, the view fires onAdClose to the script; if node is set, it also
 * records the close status and removes the ad views. onDispose empties the container and clears
 * both props.
 */
package com.tmall.campus.weex2.platformview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.taobao.android.weex_framework.platform.WXComponentProp
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.logger.Logger
import io.unicorn.plugin.platform.WeexPlatformView
import java.util.HashSet

/**
 * Weex 广告 PlatformView
 * 
 * 使用系统 CampusAd 能力展示混合广告
 * 
 * 支持的属性：
 * - node: 广告节点标识
 * - programNode: 节目单节点标识
 * 
 * 支持的事件：
 * - click: 广告点击事件
 * - onAdClose: 广告关闭事件
 */
@Keep
class WeexAdPlatformView(context: Context, viewId: Int) : WeexPlatformView(context, viewId) {

    companion object {
        private const val TAG = "WeexAdPlatformView"
        private const val EVENT_CLICK = "click"
        private const val EVENT_AD_CLOSE = "onAdClose"
    }

    private val rootView: FrameLayout = FrameLayout(context)

    // 属性
    private var node: String? = null
    private var programNode: String? = null
    /**
     * True only when the script has registered a "click" listener. A null event set leaves the
     * previous value unchanged.
     */
    private var hasClickEvent: Boolean = false

    @WXComponentProp(name = "node")
    fun setNode(value: String?) {
        Logger.d(TAG, "setNode: $value")
        node = value
    }

    @WXComponentProp(name = "programNode")
    fun setProgramNode(value: String?) {
        Logger.d(TAG, "setProgramNode: $value")
        programNode = value
    }

    override fun onUpdateEvents(events: HashSet<String>?) {
        super.onUpdateEvents(events)
        events ?: return
        
        hasClickEvent = events.contains(EVENT_CLICK)
        Logger.d(TAG, "onUpdateEvents: hasClickEvent = $hasClickEvent")
    }

    override fun onCreated() {
        super.onCreated()
        Logger.d(TAG, "onCreated: node = $node, programNode = $programNode")
        initAdView()
    }

    override fun getView(): View = rootView

    override fun onDispose() {
        super.onDispose()
        Logger.d(TAG, "onDispose")
        
        // 清理广告视图
        rootView.removeAllViews()
        
        // 清理引用
        node = null
        // Clearing node means a listener callback that arrives after dispose still fires onAdClose
        // but skips the close-status handling.
        programNode = null
    }

    /**
     * 初始化广告视图
     */
    private fun initAdView() {
        // Clears the container first, so a repeated call never stacks a second ad on top of the
        // first.
        try {
            // 清空已有视图
            rootView.removeAllViews()

            // 通过 CampusAd 展示混合广告
            CampusAd.showMixAd(
                context = context,
                parent = rootView,
                node = node,
                programNode = programNode,
                listener = { hasAd ->
                    if (hasAd) {
                        // This event fires whenever hasAd is true, even when node is null. The
                        // status handling and view removal below run only when a node is set.
                        fireEvent(EVENT_AD_CLOSE)
                        node?.let {
                            ProgramConfigUtils.handleCloseStatus(it)
                            rootView.removeAllViews()
                        }
                    }
                }
            )

        } catch (e: Exception) {
            Logger.e(TAG, "initAdView error: ${e.message}")
            // A failure here is only logged. The view stays empty and no event is sent to the
            // script.
            e.printStackTrace()
        }
    }
}
