/*
 * Describes one topic with picture, color and jump-link strings, sizes and numeric counters; every
 * field is nullable.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class SpTopicInfo(
    val topicId: Long?,
    val topicName: String?,
    val cornerPic: String?,
    val cornerHeight: Int?,
    val cornerWidth: Int?,
    val backgroundPic: String?,
    val backgroundPicJumpUrl: String?,
    val priority: Int?,
    val description: String?,
    val pv: Int?,
    val uv: Int?,
    val createTime: Long?,
    val official: Boolean?,
    val status: String?,
    val buttonIcon: String?,
    val buttonJumpUrl: String?,
    val descriptionColorHex: String?,
    val actType: String?,
    val pageBgColor: String?,
    val actRuleImg: String?,
)
