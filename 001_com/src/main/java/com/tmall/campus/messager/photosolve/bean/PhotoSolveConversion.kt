/*
 * Holds one conversation entry, with every value kept as a nullable String.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class PhotoSolveConversion(
    val conversationId: String?,
    val dateFormat: String?,
    val height: String?,
    val image: String?,
    val time: String?,
    val title: String?,
    val width: String?
) {
    /**
     * fastjson maps the isEmpty key here; as a body property, data-class equals and copy ignore
     * it.
     */
    @JSONField(name = "isEmpty")
    public var isEmpty: Boolean? = null
}
