/*
 * Receives push messages of type AI_PHOTO, parses each JSON payload into an AIPhotoDetailInfo and
 * posts it on LiveEventBus. init must run first to register the subscription with
 * MessageDispatcher.
 */
package com.tmall.campus.community.portrait

import com.alibaba.fastjson.JSON
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.logger.Logger
import com.tmall.campus.push.protocol.MessageDispatcher
import com.tmall.campus.push.protocol.MessageSubscriber

object AIPhotoPushProcessor : MessageSubscriber {
    const val TYPE_SHARE = "AI_PHOTO"
    const val TAG = "AIPhotoPushProcessor"

    /**
     * 初始化，订阅AI照相推送消息
     */
    fun init() {
        MessageDispatcher.subscribe(TYPE_SHARE, this)
    }

    override fun onMessageReceived(data: String?) {
        Logger.d(TAG,"$data")
        data ?: return
        try {
            // A null parse result fails at the !! check and, like malformed JSON, is only logged.
            val resource = JSON.parseObject(data, AIPhotoDetailResource.AIPhotoDetailInfo::class.java)
            LiveEventBus.send(resource!!)
        } catch (e: Exception) {
            Logger.e("AIPhotoPushProcessor","${e.message}")
        }
    }
}
