/*
 * Exposes three web-page actions for home-screen widgets: asking the system to add one, checking
 * whether widgets are present, and storing a key/value pair. execute routes each action name to
 * its handler. Every handler needs the web view's context from the callback, then parses params as
 * a JSON object and answers the page through that same callback. Widget type strings are mapped to
 * provider classes separately in addWidget and isWidgetAdded, so a new type must be added to both.
 */
package com.tmall.campus.bizwebview.plugin

import android.content.Context
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import com.alibaba.fastjson.JSON
import com.tmall.campus.community.widget.AIAssistantWidgetProvider2x2
import com.tmall.campus.community.widget.AIAssistantWidgetProvider4x2
import com.tmall.campus.community.widget.AIFortuneWidgetProvider
import com.tmall.campus.ui.appwidget.AppWidgetHelper
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.webview.annotations.Version
import org.json.JSONObject

@Version(1)
class WidgetJsBridge : WVApiPlugin() {

    /**
     * execute and the handlers match these strings exactly, so pages must send the same spellings
     * for actions and keys.
     */
    companion object {
        const val PLUGIN_NAME = "WidgetJsBridge"
        // 添加Widget
        const val ACTION_ADD_WIDGET = "addWidget"
        // 存Storage
        const val ACTION_SAVE_DATA = "saveDataForWidget"

        const val PARAM_KEY = "key"
        const val PARAM_VALUE = "value"
        const val PARAM_WIDGET_TYPE = "widgetType"

        const val RESULT_ADDED = "added"

        // 检查微件是否状态
        const val ACTION_CHECK_WIDGET = "isWidgetAdded"
        const val PARAM_WIDGET_LIST = "widgetTypeList"
    }

    /**
     * Returns true for every action, including unknown ones, which get an error through the
     * callback instead.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_ADD_WIDGET -> {
                addWidget(params, callback)
                return true
            }
            ACTION_SAVE_DATA -> {
                saveDataForWidget(params, callback)
                return true
            }
            ACTION_CHECK_WIDGET -> {
                isWidgetAdded(params, callback)
                return true
            }
        }
        if (callback != null) {
            callback.safeError("the method: $action is not supported!")
        }
        return true
    }

    /**
     * Replies with {"added": true|false} for the types listed under widgetTypeList.
     */
    fun isWidgetAdded(params: String?, callback: WVCallBackContext?) {
        val context = callback?.webview?.context

        if (context == null) {
            callback?.safeError()
            return
        }
        if (params.isNullOrBlank()) {
            callback.safeError("HY_PARAM_ERR")
            return
        }

        try {
            val paramsObj = JSONObject(params)
            // getJSONArray throws when widgetTypeList is missing or is not an array, which lands
            // in the catch and reports the exception message.
            val widgetTypeJsonArray = paramsObj.getJSONArray(PARAM_WIDGET_LIST)
            val finalTypeList = JSON.parseArray(widgetTypeJsonArray.toString(), String::class.java)

            // An empty list is rejected with an error rather than answered with added=false.
            if (finalTypeList.isNullOrEmpty()) {
                callback.safeError()
                return
            }

            // Results are OR-combined, so the reply is true once any single type is present or
            // unknown; e.g. ["AI_ASSISTANT_SMALL", "OTHER"] gives true even with no small
            // assistant widget, because "OTHER" counts as true.
            var flag = false
            finalTypeList.forEach { widgetType ->
                // 未知类型视为已添加
                val result = when (widgetType) {
                    "AI_FORTUNE_TELLING" -> checkWidgetExist(context, AIFortuneWidgetProvider::class.qualifiedName)
                    "AI_ASSISTANT_SMALL" -> checkWidgetExist(context, AIAssistantWidgetProvider2x2::class.qualifiedName)
                    "AI_ASSISTANT_MEDIUM" -> checkWidgetExist(context, AIAssistantWidgetProvider4x2::class.qualifiedName)
                    else -> true
                }
                flag = flag or result
            }

            val data = JSONObject()
            data.put(RESULT_ADDED, flag)
            callback.safeSuccess(data)
        } catch (e: Exception) {
            // json 解析错误
            callback.safeError(e.message)
        }
    }

    /**
     * A null or blank class name counts as absent; otherwise the presence check is left to
     * AppWidgetHelper.
     */
    fun checkWidgetExist(context: Context, className: String?): Boolean {
        if (className.isNullOrBlank()) {
            return false
        }

        return AppWidgetHelper.isAppWidgetExist(context, className)
    }

    /**
     * 添加微件
     */
    fun addWidget(params: String? = null, callback: WVCallBackContext? = null) {
        val context = callback?.webview?.context

        if (context == null) {
            callback?.safeError()
            return
        }
        if (params.isNullOrBlank()) {
            callback.safeError("HY_PARAM_ERR")
            return
        }

        try {
            val paramsObj = JSONObject(params)
            // getString throws if widgetType is missing, so that case reports the JSON exception
            // message rather than HY_PARAM_ERR.
            val typeResult = paramsObj.getString(PARAM_WIDGET_TYPE)

            // Each known type returns right after its request, so only an unrecognised type falls
            // through to the HY_PARAM_ERR reply below.
            when (typeResult) {
                "AI_FORTUNE_TELLING" -> {
                    addWidgetBySystem(context, AIFortuneWidgetProvider::class.qualifiedName, callback)
                    return
                }
                "AI_ASSISTANT_SMALL" -> {
                    addWidgetBySystem(context, AIAssistantWidgetProvider2x2::class.qualifiedName, callback)
                    return
                }
                "AI_ASSISTANT_MEDIUM" -> {
                    addWidgetBySystem(context, AIAssistantWidgetProvider4x2::class.qualifiedName, callback)
                    return
                }
            }

            // unknown widgetType
            callback.safeError("HY_PARAM_ERR")
        } catch (e: Exception) {
            // json 解析错误
            callback.safeError(e.message)
        }
    }

    /**
     * Success is sent as soon as addAppWidget returns, without checking any outcome of the
     * request.
     */
    fun addWidgetBySystem(context: Context, widgetClassName: String?, callback: WVCallBackContext?) {
        if (widgetClassName.isNullOrBlank()) {
            callback?.safeError()
            return
        }

        AppWidgetHelper.addAppWidget(context, widgetClassName)
        callback?.safeSuccess(null as JSONObject?)
    }

    /**
     * 将业务数据存入存储
     */
    fun saveDataForWidget(params: String?, callback: WVCallBackContext?) {
        val context = callback?.webview?.context

        if (context == null) {
            callback?.safeError()
            return
        }

        if (params.isNullOrBlank()) {
            callback.safeError("HY_PARAM_ERR")
            return
        }

        try {
            val paramsObj = JSONObject(params)
            // getString throws when either key is missing, which takes the catch path; the check
            // below handles empty or whitespace-only strings.
            val key = paramsObj.getString(PARAM_KEY)
            val value = paramsObj.getString(PARAM_VALUE)

            if (key.isNullOrBlank() || value.isNullOrBlank()) {
                callback.safeError(WVResult.RET_PARAM_ERR)
                return
            }

            // The key goes to KVPreferences exactly as the page sent it, with no prefix added.
            KVPreferences.put(key, value)
            callback.safeSuccess(null as JSONObject?)
        } catch (e: Exception) {
            // json 解析错误
            callback.safeError(e.message)
        }
    }
}
