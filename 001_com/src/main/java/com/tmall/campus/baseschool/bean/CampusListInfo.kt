/*
 * Models a response holding a nullable list of remote campus records and a total count kept as a
 * String.
 */
package com.tmall.campus.baseschool.bean

import androidx.annotation.Keep

@Keep
data class CampusListInfo(
    val list: List<RemoteCampusInfo>?,
    val fullDataTotalNum: String?) {
    /**
     * Unlike CampusInfo, every field here, including id, is nullable, and each record adds region
     * codes, population, remark and school name, so callers must null-check before converting.
     */
    @Keep
    data class RemoteCampusInfo(
        val id: String?,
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
        val population: String?,
        val remark: String?,
        val schoolName: String?
    )
}
