/*
 * Offers suspend calls that read and update a sequence value for a mesh ID and unicast address,
 * through a service the API center creates once.
 */
package com.tmall.campus.mesh.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl

/**
 *Mesh相关远程数据接口的管理
 */
object MeshRepository {
    private val seqApiService: SEQApiService = APICenter.get().create(SEQApiService::class.java)

    /**
     * If the service returns no call, the result is null; otherwise executeImpl runs the request.
     */
    suspend fun getSeq(meshId: Long, uniAddr: String): BaseResponse<SeqResponse>? =
        seqApiService.getSeq(meshId, uniAddr)?.executeImpl()


    suspend fun updateSeq(meshId: Long, uniAddr: String, seq: Long): BaseResponse<Any>? =
        seqApiService.updateSeq(meshId, uniAddr, seq)?.executeImpl()
}
