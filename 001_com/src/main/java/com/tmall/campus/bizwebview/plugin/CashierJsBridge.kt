/*
 * Handles the page's startPay call and answers any other action with an error. It parses order ids
 * and two optional settings from the JSON params. It sets CashierRequestRedirect from the user
 * site and opens the /base/cashier route, handing the callback to WVCallbackManager so the result
 * can reach the page later. Bad input is answered with an error.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.alibaba.fastjson.JSON
import com.tmall.campus.cashier.CashierTracker
import com.tmall.campus.launcher.mtop.CashierRequestRedirect
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.webview.annotations.Version
import org.json.JSONObject

@Version(1)
class CashierJsBridge : WVApiPlugin() {

    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {

            ACTION_START_PAY -> startPay(params, callback)

            else -> callback?.safeError("the method: $action is not supported!")
        }
        return true
    }

    fun startPay(params: String?, callback: WVCallBackContext?) {
        try {
            // Null or empty params answer "HY_PARAM_ERR" without opening anything.
            if (params != null && params.isNotEmpty()) {

                val jsonObject = JSONObject(params)
                // The value under bizOrderIds is read as text and parsed by fastjson into a list
                // of strings; a missing key throws and ends in the catch.
                val bizOrderIds =
                    JSON.parseArray(jsonObject.getString(KEY_BIZ_ORDER_IDS), String::class.java)

                // When the keys are absent, showSuccessPage defaults to true and userSite to
                // TAO_BAO.
                val showSuccess = if (jsonObject.has(KEY_SHOW_SUCCESS_PAGE)) {
                    jsonObject.getBoolean(KEY_SHOW_SUCCESS_PAGE)
                } else {
                    true
                }
                val userSite = if (jsonObject.has(KEY_USER_SITE)) {
                    jsonObject.getString(KEY_USER_SITE)
                } else {
                    USER_SITE_TAOBAO
                }

                // Redirect is set true only when userSite equals TAO_BAO exactly; any other value,
                // e.g. "ABC", passes false.
                CashierRequestRedirect.redirectToTaoBao(USER_SITE_TAOBAO == userSite)
                val params = arrayOf(
                    KEY_BIZ_ORDER_IDS to bizOrderIds,
                    KEY_USER_SITE to userSite,
                    KEY_SHOW_SUCCESS_PAGE to showSuccess
                )
                WVCallbackManager.openUriForResult(
                    context, "/base/cashier", callback, *params
                )
            } else {
                callback?.safeError("HY_PARAM_ERR")
            }

        } catch (e: Exception) {
            // Any failure is printed, sent to the page as its message and logged as a cashier
            // warning.
            e.printStackTrace()
            callback?.safeError(e.message)
            CashierTracker.warn("startPay", e.message.toString())
        }
    }

    companion object {
        const val PLUGIN_NAME = "Cashier"

        /**
         * 开始支付
         */
        const val ACTION_START_PAY = "startPay"

        /**订单id*/
        const val KEY_BIZ_ORDER_IDS = "bizOrderIds"

        /**成功页面展示布尔值*/
        const val KEY_SHOW_SUCCESS_PAGE = "showSuccessPage"

        const val KEY_USER_SITE = "userSite"

        const val INVALID_USER_SITE = "INVALID_USER_SITE"

        //手淘
        const val USER_SITE_TAOBAO = "TAO_BAO"
    }
}
