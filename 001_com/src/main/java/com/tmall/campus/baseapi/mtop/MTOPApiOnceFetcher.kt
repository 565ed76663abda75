package com.tmall.campus.baseapi.mtop

import com.tmall.campus.logger.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 * Each registration fires at most once: the callback is removed from the pending map before it is
 * invoked, so a later response for the same API name finds nothing.
 */
object MTOPApiOnceFetcher {

    private const val TAG = "MTOPApiOnceFetcher"
    /**
     * One callback per API name; registering a second callback for the same name replaces the
     * first, though the first stays in callbackMap.
     */
    private val pendingFetchApiCallbackMap: ConcurrentHashMap<String, OnceFetchCallback> = ConcurrentHashMap()
    private val callbackMap: ConcurrentHashMap<OnceFetchCallback, String> = ConcurrentHashMap()

    data class MTOPDetailInfo(
        val apiName: String?,
        val requestHeaders: Map<String, String>?,
        val requestBody: String?,
        val responseHeaders: Map<String, List<String>>?,
        val responseBody: String?
    )

    interface OnceFetchCallback {
        fun onFetched(mtopDetailInfo: MTOPDetailInfo?)
    }

    fun process(
        apiName: String?,
        requestHeaders: Map<String, String>?,
        requestData: String?,
        responseHeaders: Map<String, List<String>>?,
        responseData: String?
    ) {
        Logger.d(TAG, "process: $apiName")
        // A null apiName is not looked up, because ConcurrentHashMap rejects null keys, so
        // nothing is called.
        val callback = apiName?.let { pendingFetchApiCallbackMap.remove(it) }
        callback?.apply {
            onFetched(MTOPDetailInfo(apiName, requestHeaders, requestData, responseHeaders, responseData))
            callbackMap.remove(this)
        }
    }

    fun registerFetchTargetApiCallback(apiFullName: String, callback: OnceFetchCallback) {
        pendingFetchApiCallbackMap[apiFullName] = callback
        callbackMap[callback] = apiFullName
    }

    fun unregisterFetchTargetApiCallback(callback: OnceFetchCallback) {
        // An empty name is skipped, and the pending entry goes only while it is still this
        // callback's, so a newer registration for the same API keeps its capture.
        callbackMap.remove(callback)?.takeIf { it.isNotEmpty() }?.let {
            pendingFetchApiCallbackMap.remove(it, callback)
        }
    }

}
