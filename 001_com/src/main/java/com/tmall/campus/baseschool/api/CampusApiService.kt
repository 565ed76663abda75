/*
 * Declares two remote calls through the apicenter annotations: one fetches a campus list given a
 * last-fetch value, and the other reports a campus change by type.
 */
package com.tmall.campus.baseschool.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.baseschool.bean.CampusListInfo
import com.tmall.campus.baseschool.bean.CampusUpdateResponse

interface CampusApiService {

    @API(value = "mtop.tmall.campus.retail.campusareainfo.incr.get",version = "1.0")
    fun getRemoteDifCampus(@Field("lastFetch") lastFetch: Long?): APICall<CampusListInfo>?

    @API(value = "mtop.tmall.campus.guide.last.select.area.update", version = "1.0")
    fun updateCampusChange(@Field("type") type: String): APICall<CampusUpdateResponse>?

}
