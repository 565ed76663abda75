/*
 * Response for one page of orders; the counts and page number arrive as strings.
 */
package com.tmall.campus.messager.service.api

import androidx.annotation.Keep

@Keep
data class OrderListInfo(
    val code: String?,
    val `data`: Data?,
    val fail: String?,
    val pageNum: String?,
    val totalNum: String?
)
