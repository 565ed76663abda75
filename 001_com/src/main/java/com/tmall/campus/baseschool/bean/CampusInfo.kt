/*
 * Holds one campus record with school, region names, address, coordinates as strings and status
 * fields, and is Serializable.
 */
package com.tmall.campus.baseschool.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CampusInfo(
    val id: String,
    val schoolId: String?,
    val provinceName: String?,
    val cityName: String?,
    val districtName: String?,
    val detailedAddress: String?,
    val campusName: String?,
    val campusType: String?,
    val longitude: String?,
    val latitude: String?,
    val appEnv: String?,
    val status: String?,
    val feature: String?,
    var distance: Float?): Serializable {
}
