/*
 * Receives a broadcast whose "message" extra holds a parcelled MessageInfo and hands it to
 * MessageDispatcher, which calls the subscribers registered for its type.
 */
package com.tmall.campus.push.protocol

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger

/**
 * 协议消息接收器
 */
class ProtocolMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra ends the broadcast without dispatching or logging.
        val message = intent?.getParcelableExtra<MessageInfo>(KEY_MESSAGE) ?: return
        // 使用分发的方式处理
        MessageDispatcher.dispatchMessage(message)
        // Dispatch runs the callbacks on this thread, so this log line is written only after every
        // subscriber has returned.
        Logger.d(TAG, JSON.toJSONString(message))
    }

    companion object {
        const val KEY_MESSAGE = "message"
        private const val TAG = "ProtocolMessageReceiver"
    }
}
