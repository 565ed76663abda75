/*
 * A recursive mind map tree filled from Title and Topic, where topic holds the child nodes and a
 * null or empty topic marks a leaf.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class MindMapNode(
    /**
     * 标题
     */
    @JSONField(name = "Title")
    val title: String?,
    /**
     * 列表
     */
    @JSONField(name = "Topic")
    val topic: List<MindMapNode>?,
)
