/*
 * Holds a nullable state string and retry count; Keep preserves it from shrinking.
 */
package com.tmall.campus.members.orderstatus

import androidx.annotation.Keep

@Keep
data class RecheckStateInfo(val state: String?,
    val retry: Int?)
