/*
 * Linear layout manager that reports vertical scrolling as impossible, so the list never scrolls
 * vertically itself.
 */
package com.tmall.campus.community.vote

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

internal class NoScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
