/*
 * Holds two nullable node strings, checked under differing emptiness rules.
 */
package com.tmall.campus.ad.bean

import androidx.annotation.Keep

@Keep
data class AdNodeInfo(
    val node: String?,
    val programNode: String?
) {

    fun isInValid(): Boolean {
        // One non-empty value is enough for validity.
        return (node.isNullOrEmpty() && programNode.isNullOrEmpty())
    }

    fun isProgramInValid(): Boolean {
        return programNode.isNullOrBlank()
    }
}
