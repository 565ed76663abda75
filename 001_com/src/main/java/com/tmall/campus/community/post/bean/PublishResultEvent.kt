package com.tmall.campus.community.post.bean

import androidx.annotation.Keep
import com.tmall.campus.community.post.PublishType
import com.tmall.campus.ui.bean.PostInfo

/**
 * postInfo and errorTip default to null, so a start event needs only a type and a process.
 */
@Keep
data class PublishResultEvent(
    val publishType: PublishType,
    val publishProcess: PublishProcess,
    val postInfo: PostInfo? = null,
    val errorTip: String?=null //错误提示信息
)
