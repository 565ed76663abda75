/*
 * Exposes ad lookups and ad display to web pages through the WindVane JS bridge. execute routes
 * each action name to a handler; each handler starts a coroutine on the main thread through the
 * callback, parses params into AdNodeInfo, and resolves an adid from CampusAd by node or
 * programNode. Some handlers answer the callback directly, while others hand the callback to the
 * Taku insert or incentive managers. The two incentive handlers share TakuIncentiveAdManager
 * state: preloading can cache an ad that a later getIncentiveAd call reuses instead of loading a
 * new one. onDestroy tears that shared state down.
 */
package com.tmall.campus.ad.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.tmall.campus.ad.CampusAd
import com.tmall.campus.ad.bean.AdNodeInfo
import com.tmall.campus.ad.takuad.incentivead.TakuIncentiveAdManager
import com.tmall.campus.ad.takuad.incentivead.util.TakuIncentiveAd
import com.tmall.campus.ad.takuad.insertad.TakuInsertAdManager
import com.tmall.campus.ad.util.AdWVDataTransferUtil
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject
import java.util.HashMap

@Version(4)
class AdBridge : WVApiPlugin() {

    /**
     * The action strings must match the names the page calls; KEY_DATA and KEY_AD_VALUE give the
     * success payload the shape {"data":{"adResource":true|false}}.
     */
    companion object {
        /**普通广告位展现*/
        const val ACTION_GET_AD_RESOURCE = "getAdResource"
        /**插屏广告位展现*/
        const val ACTION_GET_INSERT_ADRESOURCE = "getInsertAdResource"
        const val ACTION_GET_INCENTIVE_AD = "getIncentiveAd"
        const val ACTION_PRELOAD_INCENTIVE_AD = "preloadIncentiveAd"

        const val KEY_RESULT = "result"
        const val KEY_DATA = "data"
        const val KEY_AD_VALUE = "adResource"
        const val PLUGIN_NAME = "AdBridge"

        const val INVALID_PARAMS = "invalid params!"
        const val AD_TYPE_NOT_FOUND = "ad type not found!"
        const val NOT_ALLOW_PRELOAD_AD = "not allow preload ad!"
    }

    /**
     * Returns true for every action, including unknown ones, so an unknown action is reported only
     * through the error callback and never as an unhandled call.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_GET_AD_RESOURCE -> getAdResource(params, callback)
            ACTION_GET_INSERT_ADRESOURCE -> getInsertAdResource(params, callback)
            ACTION_GET_INCENTIVE_AD -> getIncentiveAd(params, callback)
            ACTION_PRELOAD_INCENTIVE_AD -> preloadIncentiveAd(params, callback)
            else -> {
                val errMsg = "the method: $action is not supported!"
                callback?.safeError(errMsg)
            }
        }

        return true
    }

    fun getAdResource(params: String?, callback: WVCallBackContext?) {
        // With a null callback nothing is launched and no lookup runs, because there is nowhere to
        // send the result.
        callback?.launch(Dispatchers.Main) {
            try {
                val nodeInfo = JSON.parseObject(
                    params,
                    AdNodeInfo::class.java
                )

                if (nodeInfo?.isInValid() == true) {
                    callback.safeError(INVALID_PARAMS)
                    return@launch
                }

                // both lookups are always evaluated
                val result = getOperateAdid(nodeInfo) or getProgramAdid(nodeInfo)
                // True when either node resolves to an adid; for example, a node with an adid and
                // a blank programNode gives true or false = true. Both outcomes are sent as
                // success with the adResource flag; only an exception is sent as an error.
                if(result) {
                    val adWVResult = adWVResult(true)
                    callback.safeSuccess(adWVResult)
                } else {
                    val adWVResult = adWVResult(false)
                    callback.safeSuccess(adWVResult)
                }
            } catch (exception: Exception) {
                callback.safeError(exception.message)
            }
        }
    }

    /**
     * A blank node returns false without querying CampusAd; otherwise the answer is whether the
     * returned adid is non-blank.
     */
    fun getOperateAdid(nodeInfo: AdNodeInfo): Boolean{
        val adid = if (nodeInfo.node.isNullOrBlank()) {
            ""
        } else {
            CampusAd.getAdid(nodeInfo.node)
        }
        if (adid.isNullOrBlank()) {
            return false
        } else {
            return true
        }
    }

