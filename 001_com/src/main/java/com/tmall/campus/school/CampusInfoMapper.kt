/*
 * Converts a stored campus entity into a campus info bean by copying its fields in order.
 */
package com.tmall.campus.school

import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.baseschool.db.entity.CampusEntity
import com.tmall.campus.utils.BaseMapper

class CampusInfoMapper : BaseMapper<CampusInfo, CampusEntity>() {
    override fun transform(data: CampusEntity, index: Int): CampusInfo {
        // The index argument is ignored, and the final constructor argument is always null.
        return CampusInfo(data.id, data.schoolId, data.provinceName, data.cityName, data.districtName,
            data.detailedAddress, data.campusName, data.campusType, data.longitude, data.latitude,
            data.appEnv, data.status, data.features, null)
    }
}
