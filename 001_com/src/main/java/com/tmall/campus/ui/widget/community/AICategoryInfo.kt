/*
 * Category record with all-nullable fields; @Keep stops code shrinking from removing or renaming
 * it.
 */
package com.tmall.campus.ui.widget.community

import androidx.annotation.Keep

@Keep
data class AICategoryInfo(
    val id: Long?,
    val name: String?,
    val bubbleTextList: List<String>?,
    val floatingText: String?,
    val icon: String?
)