    /**
     * Mirrors getOperateAdid but passes programNode through the named parameter, so the lookup
     * uses the program mapping.
     */
    fun getProgramAdid(nodeInfo: AdNodeInfo) : Boolean {
        val programAdid = if (nodeInfo.programNode.isNullOrBlank()) {
            ""
        } else {
            CampusAd.getAdid(programNode = nodeInfo.programNode)
        }
        if (programAdid.isNullOrBlank()) {
            return false
        } else {
            return true
        }
    }


    /**
     * Tries the plain node first. Only when that adid is blank does it fall back to programNode
     * and delegate to TakuInsertAdManager, which receives the callback to answer later.
     * AD_TYPE_NOT_FOUND is sent when neither resolves.
     */
    fun getInsertAdResource(params: String?, callback: WVCallBackContext?) {
        callback?.launch(context = Dispatchers.Main) {
            try {

                // The fragment manager passed to CampusAd.show comes from this cast; a context
                // that is not an AppCompatActivity passes null there instead of failing.
                val activity = (callback?.webview?.context as? AppCompatActivity)

                val nodeInfo = JSON.parseObject(
                    params,
                    AdNodeInfo::class.java
                )

                if (nodeInfo?.isInValid() == true) {
                    callback.safeError(INVALID_PARAMS)
                    return@launch
                }
                // 获取 adid (非定制化广告位)
                val adid = CampusAd.getAdid(nodeInfo.node)

                if (adid.isNullOrBlank()) {
                    // 获取 adid (定制化广告位)
                    val newProgrammeAdid = CampusAd.getAdid(programNode = nodeInfo.programNode)
                    if (!newProgrammeAdid.isNullOrBlank()) {
                        nodeInfo.programNode?.let {
                            TakuInsertAdManager.loadWebViewInsertAd(it, callback)
                        }
                    } else {
                        callback.safeError(AD_TYPE_NOT_FOUND)
                    }
                } else {
                    CampusAd.show(
                        callback.webview.context,
                        null,
                        adid,
                        null,
                        activity?.supportFragmentManager,
                    ){
                        // A shown ad answers with the shared adResource=true payload; otherwise
                        // the page still gets a success, but with no data.
                        if(it){
                            callback.safeSuccess(AdWVDataTransferUtil.adWVResult(true))
                        }else{
                            // The typed null picks the JSONObject overload of safeSuccess, so the
                            // callback receives an empty success.
                            callback.safeSuccess(null as? JSONObject?)
                        }
                    }
                }
            } catch (exception: Exception) {
                callback?.safeError(exception.message)
            }
        }
    }

    /**
     * 激励视频
     * 数据预加载
     */
    fun preloadIncentiveAd(params: String?, callback: WVCallBackContext?) {
        // Preloading checks only the program side, using isProgramInValid. Both the resolved
        // programAdid and programNode must be non-blank before the manager is touched.
        callback?.launch(Dispatchers.Main) {
            try {
                val activity = (callback?.webview?.context)?.let {
                     it as? AppCompatActivity
                }
                val nodeInfo = JSON.parseObject(
                    params,
                    AdNodeInfo::class.java
                )

                if (nodeInfo?.isProgramInValid() == true) {
                    callback.safeError(INVALID_PARAMS)
                    return@launch
                }
                val programAdid = CampusAd.getAdid(programNode = nodeInfo.programNode)
                if (programAdid.isNullOrBlank() || nodeInfo?.programNode.isNullOrBlank()) {
                    callback.safeError("programAdid and programNode is null or empty")
                    return@launch
                }

                val manager = TakuIncentiveAdManager
                // When preloading is disabled, the request fails with NOT_ALLOW_PRELOAD_AD even if
                // a cached ad exists.
                if (manager.enablePreload()) {
                    //先判断一下缓存数据是否已存在，是否需要更新
                    val isReuseCache = manager.isValidAdExist(nodeInfo.programNode)
                    // A valid cached ad for this programNode makes the preload a no-op that still
                    // reports success.
                    if (isReuseCache) {
                        callback.safeSuccess(null as JSONObject?)
                    } else {
                        if (activity != null) {
                            // The callback is registered before preloading starts, so the manager
                            // holds it while loading. Success is sent right after the preload is
                            // started, not when loading finishes.
                            manager.setWVCallback(nodeInfo.programNode, callback)
                            manager.preloadIncentiveAd(nodeInfo.programNode, activity)
                            callback.safeSuccess(null as JSONObject?)
                        }else {
                            callback.safeError("context is null")
                        }
                    }
                } else {
                    callback.safeError(NOT_ALLOW_PRELOAD_AD)
                }
            } catch (exception: Exception) {
                // Errors here are reported with no message, unlike the other handlers, which
                // forward exception.message.
                callback.safeError(null as String?)
            }
        }

    }

