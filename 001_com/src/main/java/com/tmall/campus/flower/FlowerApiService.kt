/*
 * Declares two remote calls, each returning a nullable APICall: one reads the user's FlowerInfo,
 * the other gives an amount to the object named by bizType and bizId. The vote parameter is sent
 * as the amount field and may be null.
 */
package com.tmall.campus.flower

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.ui.bean.SendFlowerStatus
import com.tmall.campus.user.biz.FlowerInfo

interface FlowerApiService {
    @API("mtop.tmall.campus.member.point.get", version = "1.0")
    fun getFlowers(): APICall<FlowerInfo>?

    @API("mtop.tmall.campus.content.point.give", version = "1.0")
    fun sendFlowers(
        @Field("bizType") bizType: String,
        @Field("bizId") bizId: String,
        @Field("idempotentId") idempotentId: String,
        @Field("amount") vote: Int?
    ): APICall<SendFlowerStatus>?

}
