/*
 * Wraps the network service created from APICenter in suspend calls for device types, bound
 * devices, bind status, binding, bind reporting, unbinding, audio upload tokens and offline note
 * creation. Each method calls the service and converts the result with executeImpl or
 * executeImplUseFailServMessage. If the service returns null, or the conversion returns null, the
 * method builds a substitute OK response with okResponse. Bind status, bind, unbind and offline
 * note creation use executeImplUseFailServMessage; the other calls use executeImpl.
 */
package com.tmall.campus.ainote.api

import com.tmall.campus.ainote.bean.AINoteDevice
import com.tmall.campus.ainote.bean.AudioUploadToken
import com.tmall.campus.ainote.bean.DeviceBindStatus
import com.tmall.campus.ainote.bean.NoteDeviceListResponse
import com.tmall.campus.ainote.bean.OfflineNoteResult
import com.tmall.campus.ainote.bean.SimpleResponse
import com.tmall.campus.ainote.bean.SupportDeviceTypeList
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.executeImplUseFailServMessage

/**
 * 硬件设备与 OSS 音频上传相关 API。
 */
object AINoteDeviceRepository {
    @JvmField
    val deviceApiService = APICenter.get().create(AINoteDeviceApiService::class.java)

    /** 获取支持的设备类型列表。 */
    suspend fun getSupportDeviceTypes(): BaseResponse<SupportDeviceTypeList> {
        // A null from the service and a null from executeImpl both end as ErrorCode.OK with null
        // data, so callers must check data itself, not the code, to learn that nothing came back.
        val response = deviceApiService.getSupportDeviceTypes() ?: return okResponse(null)
        return response.executeImpl() ?: okResponse(null)
    }

    /** 获取已绑定的设备列表。 */
    suspend fun getBoundDeviceList(): BaseResponse<NoteDeviceListResponse> {
        val response = deviceApiService.getBoundDeviceList() ?: return okResponse(null)
        return response.executeImpl() ?: okResponse(null)
    }

    /** 查询设备绑定状态。deviceSn 必填。 */
    suspend fun getDeviceBindStatus(templateCode: String, deviceSn: String): BaseResponse<DeviceBindStatus> {
        val response = deviceApiService.getDeviceBindStatus(templateCode, deviceSn) ?: return okResponse(null)
        return response.executeImplUseFailServMessage() ?: okResponse(null)
    }

    /** 绑定设备。deviceSn 必填；deviceName 可选。 */
    suspend fun bindDevice(
        templateCode: String,
        deviceSn: String,
        deviceName: String?,
    ): BaseResponse<AINoteDevice> {
        val response = deviceApiService.bindDevice(templateCode, deviceSn, deviceName) ?: return okResponse(null)
        return response.executeImplUseFailServMessage() ?: okResponse(null)
    }

    /** 上报设备绑定关系。deviceSn 必填。 */
    suspend fun reportDeviceBind(
        templateCode: String,
        deviceSn: String,
        firmware: String?,
        storageUsed: Long?,
    ): BaseResponse<SimpleResponse> {
        // Here the substitute carries SimpleResponse(true), so a null service result or a null
        // conversion reads as a successful report to the caller.
        val response = deviceApiService.reportDeviceBind(templateCode, deviceSn, firmware, storageUsed)
            ?: return okResponse(SimpleResponse(true))
        return response.executeImpl() ?: okResponse(SimpleResponse(true))
    }

    /** 解绑设备。deviceSn 必填。 */
    suspend fun unbindDevice(templateCode: String, deviceSn: String): BaseResponse<SimpleResponse> {
        // As with reportDeviceBind, both null paths produce SimpleResponse(true), so an unbind
        // with no response still looks successful.
        val response = deviceApiService.unbindDevice(templateCode, deviceSn) ?: return okResponse(SimpleResponse(true))
        return response.executeImplUseFailServMessage() ?: okResponse(SimpleResponse(true))
    }

    /** 申请音频文件上传 Token。 */
    suspend fun getAudioUploadToken(
        fileMd5:  String,
        fileSize: Long,
        format:   String,
    ): BaseResponse<AudioUploadToken> {
        val response = deviceApiService.getAudioUploadToken(fileMd5, fileSize, format) ?: return okResponse(null)
        return response.executeImpl() ?: okResponse(null)
    }

    /** 创建离线笔记。 */
    suspend fun createOfflineNote(
        ossKey:           String,
        fileMd5:          String,
        audioDurationMs:  Long,
        format:           String,
        templateCode:     String,
        deviceSn:         String,
        templateId:       Long?  = null,
        groupName:        String? = null,
        startedAt:        String? = null,
    ): BaseResponse<OfflineNoteResult> {
        // Named arguments keep the nine values aligned with the service signature; templateId,
        // groupName and startedAt pass through as null when the caller omits them.
        val response = deviceApiService.createOfflineNote(
            ossKey = ossKey,
            fileMd5 = fileMd5,
            audioDurationMs = audioDurationMs,
            format = format,
            templateCode = templateCode,
            deviceSn = deviceSn,
            templateId = templateId,
            groupName = groupName,
            startedAt = startedAt,
        ) ?: return okResponse(null)
        return response.executeImplUseFailServMessage() ?: okResponse(null)
    }

    /**
     * Builds the fallback that every method returns: ErrorCode.OK, null as the second argument,
     * and the given data, which may itself be null.
     */
    fun <T> okResponse(data: T?) = BaseResponse(ErrorCode.OK, null, data)
}
