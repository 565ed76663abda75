/*
 * Pairs a task id with its summary, parsed from capitalized JSON keys; either may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class SummarizationResponse(
    @JSONField(name = "TaskId") val taskId: String?,
    @JSONField(name = "Summarization") val summarization: Summarization?
)
