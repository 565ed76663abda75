/*
 * Response body whose nullable result flag the channel updater treats as success only when it is
 * true.
 */
package com.tmall.campus.user.channel

import androidx.annotation.Keep

@Keep
data class UpdateChannelResult(
    val result: Boolean?
)
