/*
 * Declares the remote card endpoints for scratching a card and receiving its prize. Each @API
 * names the remote method and its version, and @Field sends the argument as that request field.
 */
package com.tmall.campus.ui.widget.dialog.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.ui.bean.PrizeInfo
import com.tmall.campus.ui.widget.dialog.bean.ReceiveCardStatus

interface CampusCardService {
    @API(
        "mtop.tmall.campus.guide.activity.energy.card.benefit.get",
        version = "1.0"
    )
    /**
     * The return type is nullable, so callers must handle a missing call.
     */
    fun scratchCard(@Field("cardRecordId") cardRecordId: String): APICall<PrizeInfo>?

    @API(
        "mtop.tmall.campus.guide.activity.energy.card.benefit.receive",
        version = "1.0"
    )
    fun receivePrize(@Field("recordId") recordId: String): APICall<ReceiveCardStatus>?
}
