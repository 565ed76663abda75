/*
 * Exposes a WindVane JS bridge plugin that handles only the publish-post action. execute sends
 * "publishPost" to publishPost and answers any other action with an error through the callback.
 * publishPost runs on an IO coroutine started from the callback. It parses the JSON params into a
 * ConfigInfo and wraps it in a PublishConfig. It then hands that config, the web view's context
 * and the callback to the IPublisher service, which is looked up lazily through DRouter.
 */
package com.tmall.campus.community.post.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.community.post.IPublisher
import com.tmall.campus.community.post.config.ConfigInfo
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.webview.annotations.Version

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * 帖子相关jsapi插件
 * 目前只支持发布帖子
 */
@Version(1)
class PostJsBridge : WVApiPlugin() {

    companion object {
        const val PLUGIN_NAME = "PostJsBridge"
        const val ACTION_PUBLISH = "publishPost"
    }

    val publisher: IPublisher? by lazy {
        DRouter.build(IPublisher::class.java).getService()
    }

    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        if (ACTION_PUBLISH == action) {
            publishPost(params, callback)
        } else if (callback != null) {
            callback.safeError("the method: $action is not supported!")
        }
        return true
    }

    /**
     * With a null callback no coroutine starts and null is returned, so nothing can report back to
     * the page.
     */
    fun publishPost(params: String?, callback: WVCallBackContext?): Job? = callback?.launch(Dispatchers.IO) {
        // Params that fail to parse become null instead of failing the call, and the publisher
        // then receives a null config.
        val configInfo: ConfigInfo? = try {
            JSON.parseObject(params, ConfigInfo::class.java)
        } catch (e: Exception) {
            null
        }
        Logger.d("PostJsBridge", "publishPost: $configInfo")
        val context = callback.webview.context
        if (context == null) {
            callback.safeError("invalid params")
            return@launch
        }
        val publishConfig: PublishConfig? = if (configInfo == null) null else PublishConfig.Builder()
            .setConfigInfo(configInfo)
            .build()
        publisher?.openPublisher(context, publishConfig, callback)
    }
}
