/*
 * Holds a named place's coordinates, distance text and optional address.
 */
package com.tmall.campus.route.bean

import androidx.annotation.Keep

@Keep
data class LocationInfo(
    val featureName:String,
    val latitude:Double,
    val longitude:Double,
    val distance:String,
    val address:String?
)
