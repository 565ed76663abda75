/*
 * Holds a single nullable flower count for a share message.
 */
package com.tmall.campus.route.share

import androidx.annotation.Keep

@Keep
data class FlowerMessage(

    val count: Int?
)
