/*
 * Creates the school tools service once and returns executeImpl's result, or null when no call is
 * built.
 */
package com.tmall.campus.home.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl

object SchoolToolsRepository {
    private val schoolToolsApiService = APICenter.get().create(SchoolToolsApiService::class.java)

    suspend fun getSchoolToolsResourceCode(pageId: String) =
        schoolToolsApiService.getSchoolToolsData(pageId)?.executeImpl()
}
