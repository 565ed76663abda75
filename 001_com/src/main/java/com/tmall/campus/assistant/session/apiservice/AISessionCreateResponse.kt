/*
 * Holds the id, title and creation time of a newly created session.
 */
package com.tmall.campus.assistant.session.apiservice

import androidx.annotation.Keep

@Keep
data class AISessionCreateResponse(
    val sessionId: String?,
    val title: String?,
    val createTime: String?,
)
