package com.tmall.campus.bizwebview.push

import android.taobao.windvane.standardmodal.WVStandardEventCenter
import com.tmall.campus.logger.Logger
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber
import org.json.JSONObject

/**
 * 接收SHARE推送消息，透传类消息转发给JS
 **/
object WebPushProcessor : MessageSubscriber {

    const val TAG = "WebPushProcessor"

    const val TYPE_SHARE = "SHARE"
    const val SUBTYPE_UNVARNISHED_TRANSMISSION = "UNVARNISHED_TRANSMISSION"
    const val SUB_TYPE = "subtype"
    const val CONTENT = "content"


    /**
     * 订阅SHARE类型的推送消息
     * */
    fun init() {
        MessageDispatcher.subscribe(TYPE_SHARE, this)
    }

    override fun onMessageReceived(data: String?) {
        Logger.d(TAG, data.toString())
        if (data == null) {
            return
        }
        // Invalid JSON makes JSONObject throw to the caller; a missing "subtype" or "content" key
        // reads as "", so other SHARE subtypes without content are simply ignored.
        val jsonData = JSONObject(data)
        val subType = jsonData.optString(SUB_TYPE)
        val content = jsonData.optString(CONTENT)
        // Only pass-through messages are forwarded to JS; every other SHARE subtype is ignored.
        if (subType == SUBTYPE_UNVARNISHED_TRANSMISSION) {
            // The subtype string doubles as the JS event name, so renaming the constant changes
            // what web pages must listen for.
            WVStandardEventCenter.postNotificationToJS(subType, content)
        }
    }

}
