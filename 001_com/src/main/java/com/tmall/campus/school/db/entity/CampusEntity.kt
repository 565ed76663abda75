package com.tmall.campus.school.db.entity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 功能：校区信息实体
 */
@Keep
@Entity(tableName = "campus_area_info")
data class CampusEntity(
    @PrimaryKey @ColumnInfo(name = "ID") val id:String,
    /**学校id*/
    val schoolId: String?,
    /**省名称 */
    val provinceName:String?,
    /**市名称*/
    val cityName:String?,
    /**区名称*/
    val districtName:String?,
    /**省编码*/
    val provinceCode:String?,
    /**市编码 */
    val cityCode:String?,
    /**区编码 */
    val districtCode:String?,
    /**详细地址 */
    val detailedAddress:String?,
    /**学校名称 */
    val campusName:String?,
    /**校区类型 */
    val campusType:String?,
    /**经度 */
    val longitude:String?,
    /**纬度 */
    val latitude:String?,
    val appEnv:String?,
    val status:String?,
    val features: String?,
)
