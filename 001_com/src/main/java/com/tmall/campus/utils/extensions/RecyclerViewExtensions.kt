/*
 * Scrolls a RecyclerView to its last item in a posted task, reading the adapter's count when that
 * task runs.
 */
package com.tmall.campus.utils.extensions

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.scrollToBottom() {
    post {
        val size = (adapter?.itemCount ?: 0) - 1
        // size is the last index; with one item it is 0, so a single-item list is not scrolled.
        if (size > 0) {
            scrollToPosition(size)
        }
    }
}

fun RecyclerView.smoothScrollToBottom() {
    post {
        val size = (adapter?.itemCount ?: 0) - 1
        if (size > 0) {
            smoothScrollToPosition(size)
        }
    }
}
