/*
 * Holds an incentive video's type and source strings.
 */
package com.tmall.campus.ad.bean

import androidx.annotation.Keep

@Keep
data class AdIncentiveVideo(
    val type: String?,
    val source: String?
) {

    fun isValid(): Boolean {
        // Whitespace-only values still pass.
        return !type.isNullOrEmpty() && !source.isNullOrEmpty()
    }
}
