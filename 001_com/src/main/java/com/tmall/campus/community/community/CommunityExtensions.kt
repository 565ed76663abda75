/*
 * Thin extension wrappers that let a FindPartnerResourceCode expose its categories, locations and
 * posts by handing each lookup to CommunityUtils.
 */
package com.tmall.campus.community.community

import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.bean.PostInfo

fun FindPartnerResourceCode.getCategoryList(): List<FindPartnerResourceCode.CategoryInfo> {
    return CommunityUtils.getCategoryList(this)
}

fun FindPartnerResourceCode.getLocationList(): List<FindPartnerResourceCode.LocationInfo> {
    return CommunityUtils.getLocationList(this)
}

fun FindPartnerResourceCode.getLocationNameList(): List<String> {
    // A location whose name is null becomes an empty string, so there is one entry per location,
    // in the same order.
    return CommunityUtils.getLocationList(this).map {
        it.locationName.orEmpty()
    }
}

@Suppress("unused")
fun FindPartnerResourceCode.getPostList(): List<PostInfo> {
    return CommunityUtils.getPostList(this)
}
