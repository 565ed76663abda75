/*
 * Row model for one history session, keeping the source AISessionInfo; type separates headers from
 * items and defaults to item.
 */
package com.tmall.campus.assistant.session.history.bean

import com.tmall.campus.assistant.session.apiservice.AISessionInfo

data class HistoryItem(
    val id: String,
    val title: String,
    val time: String,
    val timestamp: Long,
    val origin: AISessionInfo,
    val type: Int = TYPE_ITEM
) {
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }
}
