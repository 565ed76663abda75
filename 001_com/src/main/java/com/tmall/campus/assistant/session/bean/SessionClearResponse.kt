/*
 * Nullable response for clearing sessions: a success flag and a deleted count.
 */
package com.tmall.campus.assistant.session.bean

import androidx.annotation.Keep

@Keep
data class SessionClearResponse(
    val success: Boolean?,
    val deletedCount: Int?
)
