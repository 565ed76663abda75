/*
 * Lets web pages keep string key/value pairs through a JavaScript bridge plugin, with the data
 * held in StorageKVPreferences. execute sends each action name to putValue, getValue or remove.
 * When a callback is given, each of these runs its work in a block launched with Dispatchers.IO.
 * Each parses params as a JSON object and rejects an empty or missing "key" with MSG_INVALID_KEY.
 * It then touches storage and answers through safeSuccess; any thrown exception is caught and its
 * message goes to safeError.
 */
package com.tmall.campus.bizwebview.storage

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers

/**
 * Storage JS Bridge
 *
 */
@Version(1)
class StorageJsBridge : WVApiPlugin() {

    companion object {

        /**
         * The action names below are the strings execute compares the incoming action against, so
         * renaming one changes what web pages must call.
         */
        const val PLUGIN_NAME = "StorageJsBridge"
        const val ACTION_PUT = "setStorage"
        const val ACTION_GET = "getStorage"
        const val ACTION_DELETE = "removeStorage"

        const val MSG_INVALID_KEY = "invalid key!"
    }

    /**
     * Returns true for every action, supported or not; an unknown or null action is reported
     * through safeError only when a callback exists.
     */
    override fun execute(
        action: String?,
        params: String?,
        callback: WVCallBackContext?
    ): Boolean {
        when (action) {
            ACTION_PUT -> {
                putValue(params, callback)
                return true
            }
            ACTION_DELETE -> {
                remove(params, callback)
                return true
            }
            ACTION_GET -> {
                getValue(params, callback)
                return true
            }
        }
        if (callback != null) {
            callback.safeError("the action: $action is not supported!")
        }
        return true
    }

    /**
     * {"key": "your key", "value": "your value"}
     *
     * @param params 参数
     * @param callback 回调
     */
    fun putValue(params: String?, callback: WVCallBackContext?) {
        // With a null callback the block never runs, so nothing is stored.
        callback?.launch(Dispatchers.IO) {
            try {
                val jsObject = JSON.parseObject(params)
                val key = jsObject.getString("key")
                // If "value" is absent from the JSON, getString yields null and that null is
                // handed to put.
                val value = jsObject.getString("value")

                if (TextUtils.isEmpty(key)) {
                    callback.safeError(MSG_INVALID_KEY)
                    return@launch
                }

                StorageKVPreferences.put(key!!, value)
                callback.safeSuccess(null as org.json.JSONObject?)

            } catch (e: Exception) {
                e.printStackTrace()
                callback.safeError(e.message)
            }
        }
    }

    // {"key": "your key"}
    fun getValue(params: String?, callback: WVCallBackContext?) {
        callback?.launch(Dispatchers.IO) {
            try {

                val jsObject = JSON.parseObject(params)
                val key = jsObject.getString("key")

                if (TextUtils.isEmpty(key)) {
                    callback.safeError(MSG_INVALID_KEY)
                    return@launch
                }

                // A missing key answers an empty string, through both the "" default and the null
                // fallback, so a page cannot tell a missing key from one stored as "".
                callback.safeSuccess(StorageKVPreferences.get(key!!, "") ?: "")

            } catch (e: Exception) {
                e.printStackTrace()
                callback.safeError(e.message)
            }
        }
    }

    // {"key": "your key"}
    fun remove(params: String?, callback: WVCallBackContext?) {
        callback?.launch(Dispatchers.IO) {
            try {

                val jsObject = JSON.parseObject(params)
                val key = jsObject.getString("key")

                if (TextUtils.isEmpty(key)) {
                    callback.safeError(MSG_INVALID_KEY)
                    return@launch
                }

                StorageKVPreferences.remove(key!!)
                callback.safeSuccess(null as org.json.JSONObject?)

            } catch (e: Exception) {
                e.printStackTrace()
                callback.safeError(e.message)
            }
        }
    }
}
