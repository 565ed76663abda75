/*
 * Reply of setRecommendationStatus; its result flag may be null.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class RecommendStatus(
    val result: Boolean?,
)
