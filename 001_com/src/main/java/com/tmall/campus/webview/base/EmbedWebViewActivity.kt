/*
 * Opens a WebViewActivity at its router path with UT page tracking turned off.
 */
package com.tmall.campus.webview.base

import com.didi.drouter.annotation.Router

/**
 * 内嵌WebView使用的Activity
 */
@Router(path = "/base/EmbedWebViewActivity")
class EmbedWebViewActivity : WebViewActivity() {
    override fun isUTPageTrackEnabled(): Boolean {
        return false
    }
}
