/*
 * Holds WindVane bridge callbacks that wait for pages opened for a result. openUriForResult stores
 * a callback in routeCallbackMap under a numeric string key, puts that key in the bundle under
 * KEY, and navigates. The opened page later passes its Intent to a callbackError, callbackSuccess
 * or setCallbackResult method. That method reads the key back, removes the callback and answers
 * it. Because of the removal, a second call with the same Intent finds nothing. The map and
 * counter are plain singleton state, and clear drops every pending callback.
 */
package com.tmall.campus.route

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult

import androidx.core.os.bundleOf

import com.alibaba.fastjson.JSON
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess

import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

object WVCallbackManager {
    /**
     * Extra name that carries the callback key from the bundle to the result Intent.
     */
    const val KEY = "callback_key"
    val routeCallbackMap = hashMapOf<String, WVCallBackContext>()
    /**
     * Next key to hand out; it starts at 1.
     */
    var callbackKey = AtomicInteger(1)
    const val RESULT = "result"

    /**
     * 带回调打开页面
     */
    fun openUriForResult(
        context: Context?,
        path: String?,
        callback: WVCallBackContext?,
        vararg params: Pair<String, Any?>
    ) {
        val bundle = Bundle()
        if (callback != null) {
            // The first call with a callback stores it under "1" and moves the counter to 2. Calls
            // without a callback add no key and leave the counter unchanged.
            val key = callbackKey.get().toString()
            routeCallbackMap[key] = callback
            bundle.putString(KEY, key)
            callbackKey.incrementAndGet()
        }
        // bundleOf accepts only values a Bundle can hold and throws IllegalArgumentException for
        // other types.
        val paramsBundle = bundleOf(*params)
        bundle.putAll(paramsBundle)
        Router.navigation(context, path, bundle)
    }

    /**
     * 安全回调错误
     */
    fun callbackError(
        intent: Intent,
        ret: String,
        errorMsg: String? = null,
        errorCode: String? = null
    ) {
        // A missing or unknown key makes remove return null, so no callback is invoked.
        val key: String? = intent.getStringExtra(KEY)
        routeCallbackMap.remove(key)?.also { callback ->
            callback.safeError(ret, errorMsg, errorCode)
        }
    }

    /**
     * 安全回调成功
     */
    fun callbackSuccess(intent: Intent, result: WVResult = WVResult()) {
        val key: String? = intent.getStringExtra(KEY)
        routeCallbackMap.remove(key)?.also {
            it.safeSuccess(result)
        }
    }

    /**
     * 安全回调成功
     */
    fun callbackSuccess(intent: Intent, result: JSONObject?) {
        val key: String? = intent.getStringExtra(KEY)
        routeCallbackMap.remove(key)?.also {
            it.safeSuccess(result)
        }
    }

    @JvmStatic
    fun setCallbackResult(intent: Intent, result: String?) {
        val jsonObject = JSONObject()
        intent.getStringExtra(KEY)?.let { key ->
            routeCallbackMap[key]?.let { callback ->
                routeCallbackMap.remove(key)
                // A result of "ok" is sent as {"result":"ok"}, while a null result is sent as an
                // error.
                result?.let {
                    jsonObject.put(RESULT, it)
                    callback.safeSuccess(jsonObject)
                } ?: kotlin.run { callback.safeError(null) }
            }
        }
    }

    @JvmStatic
    fun setCallbackResult(intent: Intent, resultMap: Map<String, Any?>) {
        val jsonObject = JSONObject()
        intent.getStringExtra(KEY)?.let { key ->
            routeCallbackMap[key]?.let { callback ->
                routeCallbackMap.remove(key)
                // An empty map is answered as an error, and return leaves the whole function.
                if (resultMap.isEmpty()) {
                    callback.safeError(null)
                    return
                }
                // org.json's put with a null value removes the name, so null entries do not appear
                // in the result.
                resultMap.keys.forEach { key ->
                    jsonObject.put(key, resultMap[key])
                }
                callback.safeSuccess(jsonObject)
            }
        }
    }

    /**
     * Kotlin picks the String? or Map overload above when the static type matches; this overload
     * handles other objects.
     */
    @JvmStatic
    fun setCallbackResult(intent: Intent, result: Any?) {
        intent.getStringExtra(KEY)?.let { key ->
            routeCallbackMap[key]?.let { callback ->
                routeCallbackMap.remove(key)
                result?.let {
                    // fastjson serializes the object, and org.json parses that text back; it must
                    // be a JSON object for the constructor to accept it.
                    val json = JSON.toJSONString(result)
                    val jsonObject = JSONObject(json)
                    callback.safeSuccess(jsonObject)
                } ?: kotlin.run {
                    callback.safeError(null)
                }
            }
        }
    }

    fun clear() {
        routeCallbackMap.clear()
        // A new counter replaces the old one, so key numbering restarts at 1 after clear.
        callbackKey = AtomicInteger(1)
    }

}
