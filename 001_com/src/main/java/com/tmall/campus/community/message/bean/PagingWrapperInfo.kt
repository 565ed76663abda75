/*
 * Wraps a list of items of any type with an integer count.
 */
package com.tmall.campus.community.message.bean

import androidx.annotation.Keep

@Keep
data class PagingWrapperInfo<T>(
    val count: Int,
    val list: List<T>
)
