/*
 * Carries the result of ending a task: a success flag and status, both nullable.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class TaskEndResponse(
    val success: Boolean?,
    val status: String?,
)
