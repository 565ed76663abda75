/*
 * Holds the nullable quick-pay activation flag returned by getQuickPayActivated.
 */
package com.tmall.campus.profile.api

import androidx.annotation.Keep

@Keep
data class QuickPayActiveInfo(
    val quickPayActivated:Boolean?
)
