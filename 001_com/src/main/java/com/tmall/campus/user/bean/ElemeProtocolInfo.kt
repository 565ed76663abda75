/*
 * Holds two string lists, protocols and link; @Keep preserves the class through shrinking.
 */
package com.tmall.campus.user.bean

import androidx.annotation.Keep

@Keep
data class ElemeProtocolInfo(
    val protocols: List<String>,
    val link:List<String>
)
