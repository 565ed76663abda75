/*
 * Exposes native operations to Weex scripts: opening a page by URI, looking up ad ids, showing or
 * loading interstitial ads, and forwarding log events. onInit stores the module interface and
 * resolves an INavigator through DRouter, and onMainThreadDestroy clears both. Each bridge method
 * checks its JSON params, does its work inside a try block, and answers through invokeSuccess or
 * invokeError. Those two helpers wrap the reply as {result: success, data} or {result: fail,
 * message}. Exceptions are logged and become a fail reply, so they are never thrown back to the
 * script.
 */
package com.tmall.campus.weex2.module

import android.net.Uri
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.didi.drouter.api.DRouter
import com.taobao.android.weex.WeexCallback
import com.taobao.android.weex.WeexMethod
import com.taobao.android.weex.WeexModule
import com.taobao.android.weex.WeexModuleInterface
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.takuad.insertad.TakuInsertAdManager
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.INavigator
import com.tmall.campus.weex2.WeexActivity

/**
 * Weex 桥接模块
 *
 * 提供 Weex 与 Native 之间的通信能力
 */
@Keep
class WeexBridgeModule : WeexModule {

    companion object {
        private const val TAG = "WeexBridgeModule"
    }

    /**
     * Resolved in onInit and cleared in onMainThreadDestroy; open calls it through a safe call.
     */
    private var navigator: INavigator? = null
    /**
     * Gives open the context of this module's own Weex instance; it is null before onInit and
     * after onMainThreadDestroy.
     */
    private var weexModuleInterface: WeexModuleInterface? = null

    override fun onInit(moduleName: String?, api: WeexModuleInterface?) {
        this.weexModuleInterface = api
        this.navigator = DRouter.build(INavigator::class.java).getService()
        Logger.d(TAG, "WeexBridgeModule initialized")
    }

    override fun onJSThreadDestroy() {
        Logger.d(TAG, "onJSThreadDestroy")
    }

    override fun onMainThreadDestroy() {
        Logger.d(TAG, "onMainThreadDestroy")
        // Once this is cleared, any later open call finds no context and replies fail with
        // "context is null".
        weexModuleInterface = null
        navigator = null
    }

    /**
     * 打开页面
     *
     * @param params { "uri": "目标 URI" }
     * @return { "uri": "目标 URI" }
     */
    @WeexMethod(uiThread = true)
    fun open(params: JSONObject?, callback: WeexCallback?) {
        // Runs on the UI thread. The uri is checked before the context, so params {"uri": " "}
        // reply fail with "uri is null or blank" whatever the instance state.
        try {
            val uriString = params?.getString("uri")
            if (uriString.isNullOrBlank()) {
                Logger.e(TAG, "open: uri is null or blank")
                invokeError(callback, "uri is null or blank")
                return
            }

            val context = weexModuleInterface?.instance?.context
            if (context == null) {
                Logger.e(TAG, "open: context is null")
                invokeError(callback, "context is null")
                return
            }

            Logger.d(TAG, "open: uri = $uriString")

            // 使用 DRouter 导航
            navigator?.openPage(context, Uri.parse(uriString))

            // 返回结果
            val result = JSONObject().apply {
                put("uri", uriString)
            }
            // The reply echoes the raw uri string, not the parsed Uri.
            invokeSuccess(callback, result)

        } catch (e: Exception) {
            Logger.e(TAG, "open error: ${e.message}")
            // A null exception message becomes "unknown error", so a fail reply always carries a
            // message string.
            invokeError(callback, e.message ?: "unknown error")
        }
    }

    /**
     * 获取广告资源
     *
     * @param params { "node": "节点", "programNode": "预加载节点" }
     * @return { "adResource": true, "adid": "广告id" }
     */
    @WeexMethod(uiThread = false)
    fun getAdResource(params: JSONObject?, callback: WeexCallback?) {
        // Runs off the UI thread. Only a null params object is rejected; a missing node or
        // programNode is passed to CampusAd.getAdid as null.
        try {
            if (params == null) {
                Logger.e(TAG, "getAdResource: params is null")
                invokeError(callback, "params is null")
                return
            }

            val node = params.getString("node")
            val programNode = params.getString("programNode")

            Logger.d(TAG, "getAdResource: node = $node, programNode = $programNode")

            // 获取广告 ID
            val adid = CampusAd.getAdid(node, programNode)
            // A blank id counts as no resource. For example, adid " " gives adResource false but
            // still returns adid " ", and a null adid is returned as "".
            val hasResource = !adid.isNullOrBlank()

            Logger.d(TAG, "getAdResource result: adid = $adid, hasAdResource = $hasResource")

            val result = JSONObject().apply {
                put("adResource", hasResource)
                put("adid", adid ?: "")
            }
            invokeSuccess(callback, result)

        } catch (e: Exception) {
            Logger.e(TAG, "getAdResource error: ${e.message}")
            invokeError(callback, e.message ?: "unknown error")
        }
    }

