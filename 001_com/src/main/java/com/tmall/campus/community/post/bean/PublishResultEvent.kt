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
) {
    /** Form used by the publish helpers: type, process and the published post. */
    constructor(type: PublishType, process: PublishProcess, publishedItem: PostInfo? = null, errorTip: String? = null, vararg unused: Unit) :
        this(publishType = type, publishProcess = process, postInfo = publishedItem, errorTip = errorTip)
}
