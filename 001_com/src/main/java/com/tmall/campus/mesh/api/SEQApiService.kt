/*
 * Declares the two remote calls, each named by an @API string and version, with @Field parameters
 * carrying meshId, uniAddr and, for updates, the new seq.
 */
package com.tmall.campus.mesh.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

internal interface SEQApiService {
    @API("mtop.tmall.campus.guide.mesh.seq.get.usr", version = "1.0")
    fun getSeq(@Field("meshId") meshId: Long, @Field("uniAddr") uniAddr: String): APICall<SeqResponse>?

    @API("mtop.tmall.campus.guide.dorm.mesh.seq.update.usr", version = "1.0")
    fun updateSeq(@Field("meshId") meshId: Long, @Field("uniAddr") uniAddr: String, @Field("seq") seq: Long): APICall<Any>?
}
