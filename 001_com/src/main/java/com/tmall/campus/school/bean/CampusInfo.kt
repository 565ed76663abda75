/*
 * Describes one campus with a required id and optional address, coordinate and status strings, and
 * implements Serializable.
 */
package com.tmall.campus.school.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * distance is the only var, so it can be set after construction while every other field stays
 * fixed.
 */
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
    var distance: Float?,
) : Serializable
