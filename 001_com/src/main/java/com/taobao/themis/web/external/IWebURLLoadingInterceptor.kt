package com.taobao.themis.web.external

import android.content.Context

/**
 * Returning true stops the WebView from loading the URL itself.
 */
interface IWebURLLoadingInterceptor {
    /**
     * @param context
     * @param url url to be loaded
     * @return true if the url loading is intercepted
     */
    fun shouldOverrideUrlLoading(context: Context, url: String): Boolean
}
