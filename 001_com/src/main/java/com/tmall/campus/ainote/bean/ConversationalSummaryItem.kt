/*
 * Holds one speaker's summary from a conversation, filled by fastjson from the keys SpeakerId,
 * SpeakerName and Summary; any field may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class ConversationalSummaryItem (
    /**
     * 发言人id
     */
    @JSONField(name = "SpeakerId")
    val speakerId: String?,
    /**
     * 发言人名称
     */
    @JSONField(name = "SpeakerName")
    val speakerName: String?,
    /**
     * 发言总结
     */
    @JSONField(name = "Summary")
    val summary: String?,
)
