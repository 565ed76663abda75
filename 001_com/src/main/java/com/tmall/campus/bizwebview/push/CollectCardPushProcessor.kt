/*
 * Subscribes this singleton to "CARD" push messages once init is called, then parses each message
 * body as a CardInfo and passes it to SimpleDialogManager to display. A null body is logged as
 * "null" and dropped. Any Exception from parsing, or from the synchronous part of showing, is
 * logged and not rethrown.
 */
package com.tmall.campus.bizwebview.push

import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber
import com.tmall.campus.ui.bean.CardInfo

/**
 * 接收卡片推送消息并展示卡片弹窗
 **/
object CollectCardPushProcessor : MessageSubscriber {

    const val TAG = "CollectCardPushProcessor"

    const val TYPE_COLLECT_CARD = "CARD"

    /**
     * 订阅卡片类型的推送消息
     * */
    fun init() {
        MessageDispatcher.subscribe(TYPE_COLLECT_CARD, this)
    }

    override fun onMessageReceived(data: String?) {
        Logger.d(TAG, data.toString())
        if (data == null) {
            return
        }
        try {
            val jsonData = JSON.parseObject(data, CardInfo::class.java)
            SimpleDialogManager.showCardDialog(jsonData)
        } catch (e: Exception) {
            Logger.e(TAG, e.message.toString())
        }
    }

}
