/*
 * Handles payment requests from web pages. Requests are sent by action name to an order-string
 * payment through AliPay, a UnionPay signing flow, or opening a pay-success page. Each handler
 * takes its context from the callback's WebView and answers through safeSuccess or safeError, but
 * returns silently when no suitable context exists. The success page is opened by building a URI
 * from the page's JSON and resolving the INavigator service through DRouter, with
 * PaySuccessDeduplicator stopping one order id from opening it twice.
 */
package com.tmall.campus.bizwebview.plugin

import android.app.Activity
import android.net.Uri
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.cashier.AliPay
import com.tmall.campus.logger.Logger
import com.tmall.campus.members.unionpay.UnionPayProcessor
import com.tmall.campus.push.protocol.PaySuccessDeduplicator
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.Base64Utils
import com.tmall.campus.utils.InstallAppUtil
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject

@Version(4)
class PayJsBridge : WVApiPlugin() {
    companion object {
        const val PLUGIN_NAME = "PayJsBridge"
        const val ACTION_START_PAY = "startPay"
        const val ACTION_ACTIVE_ALI_PAY = "activeAliPay"
        const val ACTION_ACTIVE_UNION_PAY = "activeUnionPay"
        const val ACTION_SHOW_PAY_SUCCESS = "showPaySuccess"
        const val KEY_ORDER_STR = "orderStr"
        const val KEY_ORDER_INFO = "orderInfo"
        const val KEY_ORDER_ID = "orderId"
        const val KEY_BIZ_TYPE = "bizType"
        const val KEY_AMOUNT = "amount"
        const val KEY_BOTTOM_BUTTON = "bottomButton"
    }

