/*
 * Wraps one optional operation text, which may be null.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class OperationInfo(
    val operationText: String?
)
