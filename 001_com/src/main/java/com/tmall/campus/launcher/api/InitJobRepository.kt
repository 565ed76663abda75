/*
 * Wraps InitJobApiService, which is created from APICenter once when the object is first used, and
 * runs its calls. The manifest request blocks the calling thread and can throw ResponseException,
 * while the config and GXZ requests suspend. If the service returns a null APICall, the result is
 * null and no request is made.
 */
package com.tmall.campus.launcher.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.APIResponse
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.ui.expression.bean.ManifestData
import com.tmall.campus.utils.bean.ConfigInfo
import com.tmall.campus.utils.bean.GXZConfigInfo

object InitJobRepository {
    private val apiService = APICenter.get().create(InitJobApiService::class.java)

    /**
     * 同步获取Manifest
     */
    @Throws(ResponseException::class)
    fun getManifest(): APIResponse<ManifestData>? = apiService.getManifest()?.execute()


    /**
     * 协程获取
     */
    suspend fun getConfig(): BaseResponse<ConfigInfo>? = apiService.getConfig()?.executeImpl()
    suspend fun getGxzData(resourceId: String, resourceFrameId: String): BaseResponse<GXZConfigInfo>? =
        apiService.getGxzData(resourceId, resourceFrameId)?.executeImpl()
}