    /**
     * 激励视频
     */
    fun getIncentiveAd(
        params: String?,
        callback: WVCallBackContext?
    ) {

        // Resolves programAdid and programNode separately, so the page can tell which one is
        // missing. It then either shows a cached ad or starts a fresh load.
        callback?.launch(Dispatchers.Main) {
            try {
                val activity = (callback?.webview?.context)?.let {
                    it as? AppCompatActivity
                }
                val nodeInfo = JSON.parseObject(
                    params,
                    AdNodeInfo::class.java
                )

                if (nodeInfo?.isProgramInValid() == true) {
                    callback.safeError(INVALID_PARAMS)
                    return@launch
                }
                val programAdid = CampusAd.getAdid(programNode = nodeInfo.programNode)
                if (programAdid.isNullOrBlank()) {
                    callback.safeError("programAdid is null")
                    return@launch
                }
                if (nodeInfo?.programNode.isNullOrBlank()) {
                    callback.safeError("programNode is null")
                    return@launch
                }
                val taskShowADId = nodeInfo?.programNode
                val manager = TakuIncentiveAdManager
                // Null when programNode is null; the == true check below treats that the same as
                // no cached ad.
                val isReuseCache = taskShowADId?.let { manager.isValidAdExist(it) }
                if (isReuseCache == true) {
                    // The callback is registered before the activity check, so it is set on the
                    // manager even when the request then fails with "context is null".
                    manager.setWVCallback(nodeInfo?.programNode, callback)
                    if (activity != null) {
                        manager.showAd(activity)
                    } else {
                        callback.safeError("context is null")
                    }
                } else {
                    // With no reusable cache, TakuIncentiveAd takes the callback and is
                    // responsible for answering the page.
                    nodeInfo?.programNode?.let { TakuIncentiveAd.loadAd(it, callback) }
                }
            } catch (exception: Exception) {
                callback?.safeError(exception.message)
            }
        }
    }


    /**
     * Builds {"data":{"adResource":adValue}}. If building the JSONObject throws, data falls back
     * to an empty object, so the result always carries a data key.
     */
    fun adWVResult(adValue: Boolean) : WVResult{
        val jsonMap = HashMap<String,Boolean>().also {
            it[KEY_AD_VALUE] = adValue
        }
        val wvResult = WVResult()
        try {
            val dataObject = JSONObject(jsonMap)
            wvResult.addData(KEY_DATA, dataObject)
        } catch (e: Exception) {
            e.printStackTrace()
            wvResult.addData(KEY_DATA, JSONObject())
        }
        return wvResult
    }

    /**
     * Runs the base plugin cleanup, then destroys the Taku incentive and insert ad objects used by
     * the handlers above.
     */
    override fun onDestroy() {
        super.onDestroy()
        TakuIncentiveAd.destroy()
        
        TakuInsertAdManager.destroy()
        TakuInsertAdManager.destroy()

        TakuIncentiveAdManager.destroy()
    }
}
