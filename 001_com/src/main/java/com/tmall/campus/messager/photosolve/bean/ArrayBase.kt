/*
 * Holds one nullable category name read from a JSON response.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class ArrayBase(
    val custCategoryName: String?
)
