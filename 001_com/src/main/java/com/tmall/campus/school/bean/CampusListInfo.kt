/*
 * Holds a nullable list of campus records with a total count stored as a string, and every field
 * in them, including each entry's id, may be null.
 */
package com.tmall.campus.school.bean

import androidx.annotation.Keep

@Keep
data class CampusListInfo(
    val list: List<RemoteCampusInfo>?,
    val fullDataTotalNum: String?
) {
    /**
     * Unlike CampusInfo, id is nullable here, region codes, population, remark and schoolName are
     * added, and feature and distance are absent.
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
        val schoolName: String?,
    )
}
