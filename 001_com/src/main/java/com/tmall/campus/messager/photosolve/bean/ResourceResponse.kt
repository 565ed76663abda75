/*
 * Response carrying a resource identifier and its list of frames, all nullable.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class ResourceResponse(
    val resourceFrameList: List<ResourceFrame>?,
    val resourceId: String?
)
