/*
 * Registers for "GOOSE" push messages when init is called and turns each non-null message body
 * into a GooseInfo, which SimpleDialogManager shows as a dialog. Parse failures, and exceptions
 * thrown before the dialog coroutine starts, are caught and logged here, so they do not reach the
 * dispatcher.
 */
package com.tmall.campus.bizwebview.push

import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber
import com.tmall.campus.ui.bean.GooseInfo

/**
 * 接收GOOSE推送消息并展示弹窗
 **/
object GooseProcessor : MessageSubscriber {

    const val TAG = "GooseProcessor"

    const val TYPE_GOOSE = "GOOSE"


    /**
     * 订阅GOOSE类型的推送消息
     * */
    fun init() {
        MessageDispatcher.subscribe(TYPE_GOOSE, this)
    }

    override fun onMessageReceived(data: String?) {
        Logger.d(TAG, data.toString())
        if (data == null) {
            return
        }
        try {
            val jsonData = JSON.parseObject(data, GooseInfo::class.java)
            SimpleDialogManager.showGooseDialog(jsonData)
        } catch (e: Exception) {
            Logger.e(TAG, e.message.toString())
        }
    }

}
