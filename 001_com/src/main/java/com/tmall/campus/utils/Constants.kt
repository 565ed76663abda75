/*
 * Shared string keys for response fields and key-value pairs, plus an empty string.
 */
package com.tmall.campus.utils

object Constants {
    const val EMPTY = ""
    const val CODE = "code"
    const val MESSAGE = "message"

    const val MSG = "msg"

    const val DATA = "data"
    const val CROPPED_IMAGE = "cropped_image"

    const val KEY = "key"
    const val VALUE = "value"
}
