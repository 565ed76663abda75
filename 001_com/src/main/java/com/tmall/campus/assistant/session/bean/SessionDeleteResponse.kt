/*
 * Nullable response for deleting one session, carrying only a success flag.
 */
package com.tmall.campus.assistant.session.bean

import androidx.annotation.Keep

@Keep
data class SessionDeleteResponse(
    val success: Boolean?
)
