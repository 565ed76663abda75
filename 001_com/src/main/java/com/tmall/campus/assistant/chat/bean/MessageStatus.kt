package com.tmall.campus.assistant.chat.bean

/**
 * Progress of an assistant reply, ending in DONE or FAIL.
 */
enum class MessageStatus {
    /**思考中*/
    THINKING,
    /**输出中*/
    OUTPUTTING,
    /**已完成*/
    DONE,
    /**异常*/
    FAIL
}
