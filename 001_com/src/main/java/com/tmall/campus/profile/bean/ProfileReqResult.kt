/*
 * Holds a nullable Boolean result, so null stays distinct from false.
 */
package com.tmall.campus.profile.bean

import androidx.annotation.Keep

@Keep
data class ProfileReqResult(
    val result: Boolean?
)
