/*
 * Exposes a getFlowers action to web pages. execute routes the action to getFlowers, which starts
 * a main-thread coroutine on the page's activity. In that coroutine, loadFlowers refreshes data
 * through FlowerRepository and replies with unclaimed and total counts under data. Any other
 * action gets an error callback.
 */
package com.tmall.campus.flower

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.util.HashMap

@Version(1)
public class FlowerJsBridge: WVApiPlugin() {
    companion object {
        const val PLUGIN_NAME = "FlowerJsBridge"
        const val ACTION_GET_FLOWERS = "getFlowers"

        const val KEY_DATA = "data"
        const val KEY_UNCLAIMED_FLOWERS = "unClaimedFlowers"
        const val KEY_TOTAL_FLOWERS = "totalFlowers"
    }

    override fun execute(
        action: String?,
        params: String?,
        callback: WVCallBackContext?
    ): Boolean {
        when (action) {
            ACTION_GET_FLOWERS -> {
                getFlowers(callback)
            }

            else -> {
                // 异常返回
                callback?.safeError("the method: $action is not supported!")
            }
        }

        // True is returned for every action, including unsupported ones, which get their error
        // through the callback.
        return true
    }

    fun getFlowers(callback: WVCallBackContext?) {
        (callback?.webview?.context as? AppCompatActivity)?.launch(Dispatchers.Main) {
            loadFlowers(callback)
        }
    }

    suspend fun loadFlowers(callback: WVCallBackContext?) {
        // 未登录 返回错误
        if (!UserCenter.isLogin()) {
            // When the user is not logged in, an error with a null message is sent and no fetch
            // happens.
            callback?.safeError(null)
            return
        }

        // 已登录经行拉取
        FlowerRepository.getLatestFlowers {
            // The total comes from the repository's cached flowerInfo, and the lambda argument
            // gives the unclaimed count. Each defaults to 0 when null: a null argument with amount
            // 5 yields unClaimedFlowers 0 and totalFlowers 5.
            val info = FlowerRepository.flowerInfo.value
            Log.d("FlowerViewModel", "getFlowers: $info")

            val response = HashMap<String, Any>().apply {
                put(KEY_UNCLAIMED_FLOWERS, it ?: 0)
                put(KEY_TOTAL_FLOWERS, info?.amount ?: 0)
            }

            callback?.safeSuccess(WVResult().apply { addData(KEY_DATA, JSONObject(response)) })
        }

    }
}
