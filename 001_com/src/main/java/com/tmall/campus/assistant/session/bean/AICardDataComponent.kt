/*
 * Pairs a card's item type with its item data, both as strings.
 */
package com.tmall.campus.assistant.session.bean

import androidx.annotation.Keep

@Keep
data class AICardDataComponent(
    val itemType: String?,
    val itemData: String?,
)
