/*
 * Reply type of PrintApiService.request, holding code, msg and nested PrintData.
 */
package com.tmall.campus.receiveshare.api

import androidx.annotation.Keep

@Keep
data class PrintDataWrapper (
    val code: String?,
    val msg: String?,
    val data: PrintData?
)
