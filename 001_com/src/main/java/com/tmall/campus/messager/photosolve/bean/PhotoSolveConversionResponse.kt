/*
 * Carries a list of conversions, a total count held as text, and the template URL, version and
 * name; every field may be null.
 */
package com.tmall.campus.messager.photosolve.bean

import androidx.annotation.Keep

@Keep
data class PhotoSolveConversionResponse(
    val data: ArrayList<PhotoSolveConversion>?,
    val totalNum: String?,
    val templateUrl: String?,
    val templateVersion: Long?,
    val templateName: String?
)
