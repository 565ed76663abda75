/*
 * Declares the two remote calls; a default argument fills each one's fixed type field, so callers
 * pass only the shop id or the request JSON.
 */
package com.tmall.campus.messager.service.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface CustomerServiceApiService {
    /**
     * The return type is nullable, and the repository checks it with a safe call before executing.
     */
    @API("mtop.tmall.campus.content.applet.customer.service.info", version = "1.0")
    fun getCustomerServiceInfo(
        @Field("outShopId") outShopId: Long?,
        @Field("bizType") bizType: String = "TMXY_CONTENT_KF"
    ): APICall<CustomerServiceInfo>?


    @API("mtop.tmall.campus.share.applet.general.user.order.list", version = "1.0")
    fun getOrderList(
        @Field("requestJson") requestJson: String,
        @Field("requestType") requestType: String = "USER_ORDER_LIST"
    ): APICall<OrderListInfo>?

}
