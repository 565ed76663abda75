/*
 * Maps nested JSON: a resource code holds a list of entries, each entry holds a list of quick
 * links, and every field may be null.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class QuickLinkResourceCode(
    @JSONField(name = "quick-link-resource") val quickLinkCode: QuickLinkCode?,
    val moduleName: String?
) {
    @Keep
    data class QuickLinkCode(
        val data: List<QuickLinkList>?,
        val resName: String?
    )

    @Keep
    data class QuickLinkList(
        @JSONField(name = "quickLinkRecall") val quickInfoList: List<QuickLinkInfo>?
    )

    /**
     * index is the only mutable field here, so it can be set after parsing.
     */
    @Keep
    data class QuickLinkInfo(
        val icon: String?,
        val priority: String?,
        val title: String?,
        val jumpUrl: String?,
        var index: Int?
    )
}
