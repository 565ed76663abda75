/*
 * Forwards PAYMENT_SUCCESSFUL_UPDATE push payloads to the Weex instance currently held by
 * WeexActivity. After init subscribes the object, onMessageReceived parses the JSON. When
 * outOrderId is present, it hands the whole object to updatePaySuccessPage, which fires it as the
 * payment-successful-update global event.
 */
package com.tmall.campus.weex2.push

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.taobao.android.weex.ext.WeexInstanceLegacyExt
import com.tmall.campus.logger.Logger
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber
import com.tmall.campus.weex2.WeexActivity

object PayUpdateProcessor: MessageSubscriber {

    const val TAG = "PayUpdateProcessor"
    const val TYPE_PAYMENT_SUCCESSFUL_UPDATE = "PAYMENT_SUCCESSFUL_UPDATE"
    const val EVENT_PAYMENT_SUCCESSFUL_UPDATE = "payment-successful-update"
    
    // JSON 数据中的字段名
    const val KEY_OUT_ORDER_ID = "outOrderId"

    fun init() {
        MessageDispatcher.subscribe(TYPE_PAYMENT_SUCCESSFUL_UPDATE, this)
    }

    override fun onMessageReceived(data: String?) {
        Logger.d(TAG, "onMessageReceived: $data")
        if (data == null) return
        try {
            val jsonObject = JSON.parseObject(data)
            val outOrderId = jsonObject.getString(KEY_OUT_ORDER_ID)
            // outOrderId only gates delivery and is not deduplicated here, so every repeated
            // update is forwarded.
            if (!outOrderId.isNullOrEmpty()) {
                updatePaySuccessPage(jsonObject)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "onMessageReceived error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 更新支付成功页面
     * 将整个数据对象作为全局事件发送给当前 Weex 实例
     */
    fun updatePaySuccessPage(data: JSONObject) {
        Logger.i(TAG, "updatePaySuccessPage content: $data")
        // The instance is read through a weak reference. If it has been collected or is not a
        // WeexInstanceLegacyExt, the update is dropped without any log.
        val weexInstance = WeexActivity.weexInstanceRef?.get()
        if(weexInstance != null) {
            (weexInstance as? WeexInstanceLegacyExt)?.fireGlobalEvent(EVENT_PAYMENT_SUCCESSFUL_UPDATE, data)
        }
    }

}
