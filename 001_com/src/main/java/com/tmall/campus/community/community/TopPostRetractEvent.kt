package com.tmall.campus.community.community

import androidx.annotation.Keep

/**
 * 置顶贴撤销事件
 */
@Keep
data class TopPostRetractEvent(
    val postId: String
)
