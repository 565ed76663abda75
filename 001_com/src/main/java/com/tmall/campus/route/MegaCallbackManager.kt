/*
 * Pairs a navigation with a later result. openUriForResult stores the callback under a numbered
 * string key and puts that key into the route bundle as callback_key. The opened page later hands
 * its Intent to callbackSuccess, callbackError or setCallbackResult, which remove the callback by
 * that key and invoke it at most once. All callers share one HashMap.
 */
package com.tmall.campus.route

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import java.util.concurrent.atomic.AtomicInteger

object MegaCallbackManager {
    const val KEY = "callback_key"
    const val RESULT = "result"
    @JvmField
    val routeCallbackMap = HashMap<String, MegaCallback>()
    @JvmField
    var callbackKey = AtomicInteger(1)

    fun openUriForResult(
        context: Context?,
        path: String?,
        callback: MegaCallback?,
        vararg params: Pair<String, Any?>
    ) {
        val bundle = Bundle()
        callback?.apply {
            // Keys run 1, 2, 3 and so on; a null callback adds no key and uses up no number.
            val key = callbackKey.get().toString()
            routeCallbackMap[key] = this
            bundle.putString(KEY, key)
            callbackKey.incrementAndGet()
        }
        // The params are added after the key, so a param named callback_key replaces it.
        bundle.putAll(bundleOf(*params))
        Router.navigation(context, path, bundle)
    }

    fun callbackError(intent: Intent, errorMsg: String? = null, errorCode: String? = null) {
        intent.getStringExtra(KEY)?.run {
            val removedCallback = routeCallbackMap.remove(this)
            removedCallback?.onError(errorMsg, errorCode)
        }
    }

    fun callbackSuccess(intent: Intent, result: String?) {
        intent.getStringExtra(KEY)?.run {
            val removedCallback = routeCallbackMap.remove(this)
            removedCallback?.onSuccess(result)
        }
    }

    @JvmStatic
    fun setCallbackResult(intent: Intent, result: String?) {
        val key = intent.getStringExtra(KEY) ?: return
        if (routeCallbackMap[key] != null) {
            routeCallbackMap.remove(key)?.apply {
                // A null result becomes onError with a fixed message and a null errorCode.
                if (result == null) {
                    onError("Result is null")
                } else {
                    onSuccess(result)
                }
            }
        }
    }

    /**
     * Drops pending callbacks without invoking them and restarts numbering at 1.
     */
    fun clear() {
        routeCallbackMap.clear()
        callbackKey = AtomicInteger(1)
    }

    interface MegaCallback {
        fun onSuccess(result: String?)
        fun onError(errorMsg: String?, errorCode: String? = null)
    }
}
