/*
 * Exposes suspend calls that save a message, fetch a conversation detail, page through history and
 * convert a resource. The service proxy is created once from APICenter on the object's first use.
 * Each reply is unwrapped with executeImplUseFailServMessage, except resource conversion, which
 * uses executeImpl. A null call from the service yields null.
 */
package com.tmall.campus.messager.photosolve.bean

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.executeImplUseFailServMessage

object PhotoSolveRepository {
    val photoSolveApiService: PhotoSolveApiService = APICenter.get().create(PhotoSolveApiService::class.java)

    // 保存卡片
    suspend fun save(photoSolveMessage: PhotoSolveMessage) : BaseResponse<ConversationIdInfo>? {
        // Sends only the message's constructor fields; status, localImagePath, targetQuestion and
        // saved are never sent.
        return with(photoSolveMessage) {
            photoSolveApiService.save(
                role = role,
                conversationId = conversationId,
                content = content,
                image = image,
                width = width,
                height = height,
                conversationKey = conversationKey,
            )?.executeImplUseFailServMessage()
        }
    }

    // 详情接口
    suspend fun getDetail(conversationId: Long) = photoSolveApiService.getDetail(conversationId)?.executeImplUseFailServMessage()

    // 历史记录
    suspend fun getList(pageIndex: Int, pageSize: Int = 10) = photoSolveApiService.getList(pageIndex, pageSize)?.executeImplUseFailServMessage()

    // 资源转换
    suspend fun getReSample(resourceId: String, resourceFrameId: String) = photoSolveApiService.getReSample(resourceId, resourceFrameId)?.executeImpl()
}
