/*
 * Keeps elements most-recent-first, capped at maxSize, and moves a re-added element to the front
 * instead of duplicating it.
 */
package com.tmall.campus.ui.expression.bean

import androidx.annotation.Keep
import java.io.Serializable
import java.util.LinkedList

@Keep
class RecentlyList<T>(
    val maxSize: Int,
    val list: LinkedList<T> = LinkedList()
) : Serializable {

    fun add(element: T) {
        if (list.contains(element)) {
            list.remove(element)
        }
        // A duplicate is removed first, so it never causes an eviction; with maxSize 3, adding d
        // to [c,b,a] gives [d,c,b].
        if (list.size >= maxSize) {
            list.removeLast()
        }
        list.addFirst(element)
    }

    fun remove(element: T) {
        list.remove(element)
    }

    fun size(): Int {
        return list.size
    }

    fun toList(): List<T> {
        return list.toList()
    }
}