    /**
     * 上报 SLS 日志
     *
     * @param params { "module": "", "subpoint": "", "eventId": "", "arg1": "", "arg2": "", "arg3": "" }
     */
    @WeexMethod(uiThread = false)
    fun uploadSlsInfo(params: JSONObject?, callback: WeexCallback?) {
        // Runs off the UI thread and forwards one event to Logger.info with a fixed true flag.
        try {
            if (params == null) {
                Logger.e(TAG, "uploadSlsInfo: params is null")
                invokeError(callback, "params is null")
                return
            }

            val module = params.getString("module")
            val subpoint = params.getString("subpoint")
            val eventId = params.getString("eventId")

            // All three keys must be non-blank; a missing or blank one fails the whole call, and
            // nothing is logged through Logger.info.
            if (module.isNullOrBlank() || subpoint.isNullOrBlank() || eventId.isNullOrBlank()) {
                Logger.e(TAG, "uploadSlsInfo: required params missing")
                invokeError(callback, "module, subpoint or eventId is missing")
                return
            }

            // A non-numeric eventId such as "abc" is reported as 0 rather than rejected, while
            // "1001" becomes 1001.
            val eventIdInt = eventId.toIntOrNull() ?: 0
            // Optional args default to empty strings, so Logger.info never receives null for arg1
            // to arg3.
            val arg1 = params.getString("arg1") ?: ""
            val arg2 = params.getString("arg2") ?: ""
            val arg3 = params.getString("arg3") ?: ""

            // 使用 Logger 上报
            Logger.info(module, subpoint, eventIdInt, true, arg1, arg2, arg3)

            // The reply is {result: success} with no data key, because invokeSuccess adds data
            // only when it is non-null.
            invokeSuccess(callback)

        } catch (e: Exception) {
            Logger.e(TAG, "uploadSlsInfo error: ${e.message}")
            invokeError(callback, e.message ?: "unknown error")
        }
    }

    /**
     * 获取插屏广告资源
     *
     * @param params { "node": "节点", "programNode": "预加载节点" }
     * @return { "adResource": true, "adid": "广告id" }
     */
    @WeexMethod(uiThread = true)
    fun getInsertAdResource(params: JSONObject?, callback: WeexCallback?) {
        // Runs on the UI thread, because a found ad is shown from here.
        try {
            if (params == null) {
                Logger.e(TAG, "getInsertAdResource: params is null")
                invokeError(callback, "params is null")
                return
            }

            val node = params.getString("node")
            val programNode = params.getString("programNode")

            Logger.d(TAG, "getInsertAdResource: node = $node, programNode = $programNode")

            // 通过 WeexActivity 的 weexInstanceRef 获取 Activity
            val activity = WeexActivity.weexInstanceRef?.get()?.context as? FragmentActivity
            // The activity comes from WeexActivity.weexInstanceRef, not from this module's
            // interface. It must be a FragmentActivity because CampusAd.show takes its
            // supportFragmentManager, so any other context type is also reported as "context is
            // null".
            if (activity == null) {
                Logger.e(TAG, "getInsertAdResource: context is null")
                invokeError(callback, "context is null")
                return
            }

            // 获取广告 ID
            val adid = CampusAd.getAdid(node)

            // An id for node takes priority and its ad is shown at once. Only when node yields no
            // id is programNode looked up.
            if (!adid.isNullOrBlank()) {
                // 有广告 ID，直接展示
                CampusAd.show(activity, null, adid, null, activity.supportFragmentManager)
                val result = JSONObject().apply {
                    put("adResource", true)
                    put("adid", adid)
                }
                invokeSuccess(callback, result)
            } else {
                // 没有广告 ID，检查 programNode 配置
                val programAdid = CampusAd.getAdid(programNode = programNode)
                // With a programNode id, the ad is passed to TakuInsertAdManager.loadWeexInsertAd
                // rather than shown here. adResource then reports whether that id exists.
                val hasProgramResource = !programAdid.isNullOrBlank()
                if (hasProgramResource) {
                    TakuInsertAdManager.loadWeexInsertAd(programNode!!, activity)
                }
                val result = JSONObject().apply {
                    put("adResource", hasProgramResource)
                    // Unlike getAdResource, programAdid is put without the empty-string fallback.
                    put("adid", programAdid)
                }
                invokeSuccess(callback, result)
            }

        } catch (e: Exception) {
            Logger.e(TAG, "getInsertAdResource error: ${e.message}")
            invokeError(callback, e.message ?: "unknown error")
        }
    }

    /**
     * 调用成功回调
     */
    private fun invokeSuccess(callback: WeexCallback?, data: JSONObject? = null) {
        // Puts data under "data" beside result "success". A null callback drops the reply
        // silently. Errors raised by the callback are logged and swallowed, so they never reach
        // the caller's catch block and cause a second, fail reply.
        try {
            val result = JSONObject().apply {
                put("result", "success")
                data?.let { put("data", it) }
            }
            callback?.invoke(result)
        } catch (e: Exception) {
            Logger.e(TAG, "invokeSuccess error: ${e.message}")
        }
    }

    /**
     * 调用失败回调
     */
    private fun invokeError(callback: WeexCallback?, message: String) {
        // Uses the same envelope with result "fail". Like invokeSuccess, it swallows callback
        // errors, so a failure path cannot throw out of the bridge method.
        try {
            val error = JSONObject().apply {
                put("result", "fail")
                put("message", message)
            }
            callback?.invoke(error)
        } catch (e: Exception) {
            Logger.e(TAG, "invokeError error: ${e.message}")
        }
    }
}
