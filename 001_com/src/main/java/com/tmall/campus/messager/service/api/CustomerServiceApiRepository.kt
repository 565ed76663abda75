/*
 * Wraps the customer service API in suspend calls: one fetches contact info for a shop, the other
 * builds a JSON request with a time cutoff and fetches a page of orders.
 */
package com.tmall.campus.messager.service.api

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.messager.chat.bean.OrderListRequestInfo
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object CustomerServiceApiRepository {
    /**
     * Created once, when the object is first used, and shared by both calls.
     */
    private val customerServiceApiService: CustomerServiceApiService =
        APICenter.get().create(CustomerServiceApiService::class.java)
    suspend fun getCustomerServiceInfo(outShopId: Long?): BaseResponse<CustomerServiceInfo>? =
        customerServiceApiService.getCustomerServiceInfo(outShopId)?.executeImpl()

    suspend fun getOrderList(pageNum: Int,bizId:String?): BaseResponse<OrderListInfo>? {
        // The cutoff is the device's current local time minus three days, formatted down to
        // seconds as text.
        val time = LocalDateTime.now().minusDays(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        // The whole request object is serialized with fastjson and sent as a single string field.
        val requestJson = JSON.toJSONString(OrderListRequestInfo(pageNum,time,bizId))
        return customerServiceApiService.getOrderList(requestJson)?.executeImplUseFailServMessage()
    }

}
