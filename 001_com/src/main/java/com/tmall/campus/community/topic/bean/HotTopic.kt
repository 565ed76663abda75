/*
 * Holds one topic's data as nullable values, mostly strings, and can be passed between Android
 * components as a Parcelable generated by the parcelize plugin.
 */
package com.tmall.campus.community.topic.bean

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/**
 * Only actRuleImgHeight and actRuleImgWidth are Int; numeric-looking fields such as pv or
 * cornerWidth stay strings, so consumers like LocalHotTopicMapper must parse them and cope with
 * null.
 */
@Keep
@Parcelize
data class HotTopic(
    val topicId: String?,
    val topicName: String?,
    val cornerPic: String?,
    val cornerHeight: String?,
    val cornerWidth: String?,
    val backgroundPic: String?,
    val priority: String?,
    val description: String?,
    val descriptionColorHex: String?,
    val pv: String?,
    val uv: String?,
    val createTime: String?,
    val official: String?,
    val status: String?,
    val backgroundPicJumpUrl: String?,
    val buttonIcon: String?,
    val buttonJumpUrl: String?,
    val actType: String?,
    val pageBgColor: String?,
    val actRuleImg: String?,
    val actRuleImgHeight: Int?,
    val actRuleImgWidth: Int?,
    val actRulePageLink: String?
) : Parcelable {
    /** A row with only an id and a name, e.g. the "create topic" row of the topic search. */
    constructor(topicId: String?, topicName: String?) : this(topicId, topicName, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)

}
