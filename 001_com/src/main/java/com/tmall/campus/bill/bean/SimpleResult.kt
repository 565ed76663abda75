package com.tmall.campus.bill.bean

import androidx.annotation.Keep

/** 通用结果 */
@Keep
data class SimpleResult(
    val result: String? = null
)
