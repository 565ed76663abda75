/*
 * Holds the bill home screen's state in LiveData and fills it from BillRepository. The current
 * month drives loadData, which shows any cached summary at once and then replaces it with the
 * network result. Text or image input goes through renderBill and lands in parseResult. Saving,
 * deleting and budget changes call the repository and then reload the month. The one-shot flags
 * billSaved, billDeleted and parseResult stay set until their clear methods reset them to null,
 * and all writes use value, so calls belong on the main thread.
 */
package com.tmall.campus.bill.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tmall.campus.R
import com.tmall.campus.bill.api.BillRepository
import com.tmall.campus.bill.bean.BillItem
import com.tmall.campus.bill.bean.HomeSummaryResponse
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserKVPreferences
import com.tmall.campus.utils.ToastUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 账单首页 ViewModel
 */
class BillHomeViewModel : ViewModel() {

    companion object {
    }

    // 日期格式
    private val dateFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())

    // 当前月份
    val currentMonth = MutableLiveData<String>()

    // 首页汇总数据
    val homeSummary = MutableLiveData<HomeSummaryResponse>()

    // 自动记账开关
    val autoBillEnabled = MutableLiveData<Boolean>()

    // 金额显隐切换
    val amountVisible = MutableLiveData<Boolean>()

    // 解析或图片识别结果
    val parseResult = MutableLiveData<List<BillItem>?>()

    // 加载状态
    val loading = MutableLiveData<Boolean>()

    // 保存成功标记
    val billSaved = MutableLiveData<Boolean?>()

    // 删除成功标记
    val billDeleted = MutableLiveData<Boolean?>()

    // 首页数据加载完成标记
    val loadComplete = MutableLiveData<Unit?>()

    /**
     * Keeps the latest refresh so that a new loadData cancels the older request, and a slow
     * earlier response cannot overwrite a newer month.
     */
    private var loadJob: Job? = null

    init {
        // Set only once here; after this, only setMonth changes the month.
        currentMonth.value = dateFormat.format(Calendar.getInstance().time)
        // Defaults to visible when nothing is stored yet; toggleAmountVisible writes under the
        // same key.
        amountVisible.value = UserKVPreferences.getBoolean("bill_amount_visible", true)
    }

    /**
     * 切换金额显隐
     */
    fun toggleAmountVisible() {
        // Treats null as visible, which matches the default used in init.
        val current = amountVisible.value ?: true
        amountVisible.value = !current
        UserKVPreferences.putBoolean("bill_amount_visible", !current)
    }

    /**
     * 加载首页数据
     */
    fun loadData() {
        // With no month nothing loads, and loadComplete is not signalled.
        val month = currentMonth.value ?: return

        // 先应用缓存
        BillRepository.getHomeSummaryCache(month)?.let { cache ->
            applyHomeSummary(cache)
        }

        // Cancelling here still runs the old job's finally block, so loadComplete can fire once
        // for the cancelled load too.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val response = BillRepository.getHomeSummary(month)
                if (response?.isSuccessful == true) {
                    response.data?.let { applyHomeSummary(it) }
                }
            } finally {
                // Fires on success, on failure, on an exception and on cancellation, so the view
                // can always stop its refresh indicator.
                loadComplete.value = Unit
            }
        }
    }

    /**
     * 应用首页数据
     */
    fun applyHomeSummary(data: HomeSummaryResponse) {
        homeSummary.value = data
        // The server sends an int, and only 1 counts as enabled; 0 or any other value turns the
        // switch off.
        autoBillEnabled.value = data.autoBillEnabled == 1
    }

    /**
     * 切换月份
     */
    fun setMonth(yearMonth: String) {
        // Not validated; the caller must pass the same format that dateFormat produces.
        currentMonth.value = yearMonth
        loadData()
    }

    /**
     * 设置月预算
     */
    fun setBudget(amount: Double) {
        val month = currentMonth.value ?: return
        viewModelScope.launch {
            val response = BillRepository.setBudget(month, amount)
            if (response?.isSuccessful == true) {
                // Reloads the whole summary instead of patching it locally, so the shown budget is
                // whatever the server returns.
                loadData()
            } else {
                response?.message?.let { ToastUtils.showToast(it) }
            }
        }
    }

    /**
     * 手输文本解析
     */
    fun parseBillByText(text: String) {
        loading.value = true
        viewModelScope.launch {
            val response = BillRepository.renderBill("text", text, null)
            // Cleared before the result is checked; a null response changes nothing else and shows
            // no toast.
            loading.value = false
            if (response?.isSuccessful == true) {
                val result = response.data?.result
                if (!result.isNullOrEmpty()) {
                    parseResult.value = result
                } else {
                    // A successful but empty or null result posts an empty list, which differs
                    // from null, the value clearPareResult uses for cleared.
                    parseResult.value = emptyList()
                }
            } else {
                response?.message?.let { ToastUtils.showToast(it) }
            }
        }
    }

    /**
     * 图片识别上传
     */
    fun uploadAndParseBill(imagePath: String) {
        loading.value = true
        viewModelScope.launch {
            // The upload runs on IO, and the code after it resumes on the main thread to write
            // LiveData.
            val uploadResult = withContext(Dispatchers.IO) {
                FileUploader.upload(imagePath)
            }
            val objectKey = uploadResult?.objectKey
            if (objectKey != null) {
                // The object URL goes in as the image argument, with the text argument null.
                val imageUrl = FileUploader.getObjectUrl(objectKey)
                val response = BillRepository.renderBill("image", null, imageUrl)
                loading.value = false
                if (response?.isSuccessful == true) {
                    val result = response.data?.result
                    if (!result.isNullOrEmpty()) {
                        parseResult.value = result
                    } else {
                        parseResult.value = emptyList()
                    }
                } else {
                    response?.message?.let { ToastUtils.showToast(it) }
                }
            } else {
                // Loading is cleared on both branches before the result is shown.
                loading.value = false
                ToastUtils.showToast(Resource.getString(R.string.bill_upload_fail))
            }
        }
    }

    /**
     * 批量新增账单
     */
    fun addBillsAndRefresh(items: List<BillItem>) {
        viewModelScope.launch {
            val response = BillRepository.batchConfirmBills(items)
            if (response?.isSuccessful == true) {
                // Set before the reload starts; the view should call clearBillSaved so that
                // observing again does not trigger it a second time.
                billSaved.value = true
                loadData()
            } else {
                response?.message?.let { ToastUtils.showToast(it) }
            }
        }
    }

    fun clearBillSaved() {
        billSaved.value = null
    }

    /**
     * 删除账单
     */
    fun deleteBill(id: Long) {
        viewModelScope.launch {
            val response = BillRepository.deleteBill(id)
            if (response?.isSuccessful == true) {
                billDeleted.value = true
                loadData()
            } else {
                response?.message?.let { ToastUtils.showToast(it) }
            }
        }
    }

    fun clearBillDeleted() {
        billDeleted.value = null
    }

    fun clearParseResult() {
        parseResult.value = null
    }

    /**
     * 切换自动记账开关
     */
    fun toggleAutoBill() {
        val current = autoBillEnabled.value ?: false
        val newValue = !current
        // The switch flips at once, before the server answers.
        autoBillEnabled.value = newValue // 乐观更新

        viewModelScope.launch {
            // Uses the same 1/0 mapping that applyHomeSummary reads.
            val response = BillRepository.setAutoBillConfig(if (newValue) 1 else 0)
            // A null response also counts as a failure and restores the earlier value.
            if (response?.isSuccessful != true) {
                // 回滚
                autoBillEnabled.value = current
                response?.message?.let { ToastUtils.showToast(it) }
            }
        }
    }
}
