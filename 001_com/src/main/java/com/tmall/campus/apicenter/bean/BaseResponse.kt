/*
 * Holds a call's code, message and data; success defaults to whether code equals ErrorCode.OK.
 */
package com.tmall.campus.apicenter.bean

data class BaseResponse<T>(
    val code: ErrorCode?,
    val message: String? = null,
    val data: T? = null,
    @get:JvmName("isSuccessfulProperty") val isSuccessful: Boolean = code == ErrorCode.OK
) {
    fun isSuccessful(): Boolean = isSuccessful
}
