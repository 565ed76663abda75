/*
 * Supplies extra mtop request parameters. Null keeps the Taobao session, while a campus API on a
 * campus page gets accountSite set to the campus site value.
 */
package com.tmall.campus.webview.mtop

import mtopsdk.mtop.intf.IWVRequestInterceptor

class SiteRequestInterceptor : IWVRequestInterceptor {
    companion object {
        const val TAG: String = "SiteRequestInterceptor"
    }

    override fun intercept(api: String?, version: String?, url: String?): HashMap<String, String>? {
        if (H5LoginStatusDispatcher.useTBLoginStatus(api, url)) {
            // 没有额外参数，使用淘宝 Session
            return null
        }

        // 添加 accountSite 参数，当前使用校园 Session cookie
        val params = HashMap<String, String>()
        params["accountSite"] = H5LoginStatusDispatcher.SITE_CAMPUS

        return params
    }
}
