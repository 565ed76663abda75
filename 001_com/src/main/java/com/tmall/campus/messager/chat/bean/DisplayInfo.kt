/*
 * Base for display items, pairing an AIMMessage with an optional time string.
 */
package com.tmall.campus.messager.chat.bean

import com.alibaba.dingpaas.aim.AIMMessage

open class DisplayInfo(
    open var origin: AIMMessage,
    open var timeStr: String?,
)
