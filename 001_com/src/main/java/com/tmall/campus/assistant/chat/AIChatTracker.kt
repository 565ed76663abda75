/*
 * Forwards info and error tracking events to Logger under module ai_chat, passing the tag and
 * arguments unchanged.
 */
package com.tmall.campus.assistant.chat

import com.tmall.campus.logger.Logger

/**
 * @Title: AIChatTracker
 * @Description: AIChat模块埋点工具
 * @note: 统一的埋点上报入口，模块名为ai_chat
 */
object AIChatTracker {
    const val MODULE = "ai_chat"
    
    fun reportInfo(tag: String, vararg args: String) {
        Logger.info(MODULE, tag, *args)
    }
    
    fun reportError(tag: String, vararg args: String) {
        Logger.error(MODULE, tag, *args)
    }
}
