/*
 * Lets WindVane clear a cached resource by forwarding the URL, business id and reason to ZCache.
 */
package com.tmall.campus.webview.internal.adapter

import android.taobao.windvane.export.adapter.IZCacheAdapter
import com.taobao.zcache.ZCache

class ZCacheAdapter : IZCacheAdapter {

    override fun clearResource(url: String, bizId: String, reason: String) {
        ZCache.clearResource(url, bizId, reason)
    }
}
