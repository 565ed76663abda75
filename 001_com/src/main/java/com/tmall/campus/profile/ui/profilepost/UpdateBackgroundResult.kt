/*
 * Data holder for a nullable background image string, kept intact by Keep.
 */
package com.tmall.campus.profile.ui.profilepost

import androidx.annotation.Keep

@Keep
data class UpdateBackgroundResult(
    val backgroundImage: String?,
)
