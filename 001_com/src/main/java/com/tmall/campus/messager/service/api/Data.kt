/*
 * Wraps the order entries inside an order list response; both may be null.
 */
package com.tmall.campus.messager.service.api

import androidx.annotation.Keep

@Keep
data class Data(
    val orderListResponses: List<OrderResponses>?
)
