/*
 * Pairs a task id with its list of custom prompt results, filled by fastjson from TaskId and
 * CustomPrompt; both may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class CustomPromptResponse(
    /**
     * 任务id
     */
    @JSONField(name = "TaskId")
    val taskId: String?,

    /**
     * 结果内容
     */
    @JSONField(name = "CustomPrompt")
    val customPrompt: List<CustomPromptItem>?
)
