/*
 * Turns a PAYMENT_SUCCESSFUL push message into navigation to the local pay-success page. init
 * subscribes the object with MessageDispatcher. onMessageReceived then parses the JSON payload,
 * folds its optional button objects into one bottomButton string via buildBottomButton, and passes
 * the fields to openPaySuccessPage. That method filters repeats through PaySuccessDeduplicator,
 * builds a query URI from the non-empty fields and asks the INavigator service obtained from
 * DRouter to open it. The object keeps no state of its own; duplicate tracking lives in the
 * deduplicator.
 */
package com.tmall.campus.weex2.push

import android.net.Uri

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.didi.drouter.api.DRouter
import com.tmall.campus.logger.Logger
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber
import com.tmall.campus.push.protocol.PaySuccessDeduplicator
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.Base64Utils

object PaySucProcessor: MessageSubscriber {

    const val TAG = "PaySucProcessor"
    const val TYPE_PAYMENT_SUCCESSFUL = "PAYMENT_SUCCESSFUL"

    // JSON 数据中的字段名
    const val KEY_OUT_ORDER_ID = "outOrderId"
    const val KEY_BIZ_TYPE = "bizType"
    const val KEY_AMOUNT = "amount"
    const val KEY_PRIMARY_BUTTON = "primaryButton"
    const val KEY_SECONDARY_BUTTON = "secondaryButton"
    const val KEY_BOTTOM_BUTTON = "bottomButton"
    const val KEY_ORDER_ID = "orderId"

    fun init() {
        MessageDispatcher.subscribe(TYPE_PAYMENT_SUCCESSFUL, this)
    }

    override fun onMessageReceived(data: String?) {
        Logger.d(TAG, "onMessageReceived: $data")
        if (data == null) return
        // Parse failures and errors while reading fields end up in the catch below and are only
        // logged.
        try {
            val jsonObject = JSON.parseObject(data)
            val outOrderId = jsonObject.getString(KEY_OUT_ORDER_ID)
            val bizType = jsonObject.getString(KEY_BIZ_TYPE)
            val amount = jsonObject.getString(KEY_AMOUNT)
            
            // 构建 bottomButton JSON 字符串
            val bottomButton = buildBottomButton(jsonObject)
            
            // A payload without outOrderId is dropped silently, while bizType, amount and the
            // buttons are all optional.
            if (!outOrderId.isNullOrEmpty()) {
                openPaySuccessPage(outOrderId, bizType, amount, bottomButton)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "onMessageReceived error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 构建 bottomButton JSON 字符串
     */
    fun buildBottomButton(jsonObject: JSONObject): String? {
        // Any exception while reading the two button fields is swallowed and yields null, so the
        // page still opens, just without buttons. For example, a payload with only primaryButton
        // produces {"primaryButton":{...}} with no secondaryButton key.
        return try {
            val primaryButton = jsonObject.getJSONObject(KEY_PRIMARY_BUTTON)
            val secondaryButton = jsonObject.getJSONObject(KEY_SECONDARY_BUTTON)
            
            if (primaryButton == null && secondaryButton == null) {
                null
            } else {
                val bottomButtonJson = JSONObject()
                primaryButton?.let { bottomButtonJson[KEY_PRIMARY_BUTTON] = it }
                secondaryButton?.let { bottomButtonJson[KEY_SECONDARY_BUTTON] = it }
                bottomButtonJson.toJSONString()
            }
        } catch (e: Exception) {
            null
        }
    }

    fun openPaySuccessPage(orderId: String?, bizType: String?, amount: String?, bottomButton: String?) {
        try {
            // 检查是否已处理过相同的 orderId
            if (!PaySuccessDeduplicator.checkAndAdd(orderId ?: "")) {
                return // 已处理过，跳过
            }
            
            val context = AppInfo.getAppContext()

            val baseUri = Uri.parse(LocalUrlConfig.PAY_SUCCESS_URL)
            val builder = baseUri.buildUpon()
            
            // The payload's outOrderId reaches the page under the orderId key, and each empty
            // field is left out of the query entirely.
            if (!orderId.isNullOrEmpty()) {
                builder.appendQueryParameter(KEY_ORDER_ID, orderId)
            }
            
            if (!bizType.isNullOrEmpty()) {
                builder.appendQueryParameter(KEY_BIZ_TYPE, bizType)
            }
            
            if (!amount.isNullOrEmpty()) {
                builder.appendQueryParameter(KEY_AMOUNT, amount)
            }
            
            // 只有当 bottomButton 不为空时才添加，并使用 Base64 编码
            if (!bottomButton.isNullOrEmpty()) {
                val encodedBottomButton = Base64Utils.encodeToString(bottomButton)
                builder.appendQueryParameter(KEY_BOTTOM_BUTTON, encodedBottomButton)
            }
            
            val uri = builder.build()

            Logger.i(TAG, "openPaySuccessPage uri: $uri")
            // If DRouter yields no INavigator service, getService() returns null and no page
            // opens, with nothing logged.
            DRouter.build(INavigator::class.java).getService()?.openPage(context, uri)
        } catch (e: Exception) {
            Logger.e(TAG, "openPaySuccessPage error: ${e.message}")
            e.printStackTrace()
        }
    }

}
