package com.tmall.campus.school

import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.baseschool.db.entity.CampusEntity

@JvmField
val campusInfoMapper = CampusInfoMapper()

/**
 * campus entity -> campus info
 */
fun CampusEntity.toCampusInfo(): CampusInfo {
    // A single entity has no list position, so -1 is passed as the index; the mapper ignores it.
    return campusInfoMapper.transform(this, -1)
}

/**
 * campus entity List -> campus info List
 */
fun List<CampusEntity>.toCampusInfoList(): List<CampusInfo> {
    return campusInfoMapper.transform(this)
}
