/*
 * Declares the recording-device service's remote calls, covering device registration and state as
 * well as offline transcription, with @Field fixing each request field name. Every call that
 * targets one device names it by the same pair, templateCode and deviceSn, both non-null. The
 * offline calls share fields with each other: the upload-token request sends fileMd5, fileSize and
 * format. createOfflineNote repeats fileMd5 and format and adds an ossKey, the device pair and an
 * audioDurationMs in milliseconds. Its templateId, groupName and startedAt may be null, and
 * startedAt is typed as a String.
 */
package com.tmall.campus.ainote.api

import com.tmall.campus.ainote.bean.AINoteDevice
import com.tmall.campus.ainote.bean.AudioUploadToken
import com.tmall.campus.ainote.bean.DeviceBindStatus
import com.tmall.campus.ainote.bean.NoteDeviceListResponse
import com.tmall.campus.ainote.bean.OfflineNoteResult
import com.tmall.campus.ainote.bean.SimpleResponse
import com.tmall.campus.ainote.bean.SupportDeviceTypeList
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

/**
 * AI录音笔 — 设备管理 & 离线转写服务
 */
interface AINoteDeviceApiService {

    /**
     * Takes no arguments and returns a SupportDeviceTypeList. The device calls below differ mainly
     * in optional extras beyond the templateCode and deviceSn pair: bindDevice may add a nullable
     * deviceName, and reportDeviceBind may add a nullable firmware string and a nullable Long
     * storageUsed.
     */
    @API(value = "mtop.tmall.campus.content.note.device.template.list", version = "1.0")
    fun getSupportDeviceTypes(): APICall<SupportDeviceTypeList>?

    @API(value = "mtop.tmall.campus.content.note.device.bind", version = "1.0")
    fun bindDevice(
        @Field("templateCode") templateCode: String,
        @Field("deviceSn") deviceSn: String,
        @Field("deviceName") deviceName: String?
    ): APICall<AINoteDevice>?

    @API(value = "mtop.tmall.campus.content.note.device.report", version = "1.0")
    fun reportDeviceBind(
        @Field("templateCode") templateCode: String,
        @Field("deviceSn") deviceSn: String,
        @Field("firmware") firmware: String?,
        @Field("storageUsed") storageUsed: Long?,
    ): APICall<SimpleResponse>?

    @API(value = "mtop.tmall.campus.content.note.device.bindstatus", version = "1.0")
    fun getDeviceBindStatus(
        @Field("templateCode") templateCode: String,
        @Field("deviceSn") deviceSn: String
    ): APICall<DeviceBindStatus>?

    @API(value = "mtop.tmall.campus.content.note.device.list", version = "1.0")
    fun getBoundDeviceList(): APICall<NoteDeviceListResponse>?

    @API(value = "mtop.tmall.campus.content.note.device.unbind", version = "1.0")
    fun unbindDevice(
        @Field("templateCode") templateCode: String,
        @Field("deviceSn") deviceSn: String
    ): APICall<SimpleResponse>?

    // ===== 离线转写接口 =====

    @API(value = "mtop.tmall.campus.content.note.audio.uploadtoken", version = "1.0")
    fun getAudioUploadToken(
        @Field("fileMd5") fileMd5: String,
        @Field("fileSize") fileSize: Long,
        @Field("format") format: String
    ): APICall<AudioUploadToken>?

    @API(value = "mtop.tmall.campus.content.note.offline.create", version = "1.0")
    fun createOfflineNote(
        @Field("ossKey") ossKey: String,
        @Field("fileMd5") fileMd5: String,
        @Field("audioDurationMs") audioDurationMs: Long,
        @Field("format") format: String,
        @Field("templateCode") templateCode: String,
        @Field("deviceSn") deviceSn: String,
        @Field("templateId") templateId: Long?,
        @Field("groupName") groupName: String?,
        @Field("startedAt") startedAt: String?
    ): APICall<OfflineNoteResult>?
}
