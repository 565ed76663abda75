/*
 * Tracks a one-based page counter for paged loading alongside a cursor string.
 */
package com.tmall.campus.profile.bean

class PageInfo {

    var page: Int = 1

    // The first page never sends a cursor
    var curPageCursor: String? = null
        get() {
            return if (page == 1) {
                null
            } else {
                field
            }
        }

    fun nextPage() {
        page += 1
    }

    fun reset() {
        // Leaves the stored cursor as is; only the getter masks it.
        page = 1
    }

    fun isFirstPage(): Boolean = page == 1

}
