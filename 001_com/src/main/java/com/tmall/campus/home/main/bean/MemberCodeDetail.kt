/*
 * Wraps a nullable list of OperationInfo entries, nested under MemberCodeInfo.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
data class MemberCodeDetail(
    val data: List<OperationInfo>?
)
