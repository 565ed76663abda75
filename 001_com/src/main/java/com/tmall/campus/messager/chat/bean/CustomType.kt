/*
 * Lists the integer codes compared with a message's custom content type to tell which custom
 * message kind it is.
 */
package com.tmall.campus.messager.chat.bean

object CustomType {
    const val TYPE_CUSTOM_SERVER_TIP = 301
    const val TYPE_CUSTOM_FLOWER_TIP = 401
    const val TYPE_CUSTOM_SHARE_LINK = 402
    const val TYPE_CUSTOM_SHARE_CARD = 403
    const val TYPE_CUSTOM_SHARE_POST = 404
    const val TYPE_CUSTOM_ORDER_MSG = 302
    const val TYPE_CUSTOM_AI_THINKING = 1000
}
