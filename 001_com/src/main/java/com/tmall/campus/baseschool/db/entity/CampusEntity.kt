/*
 * Room row for campus_area_info, holding a campus's school link, region names and codes, address,
 * coordinates and status.
 */
package com.tmall.campus.baseschool.db.entity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id property maps to column ID, the key the DAO queries match; coordinates are stored as
 * strings.
 */
@Keep
@Entity(tableName = "campus_area_info")
data class CampusEntity(
    @PrimaryKey @ColumnInfo(name = "ID") val id: String,
    val schoolId: String?,
    val provinceName: String?,
    val cityName: String?,
    val districtName: String?,
    val provinceCode: String?,
    val cityCode: String?,
    val districtCode: String?,
    val detailedAddress: String?,
    val campusName: String?,
    val campusType: String?,
    val longitude: String?,
    val latitude: String?,
    val appEnv: String?,
    val status: String?,
    val features: String?
)
