/*
 * Closed set of history rows: a titled header or an item.
 */
package com.tmall.campus.assistant.session.history.bean

sealed class HistoryListItem {
    data class Header(val title: String) : HistoryListItem()
    data class Item(val historyItem: HistoryItem) : HistoryListItem()
}
