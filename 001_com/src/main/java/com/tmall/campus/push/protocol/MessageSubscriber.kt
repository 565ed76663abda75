package com.tmall.campus.push.protocol

/**
 * 消息定义的订阅者，业务通过注册订阅者监听消息回调
 *
 * @see MessageDispatcher
 */
interface MessageSubscriber {

    /**
     * @param data 业务数据
     */
    fun onMessageReceived(data: String?)
}
