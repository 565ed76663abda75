/*
 * Converts O items to T; list conversion numbers items from 10000 upward, so the third gets 10002.
 */
package com.tmall.campus.utils

abstract class BaseMapper<T, O> {
    abstract fun transform(data: O, index: Int = 1): T

    fun transform(objList: List<O>): MutableList<T> {
        var index = 0

        return objList.map {
            transform(it, index++ + 10000)
        }.toMutableList()
    }
}
