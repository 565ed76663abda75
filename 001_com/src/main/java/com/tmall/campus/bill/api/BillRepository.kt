/*
 * Wraps BillApiService in suspend functions that run each call and return its BaseResponse. The
 * call is null when the service supplies no APICall. The category list and home summary run
 * through executeImpl, and every other call runs through executeImplUseFailServMessage. The
 * repository also keeps local data in UserKVPreferences: a JSON copy of each month's home summary
 * and a comma-joined category order for each type. getHomeSummary writes that cache after a
 * successful fetch, so getHomeSummaryCache can return the last data seen for a month.
 */
package com.tmall.campus.bill.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.bill.bean.AccountCategory
import com.tmall.campus.bill.bean.BillItem
import com.tmall.campus.bill.bean.BillRenderResponse
import com.tmall.campus.bill.bean.HomeSummaryResponse
import com.tmall.campus.bill.bean.SimpleResult
import com.tmall.campus.user.UserKVPreferences

object BillRepository {

    /**
     * Created once, when the object is first used.
     */
    val apiService: BillApiService = APICenter.get()
        .create(BillApiService::class.java)

    /**
     * 获取支持的账单类别列表
     */
    suspend fun getAccountCategory(): BaseResponse<AccountCategory>? {
        return apiService.getAccountCategory()?.executeImpl()
    }

    /**
     * AI解析并生成账单
     */
    suspend fun renderBill(inputType: String, content: String?, imageUrl: String?): BaseResponse<BillRenderResponse>? {
        return apiService.billRender(inputType, content, imageUrl)?.executeImplUseFailServMessage()
    }

    /**
     * 编辑账单
     */
    suspend fun editBill(
        id: Long?,
        title: String?,
        categoryCode: String?,
        categoryName: String?,
        type: String?,
        amount: Double?,
        remark: String?,
        imgList: String?,
        billTime: Long?,
        source: String?
    ): BaseResponse<BillItem?>? {
        // Named arguments keep the ten fields matched to the interface parameters. Null values are
        // passed through unchanged.
        return apiService.billEdit(
            id = id,
            title = title,
            categoryCode = categoryCode,
            categoryName = categoryName,
            type = type,
            amount = amount,
            remark = remark,
            imgList = imgList,
            billTime = billTime,
            source = source
        )?.executeImplUseFailServMessage()
    }

    /**
     * Parses local times at minute precision, such as "yyyy-MM-dd HH:mm", in the device's default
     * locale and time zone.
     */
    val dateTimeFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())

    fun parseBillTimeToMillis(billTime: String?): Long? {
        // Null or empty input gives null without attempting a parse.
        if (billTime.isNullOrEmpty()) return null
        return try {
            // Date.time gives epoch milliseconds for the parsed local time.
            dateTimeFormat.parse(billTime)?.time
        } catch (e: Exception) {
            // Text that does not match the pattern gives null rather than an error.
            null
        }
    }

    /**
     * 批量确认账单
     */
    suspend fun batchConfirmBills(items: List<BillItem>): BaseResponse<BillRenderResponse>? {
        // The JSON is built field by field, so only these keys are sent and billTime goes out as
        // milliseconds rather than the item's text.
        val billsJson = com.alibaba.fastjson.JSONArray()
        items.forEach { item ->
            val billJson = com.alibaba.fastjson.JSONObject()
            billJson["id"] = item.id
            billJson["categoryCode"] = item.categoryCode
            billJson["categoryName"] = item.categoryName
            billJson["type"] = item.type
            billJson["amount"] = item.amount
            billJson["remark"] = item.remark
            // Batch confirmation never sends images, whatever the item holds.
            billJson["imgList"] = null
            // A billTime that cannot be parsed becomes a null value for that bill.
            billJson["billTime"] = parseBillTimeToMillis(item.billTime)
            billJson["source"] = item.source
            billsJson.add(billJson)
        }
        // By default fastjson leaves out null-valued keys, so fields such as imgList do not appear
        // in the text sent.
        val json = billsJson.toJSONString()
        return apiService.billBatchConfirm(json)?.executeImplUseFailServMessage()
    }

    /**
     * 删除账单
     */
    suspend fun deleteBill(id: Long): BaseResponse<com.tmall.campus.bill.bean.SimpleResult>? {
        return apiService.billDelete(id)?.executeImplUseFailServMessage()
    }

    /**
     * 记账首页总览
     */
    suspend fun getHomeSummary(month: String): BaseResponse<HomeSummaryResponse>? {
        // Reads go through executeImpl, unlike the write calls in this repository.
        val result = apiService.homeSummary(month)?.executeImpl()
        // Only a successful response with data replaces the cache, so a failed fetch leaves the
        // previous month's copy in place.
        if (result?.isSuccessful() == true && result.data != null) {
            saveHomeSummaryCache(month, result.data)
        }
        return result
    }

    /**
     * 从本地缓存获取首页数据
     */
    fun getHomeSummaryCache(month: String): HomeSummaryResponse? {
        // The key embeds month exactly as given, so reads and writes must use the same month
        // format.
        val json = UserKVPreferences.getString("bill_home_summary_$month", "")
        // A month that was never cached returns null.
        if (json.isNullOrEmpty()) return null
        return try {
            // Stored JSON that cannot be parsed returns null instead of throwing.
            com.alibaba.fastjson.JSON.parseObject(json, HomeSummaryResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 保存首页数据到本地缓存
     */
    fun saveHomeSummaryCache(month: String, data: HomeSummaryResponse?) {
        // Null data leaves any existing cache entry unchanged.
        if (data == null) return
        UserKVPreferences.putString("bill_home_summary_$month", com.alibaba.fastjson.JSON.toJSONString(data))
    }

    /**
     * 保存类别排序
     */
    fun saveCategoryOrder(type: String, order: List<String>) {
        // The list is stored as one string, for example ["a","b"] becomes "a,b". getCategoryOrder
        // splits on commas, so the round trip holds only for entries without commas.
        UserKVPreferences.putString("bill_category_order_$type", order.joinToString(","))
    }

    /**
     * 获取类别排序
     */
    fun getCategoryOrder(type: String): List<String>? {
        val json = UserKVPreferences.getString("bill_category_order_$type", "")
        if (json.isNullOrEmpty()) return null
        // Empty pieces are dropped, so "a,,b" gives [a, b]. Saving an empty list stores "", which
        // reads back as null.
        return json.split(",").filter { it.isNotEmpty() }
    }

    /**
     * 设置月度预算
     */
    suspend fun setBudget(budgetMonth: String, budgetAmount: Double): BaseResponse<SimpleResult>? {
        return apiService.budgetSet(budgetMonth, budgetAmount)?.executeImplUseFailServMessage()
    }

    /**
     * 设置自动记账开关
     */
    suspend fun setAutoBillConfig(autoEnabled: Int): BaseResponse<SimpleResult>? {
        // autoEnabled is passed to the service unchanged.
        return apiService.autoBillConfigSet(autoEnabled)?.executeImplUseFailServMessage()
    }
}
