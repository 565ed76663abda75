/*
 * Bundles paging, time-range and filter fields for an order list request, with defaults for most
 * fields.
 */
package com.tmall.campus.messager.chat.bean

import androidx.annotation.Keep

@Keep
data class OrderListRequestInfo(
    val pageNum: Int?,
    val startTime: String?,
    val campusAreaCode: String? = null,
    val pageSize: Int? = 10,
    val businessType: String? = "WASH_AND_CARE",
    val endTime: String? = null,
    val isQueryToPayOrderList: Boolean? = false,
    val isv: String? = "CAMPUS"
)
