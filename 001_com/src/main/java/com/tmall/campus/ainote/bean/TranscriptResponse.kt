/*
 * Pairs a task id with its transcription, parsed from capitalized JSON keys; either may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class TranscriptResponse(
    @JSONField(name = "TaskId") val taskId: String?,
    @JSONField(name = "Transcription") val transcription: Transcription?
)
