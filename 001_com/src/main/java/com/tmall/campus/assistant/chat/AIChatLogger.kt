/*
 * Sends debug and error messages to Logger, all under the AIChat tag.
 */
package com.tmall.campus.assistant.chat

import com.tmall.campus.logger.Logger

/**
 * @Title: AIChatLogger
 * @Description: AI聊天日志工具
 * @note: AIChat模块内统一的日志记录入口
 */
object AIChatLogger {
    const val TAG = "AIChat"

    fun d(message: String) {
        Logger.d(TAG, message)
    }

    fun e(message: String) {
        Logger.e(TAG, message)
    }

}
