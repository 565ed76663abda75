/*
 * Pairs one topic with its list of ActStageInfo; both may be null.
 */
package com.tmall.campus.community.post.bean

import androidx.annotation.Keep

@Keep
data class SpTopicDetail(
    val topic: SpTopicInfo?,
    val actStageList: List<ActStageInfo>?
)
