/*
 * Registers a JS bridge plugin named CampusOpenAPI and aliases that map its methods onto other
 * plugins. It also installs an auth check. That check lets a page call a bridge method only when a
 * whitelist rule's regexes match both the page URL and the plugin.method name. The whitelist is a
 * Base64-encoded JSON array from the config center. It is read at init and re-parsed on each
 * change. It is kept in a volatile field that the config callback writes and the checker reads.
 * `initOpenApi` loads the rules before registering the checker.
 */
package com.tmall.campus.bizwebview.openapi

import android.taobao.windvane.jsbridge.WVJSAPIAuthCheck
import android.taobao.windvane.jsbridge.WVJsbridgeService
import android.taobao.windvane.jsbridge.WVPluginManager

import androidx.annotation.Keep

import com.alibaba.fastjson.JSON
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.Base64Utils

object WebOpenApi : IConfigListener {
    const val TAG = "WebOpenApi"
    const val CONFIG_OPEN_API_RULES = "open_api_rules" //配置中心中配置的OpenApi 免鉴权白名单

    /**
     * Volatile so the checker, which reads without locking, sees each list that `parseConfig`
     * publishes. While it is null, `isAllow` denies every call.
     */
    @JvmField
    @Volatile
    var openApiRulesList: List<OpenApiRules>? = null

    @Keep
    data class OpenApiRules(
        val domain: String,
        val api: String,
    )

    fun initOpenApiRules() {
        //读取域名与Api的信息
        parseConfig(ConfigUtils.readStringConfig((CONFIG_OPEN_API_RULES), ""))
        Configuration.observe(CONFIG_OPEN_API_RULES, this)
    }

    fun initOpenApi() {
        initOpenApiRules()
        WVJsbridgeService.registerJsbridgePreprocessor(MyJSBridgeAuthAopHandler()) //权限校验器接入
        //别名注册
        WVPluginManager.registerAlias("CampusOpenAPI",
            "takePhoto",
            PLUGIN_WV_CAMERA,
            ACTION_TAKE_PHOTO)
        WVPluginManager.registerAlias("CampusOpenAPI",
            "getMyLocation",
            "DeviceJsBridge",
            "getMyLocation")
        WVPluginManager.registerAlias("CampusOpenAPI", "closePage", "Navigator", "exit")
        WVPluginManager.registerAlias("CampusOpenAPI", "startPay", "Cashier", "startPay")
        WVPluginManager.registerAlias("CampusOpenAPI", "getCampus", "SchoolJsBridge", "getInfo")
        //本地openApi注册
        WVPluginManager.registerPlugin("CampusOpenAPI", OpenApiJsBridge::class.java)
    }

    override fun onConfigChanged(config: String, value: String?) {
        // Only the open-api key triggers a reparse; a null or empty value clears the rules.
        if (config == (CONFIG_OPEN_API_RULES)) {
            parseConfig(value)
        }
    }

    /**
     * Synchronized so that init and change callbacks do not interleave their writes to the list.
     */
    @Synchronized
    fun parseConfig(configValue: String?) {

        if (configValue.isNullOrEmpty()) {
            openApiRulesList = null
            return
        }

        try {
            val content = Base64Utils.decodeToString(configValue)
            openApiRulesList = JSON.parseArray(content, OpenApiRules::class.java)
        } catch (e: Exception) {
            // A decode or JSON failure clears the list, so the checker denies all calls instead of
            // keeping the old rules.
            e.printStackTrace()
            openApiRulesList = null
        }
    }

    internal class MyJSBridgeAuthAopHandler : WVJSAPIAuthCheck {
        override fun apiAuthCheck(
            url: String,
            obj: String,
            methodname: String,
            params: String?,
        ): Boolean {

            // `params` is not consulted; the decision rests only on the URL, plugin and method.
            return isAllow(url, obj, methodname)
        }


        /**
         * Tries rules in order and allows a call at the first rule where both regexes match in
         * full. For example, an api pattern `CampusOpenAPI\..*` allows `CampusOpenAPI.takePhoto`
         * from any URL the domain pattern covers.
         */
        fun isAllow(url: String, pluginName: String, methodName: String): Boolean {
            //未配置规则时不放行
            if (openApiRulesList == null) {
                return false
            }
            //拼接APi
            val fullApi = "$pluginName.$methodName"
            try {
                // An empty list skips the loop and falls through to the final deny.
                openApiRulesList?.takeIf {
                    it.isNotEmpty()
                }?.forEach {
                    //域名白名单匹配
                    val pattern = it.domain.toRegex()
                    val patternMethod = it.api.toRegex()
                    val findDomain = pattern.matches(url)
                    if (!findDomain) {
                        // A domain miss moves on to the next rule rather than ending the check.
                        return@forEach
                    }
                    //API方法白名单匹配
                    val findApiMethod = patternMethod.matches(fullApi)
                    //匹配成功则放行
                    if (findApiMethod) {
                        Logger.d(TAG, "url: $url api: $fullApi, allow to call.")
                        return true
                    }
                }
            } catch (e: Exception) {
                Logger.d(TAG, "url: $url api: $fullApi, disallow to call. exception: ${e.message}")
                return false
            }

            //校验不通过
            Logger.d(TAG, "url: $url api: $fullApi, disallow to call.")
            return false
        }
    }

    /**
     * The takePhoto alias uses these names as its target plugin and action.
     */
    const val ACTION_TAKE_PHOTO = "takePhoto"
    const val PLUGIN_WV_CAMERA = "WVCamera"
}
