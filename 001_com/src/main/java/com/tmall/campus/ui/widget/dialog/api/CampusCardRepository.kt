/*
 * Runs the two card requests as suspend calls through one shared service proxy. Each call passes
 * its APICall to executeImplUseFailServMessage, and returns null when the service gives back no
 * call.
 */
package com.tmall.campus.ui.widget.dialog.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.ui.bean.PrizeInfo
import com.tmall.campus.ui.widget.dialog.bean.ReceiveCardStatus

object CampusCardRepository {

    /**
     * Created once, on first access to the object, and used by both methods.
     */
    private val campusCardService = APICenter.get().create(CampusCardService::class.java)

    suspend fun scratchCard(cardRecordId: String): BaseResponse<PrizeInfo>? =
        campusCardService.scratchCard(cardRecordId)?.executeImplUseFailServMessage()

    suspend fun receivePrize(recordId: String): BaseResponse<ReceiveCardStatus>? =
        campusCardService.receivePrize(recordId)?.executeImplUseFailServMessage()
}
