/*
 * Describes an ad category that holds optional operate and program node data and a type string.
 */
package com.tmall.campus.ad.bean

import androidx.annotation.Keep

/**
 * 广告类别
 */
@Keep
data class AdCategory(
    // 运行数据
    val operateData: AdNodeData?,
    // 编程数据
    val programData: AdNodeData?,
    // 类别
    val type: String?
) {
    @Keep
    data class AdNodeData(
        // 对应的节点id
        val nodeId: String?,
        // 对应配置的顺序
        val index: Int?
    )
}
