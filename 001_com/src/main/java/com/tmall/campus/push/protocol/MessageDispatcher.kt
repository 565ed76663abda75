package com.tmall.campus.push.protocol

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * 消息分发器
 *
 * @see MessageSubscriber
 */
object MessageDispatcher {
    // 消息类型和订阅者列表直接的映射
    private val subscribersMap = ConcurrentHashMap<String, MutableList<MessageSubscriber>>()

    /**
     * 订阅消息
     */
    @Synchronized
    fun subscribe(type: String, subscriber: MessageSubscriber) {
        // Another thread may insert a list between the lookup and putIfAbsent. Its list is
        // returned then, so the subscriber goes into the list that the map actually holds.
        var list = subscribersMap[type]
        if (list == null) {
            list = ArrayList()
            subscribersMap.putIfAbsent(type, list)?.run {
                list = this
            }
        }
        val subscribers = list!!
        synchronized(subscribers) {
            subscribers.add(subscriber)
        }
    }

    /**
     * 取消监听
     */
    @Synchronized
    fun unsubscribe(type: String, subscriber: MessageSubscriber) {
        val subscribers = subscribersMap[type] ?: return
        synchronized(subscribers) {
            subscribers.remove(subscriber)
        }
    }

    /**
     * 分发处理消息
     */
    fun dispatchMessage(message: MessageInfo) {
        val subscribers = subscribersMap[message.type] ?: return
        // Callbacks run over a copy taken under this list's lock, so a callback that subscribes or
        // unsubscribes the same type does not disturb this dispatch.
        synchronized(subscribers) {
            subscribers.toList().forEach {
                it.onMessageReceived(message.data)
            }
        }
    }

}
