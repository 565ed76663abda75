/*
 * Keep-annotated holder that pairs a resourceId with frames, each carrying a fastjson planData
 * object and an id.
 */
package com.tmall.campus.utils.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.JSONObject

@Keep
data class GXZConfigInfo(
    val resourceFrameList: List<ResourceFrame>,
    val resourceId: String?
) {
    @Keep
    data class ResourceFrame(
        val planData: JSONObject?,
        val resourceFrameId: String?
    )
}
