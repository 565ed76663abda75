/*
 * Data holder for a task trigger outcome; @Keep keeps its fields from being renamed.
 */
package com.tmall.campus.ui.task

import androidx.annotation.Keep

@Keep
data class TaskTriggerResult(
    val triggerResult: String?,
    val sendAward: String?,
    val nextSendAwardGap: String?,
    val amount: String?,
)
