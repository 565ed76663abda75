/*
 * Lets a component supply its own response for a web resource request instead of the default
 * loading.
 */
package com.taobao.themis.web.external

import com.uc.webview.export.WebResourceRequest
import com.uc.webview.export.WebResourceResponse

interface IWebResourceInterceptor {

    /**
     * 默认返回 null，拦截返回数据资源
     */
    fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse?

}