    /**
     * startPay and activeAliPay share one handler; every branch and the fallback return true, so
     * failures reach the page only through the callback.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_START_PAY -> {
                startAliPay(params, callback)
                return true
            }
            ACTION_ACTIVE_ALI_PAY -> {
                startAliPay(params, callback)
                return true
            }
            ACTION_ACTIVE_UNION_PAY -> {
                startUnionPay(callback)
                return true
            }
            ACTION_SHOW_PAY_SUCCESS -> {
                showPaySuccess(params, callback)
                return true
            }
        }
        callback?.safeError("the method: $action is not supported!")
        return true
    }

    fun startAliPay(params: String?, callback: WVCallBackContext?) {
        // Without an Activity behind the WebView the payment has nothing to launch from, so the
        // call returns without any callback.
        val activity = callback?.webview?.context as? Activity ?: return
        if (params == null) {
            callback.safeError("HY_PARAM_ERR")
            return
        }
        try {
            val data = JSONObject(params)
            // orderInfo wins over orderStr: optString yields an empty string for a missing key, so
            // {"orderStr":"abc"} gives "abc", while both keys missing or empty leave an empty
            // value that fails the next check.
            val orderInfo = data.optString(KEY_ORDER_INFO)
                .takeIf { it.isNotEmpty() }
                ?: data.optString(KEY_ORDER_STR)

            if (orderInfo.isNullOrEmpty()) {
                callback.safeError("HY_PARAM_ERR")
                return
            }
            // The installation check comes before AliPay.callAliPay, so a missing app gets its own
            // error code rather than a payment failure.
            if (!InstallAppUtil.isAppInstalled(
                Resource.getString(R.string.alipay_package_name)
            )) {
                callback.safeError("ALIPAY_NOT_INSTALLED", "您还未安装支付宝")
                return
            }
            AliPay.callAliPay(activity, orderInfo) { isSuccess, msg ->
                if (isSuccess) {
                    callback.safeSuccess(WVResult())
                } else {
                    callback.safeError(msg)
                }
            }
        } catch (e: Exception) {
            callback.safeError(e.message)
        }
    }

    fun startUnionPay(callback: WVCallBackContext?): Job? {
        // Runs on the main dispatcher because it shows dialogs; the returned Job is null when
        // there is no callback, and the checks run in order: login, host activity, installation,
        // then signing.
        return callback?.launch(Dispatchers.Main) {
            if (!UserCenter.isLogin()) {
                callback.safeError("NOT_LOGIN")
                return@launch
            }
            // A host that is not an AppCompatActivity ends the coroutine without answering the
            // page, since both dialog steps need its fragment manager.
            val fragmentManager =
                (callback.webview.context as? AppCompatActivity)?.supportFragmentManager
                    ?: return@launch
            if (!InstallAppUtil.isAppInstalled(Resource.getString(R.string.union_pay_package_name))) {
                UnionPayProcessor.showUnionPayGuideDialog(context, fragmentManager)
                callback.safeError("UNION_PAY_NOT_INSTALLED")
                return@launch
            }
            val model = UnionPayProcessor.startUnionPaySign(context)
            // Only a non-null model whose signStatus is exactly "SIGNED" counts as success; any
            // other status, or a null model, is returned as an error carrying the model serialized
            // by fastjson.
            if (model != null && model.signStatus == "SIGNED") {
                UnionPayProcessor.processUnionPaySignResult(fragmentManager, model)
                callback.safeSuccess(WVResult())
            } else {
                callback.safeError("SIGN_FAILED: ${JSON.toJSONString(model)}")
            }
        }
    }

    fun showPaySuccess(params: String?, callback: WVCallBackContext?) {
        val context = callback?.webview?.context ?: return
        
        if (params == null) {
            callback.safeError("HY_PARAM_ERR")
            return
        }

        try {
            val data = JSONObject(params)
            // optString reads missing keys as empty strings, so each field below joins the URI
            // only when the page supplied a non-empty value.
            val orderId = data.optString(KEY_ORDER_ID)
            val bizType = data.optString(KEY_BIZ_TYPE)
            val amount = data.optString(KEY_AMOUNT)
            val bottomButton = data.optString(KEY_BOTTOM_BUTTON)

            // 检查orderId是否已添加，防止重复处理
            if (!PaySuccessDeduplicator.checkAndAdd(orderId)) {
                // A duplicate still gets a success callback, with data false, so the page can tell
                // a repeat from an error. The id is recorded before the URI is built, so if a
                // later step throws, the order stays marked and a retry gets data false.
                val result = WVResult()
                result.addData("data", false)
                result.addData("message", "Order already processed")
                callback.safeSuccess(result)
                return
            }

            // 构建 URI
            val baseUri = Uri.parse(LocalUrlConfig.PAY_SUCCESS_URL)
            val uriBuilder = baseUri.buildUpon()

            // 添加参数到 URI query
            if (orderId.isNotEmpty()) {
                // For orderId "123" and amount "9.90" with the other fields empty, only
                // orderId=123 and amount=9.90 are appended to the query of PAY_SUCCESS_URL.
                uriBuilder.appendQueryParameter("orderId", orderId)
            }
            if (bizType.isNotEmpty()) {
                uriBuilder.appendQueryParameter("bizType", bizType)
            }
            if (amount.isNotEmpty()) {
                uriBuilder.appendQueryParameter("amount", amount)
            }
            if (bottomButton.isNotEmpty()) {
                // 对 bottomButton 进行 Base64 编码
                val encodedBottomButton = Base64Utils.encodeToString(bottomButton)
                // appendQueryParameter percent-encodes the value, so any reserved characters in
                // the encoded text are kept intact in the query.
                uriBuilder.appendQueryParameter("bottomButton", encodedBottomButton)
            }

            val uri = uriBuilder.build()
            Logger.i("PayJsBridge", "showPaySuccess uri: $uri")

            // 使用 NavigatorService 跳转到支付成功页面
            DRouter.build(INavigator::class.java).getService()?.openPage(context, uri)

            // 返回成功，data: true
            val result = WVResult()
            // data true is sent once openPage has been requested; if DRouter resolves no
            // INavigator service, the safe call skips openPage and the result is still true.
            result.addData("data", true)
            callback.safeSuccess(result)
        } catch (e: Exception) {
            Logger.e("PayJsBridge", "showPaySuccess error: ${e.message}")
            callback.safeError(e.message)
        }
    }
}
