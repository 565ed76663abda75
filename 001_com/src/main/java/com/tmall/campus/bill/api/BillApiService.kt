/*
 * Declares the accounting bill endpoints as an annotated interface. Each @API names a remote
 * method and its version, and each @Field gives the request parameter name for an argument.
 * BillRepository obtains the implementation from APICenter and executes the returned calls. Every
 * method returns a nullable APICall, so callers handle a missing call as well as a failed
 * response.
 */
package com.tmall.campus.bill.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.bill.bean.AccountCategory
import com.tmall.campus.bill.bean.BillItem
import com.tmall.campus.bill.bean.BillRenderResponse
import com.tmall.campus.bill.bean.HomeSummaryResponse
import com.tmall.campus.bill.bean.SimpleResult

/**
 * Every argument is sent as a named field. List data travels as strings: billBatchConfirm takes
 * the whole batch as one JSON text, and billEdit takes imgList as a String. billEdit leaves every
 * field nullable, while billDelete, homeSummary, budgetSet and autoBillConfigSet require their
 * values.
 */
interface BillApiService {
    
    /**
     * 获取支持的账单类别列表
     */
    @API(value = "mtop.tmall.campus.content.ai.accounting.bill.category.list", version = "1.0")
    fun getAccountCategory(): APICall<AccountCategory>?

    /**
     * AI解析并生成账单
     */
    @API(value = "mtop.tmall.campus.content.ai.accounting.bill.render", version = "1.0")
    fun billRender(
        @Field("inputType") inputType: String,
        @Field("content") content: String?,
        @Field("imageUrl") imageUrl: String?,
    ): APICall<BillRenderResponse>?

    /**
     * 编辑账单
     */
    @API(value = "mtop.tmall.campus.content.ai.accounting.bill.edit", version = "1.0")
    fun billEdit(
        @Field("id") id: Long?,
        @Field("title") title: String?,
        @Field("categoryCode") categoryCode: String?,
        @Field("categoryName") categoryName: String?,
        @Field("type") type: String?,
        @Field("amount") amount: Double?,
        @Field("remark") remark: String?,
        @Field("imgList") imgList: String?,
        @Field("billTime") billTime: Long?,
        @Field("source") source: String?,
    ): APICall<BillItem?>?

    /**
     * 批量确认账单
     */
    @API(value = "mtop.tmall.campus.content.ai.accounting.bill.batchconfirm", version = "1.0")
    fun billBatchConfirm(
        @Field("bills") bills: String
    ): APICall<BillRenderResponse>?

    /**
     * 删除账单
     */
    @API(value = "mtop.tmall.campus.content.ai.accounting.bill.delete", version = "1.0")
    fun billDelete(
        @Field("id") id: Long
    ): APICall<SimpleResult>?

    /**
     * 记账首页总览
     */
    @API(value = "mtop.tmall.campus.content.ai.accounting.home.summary", version = "1.0")
    fun homeSummary(
        @Field("month") month: String
    ): APICall<HomeSummaryResponse>?

    /**
     * 设置月度预算
     */
    @API(value = "mtop.tmall.campus.content.ai.accounting.budget.set", version = "1.0")
    fun budgetSet(
        @Field("budgetMonth") budgetMonth: String,
        @Field("budgetAmount") budgetAmount: Double
    ): APICall<SimpleResult>?

    /**
     * 设置自动记账开关
     */
    @API(value = "mtop.tmall.campus.content.ai.accounting.autobill.config.set", version = "1.0")
    fun autoBillConfigSet(
        @Field("autoEnabled") autoEnabled: Int
    ): APICall<SimpleResult>?
}
