/*
 * Holds a page's meta data as a JSON object parsed from a raw string, and lets callers read keys
 * or wait for the data. getMetaAsync queues callbacks until setMeta has run. setMeta parses the
 * string, raises the flag, then drains the queue. The queue and the flag are concurrent types
 * because registration may race with setMeta.
 */
package com.taobao.themis.web.extension

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.taobao.themis.kernel.extension.page.IMetaPageExtension
import com.taobao.themis.kernel.page.ITMSPage
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

class WebMetaPageExtension(val page: ITMSPage) : IMetaPageExtension {

    private var metaDataObject: JSONObject? = null

    private val callbacks = CopyOnWriteArraySet<IMetaPageExtension.OnMetaGetCallback>()

    private val alreadyGetMeta = AtomicBoolean(false)

    /**
     * 获取 key 对应的 meta data
     */
    override fun getMeta(key: String): String? {
        return metaDataObject?.getString(key)
    }

    override fun getMetaAsync(callback: IMetaPageExtension.OnMetaGetCallback) {
        if (alreadyGetMeta.get()) {
            callback.onMetaGet(metaDataObject)
        } else {
            callbacks.add(callback)
            // This recheck after adding covers setMeta draining the queue in between. A successful
            // remove means setMeta did not fire this callback, so it fires here exactly once.
            if (alreadyGetMeta.get() && callbacks.remove(callback)) {
                callback.onMetaGet(metaDataObject)
            }
        }
    }

    override fun setMeta(metaData: String?) {
        try {
            var meta = metaData
            if (!meta.isNullOrEmpty()) {
                // 去掉首尾的引号
                if (meta.startsWith("\"") && meta.endsWith("\"")) {
                    meta = meta.substring(1, meta.length - 1)
                }
                // Backslashes are stripped so that a quoted, escaped value like "{\"a\":1}"
                // becomes {"a":1}. Null or empty input keeps the previous object, and a parse
                // error clears it.
                val externalMetaData = meta.replace("\\", "")
                metaDataObject = JSON.parseObject(externalMetaData)
            }
        } catch (e: Exception) {
            metaDataObject = null
        }
        alreadyGetMeta.set(true)
        var callback: IMetaPageExtension.OnMetaGetCallback
        val iterator = callbacks.iterator()
        while (iterator.hasNext()) {
            callback = iterator.next()
            // Removed before firing so each queued callback fires only once.
            if (callbacks.remove(callback)) {
                callback.onMetaGet(metaDataObject)
            }
        }
    }
}
