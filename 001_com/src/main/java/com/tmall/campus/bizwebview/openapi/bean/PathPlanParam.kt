/*
 * Holds eight nullable string fields, all optional, kept under @Keep so shrinking leaves them
 * intact.
 */
package com.tmall.campus.bizwebview.openapi.bean

import androidx.annotation.Keep

@Keep
data class PathPlanParam(
    val dlat: String?,
    val dlon: String?,
    val dname: String?,
    val rideType: String?,
    val slat: String?,
    val slon: String?,
    val sname: String?,
    val t: String?
)
