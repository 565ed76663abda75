/*
 * Event carrying one non-null post id, kept from shrinking by @Keep.
 */
package com.tmall.campus.community.community.bean

import androidx.annotation.Keep

@Keep
data class TopPostRetractEvent(
    val postId: String
)
