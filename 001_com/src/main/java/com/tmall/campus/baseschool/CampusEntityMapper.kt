/*
 * Converts remote campus records into database entities, returning null instead of an entity for
 * any record without an id.
 */
package com.tmall.campus.baseschool

import com.tmall.campus.baseschool.bean.CampusListInfo
import com.tmall.campus.baseschool.db.entity.CampusEntity
import com.tmall.campus.utils.BaseMapper

class CampusEntityMapper : BaseMapper<CampusEntity?, CampusListInfo.RemoteCampusInfo>() {

    override fun transform(data: CampusListInfo.RemoteCampusInfo, index: Int): CampusEntity? {
        // A null id maps to null, so the result type is nullable and callers have to filter those
        // results out.
        if (data.id == null) return null
        // Fields copy one to one from the remote record, and the final positional argument is
        // always null.
        return CampusEntity(
            id = data.id,
            schoolId = data.schoolId,
            provinceName = data.provinceName,
            cityName = data.cityName,
            districtName = data.districtName,
            provinceCode = data.provinceCode,
            cityCode = data.cityCode,
            districtCode = data.districtCode,
            detailedAddress = data.detailedAddress,
            campusName = data.campusName,
            campusType = data.campusType,
            longitude = data.longitude,
            latitude = data.latitude,
            appEnv = data.appEnv,
            status = data.status,
            null,
        )
    }
}
