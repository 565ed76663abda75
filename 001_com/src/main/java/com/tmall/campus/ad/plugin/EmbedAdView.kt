/*
 * Exposes AdView to WindVane pages as an embedded view of type adRender; register() must run
 * before a page can request that type. generateView builds an AdView from the page's node and
 * programNode parameters. When the ad reports a close, it may record the close for the program
 * node and then sends an onAdClose event to the page's JavaScript.
 */
package com.tmall.campus.ad.plugin

import android.content.Context
import android.taobao.windvane.embed.BaseEmbedView
import android.taobao.windvane.embed.WVEVManager
import android.taobao.windvane.standardmodal.WVStandardEventCenter
import android.view.View

import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.utils.extensions.parseStringParams
import com.tmall.campus.webview.annotations.Version

@Version(2)
class EmbedAdView : BaseEmbedView() {
    companion object {
        const val TYPE = "adRender"
        const val KEY_NODE = "node"
        const val KEY_PROGRAM_NODE = "programNode"
        const val KEY_RESULT = "result"
        const val VALUE_NULL = "null"
        const val EVENT_AD_CLOSE = "onAdClose"

        const val TAG = "EmbedAdView"

        fun register() {
            WVEVManager.registerEmbedView(TYPE, EmbedAdView::class.java, false)
        }
    }

    lateinit var adView: AdView

    override fun getViewType() = TYPE

    override fun generateView(context: Context): View {
        // A missing parameter and the text "null" both end up as an empty string, so the ad code
        // never gets null here.
        val node = parseStringParams(KEY_NODE)?.let { if (it == VALUE_NULL) null else it } ?: ""
        val programNode = parseStringParams(KEY_PROGRAM_NODE)?.let { if (it == VALUE_NULL) null else it } ?: ""
        return AdView(context, node = node, programNode = programNode) { isClose ->
            if (isClose && programNode.isNotBlank()) {
                // The close is recorded only when isClose is true and programNode is not blank.
                // The event below is posted on every callback, always with result true.
                ProgramConfigUtils.handleCloseStatus(programNode)
            }
            val data = HashMap<String, Any?>()
            data[KEY_RESULT] = true
            WVStandardEventCenter.postNotificationToJS(
                webView,
                EVENT_AD_CLOSE,
                JSON.toJSONString(data)
            )
        }.also {
            // adView is lateinit and is set only here, so reading it before generateView runs
            // throws.
            adView = it
        }
    }
}
