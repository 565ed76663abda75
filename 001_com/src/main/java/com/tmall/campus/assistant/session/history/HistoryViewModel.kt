/*
 * Loads the conversation history page by page from AISessionRepository on the IO dispatcher, turns
 * each entry into a HistoryItem, and passes the items through groupHistoryItems to build a flat
 * list of date headers and item rows, which is posted to historyListData. loadHistoryList and
 * loadMoreHistoryList share currentPageCursor and hasMoreData, so a refresh resets paging before
 * more pages are fetched. Deleting one session or clearing all of them calls the repository first,
 * then edits the posted list locally and sends a SessionDeleteEvent. Because the work runs off the
 * main thread, every LiveData update goes through postValue.
 */
package com.tmall.campus.assistant.session.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tmall.campus.assistant.session.AISessionRepository
import com.tmall.campus.assistant.session.event.SessionDeleteEvent
import com.tmall.campus.assistant.session.history.bean.HistoryItem
import com.tmall.campus.assistant.session.history.bean.HistoryListItem
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.utils.ToastUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 历史记录ViewModel，处理数据加载和管理
 */
class HistoryViewModel : ViewModel() {
    // 历史记录数据
    val historyListData = MutableLiveData<List<HistoryListItem>>()

    // 加载状态
    val isLoading = MutableLiveData<Boolean>()

    // 错误状态
    val errorMessage = MutableLiveData<String>()

    // 分页状态
    val loadState = MutableLiveData<LoadState>()

    /**
     * A null cursor asks for the first page; after each successful load it is replaced by the
     * pageCursor from the response.
     */
    private var currentPageCursor: String? = null
    /**
     * Turns false once a page comes back with an empty or null cursor or with no items, and
     * loadMoreHistoryList returns early while it is false.
     */
    private var hasMoreData = true

    // The load-more request currently in flight, if any.
    private var loadMoreJob: Job? = null

    /**
     * 加载历史对话列表
     * @param refresh 是否是刷新操作
     */
    fun loadHistoryList(refresh: Boolean = false) {
        // The reset happens before the coroutine starts, so the request below fetches the first
        // page.
        loadMoreJob?.cancel()
        if (refresh) {
            currentPageCursor = null
            hasMoreData = true
        }

        isLoading.postValue(true)
        // Only non-refresh loads report Loading through loadState; a refresh shows its progress
        // through isLoading alone.
        if (!refresh) {
            loadState.postValue(LoadState.Loading)
        }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = AISessionRepository.getConversationList(currentPageCursor)
                // A null response counts as a failure and takes the else branch with the default
                // message.
                if (response?.isSuccessful() == true) {
                    val conversationData = response.data

                    // 转换为展示模型
                    val historyItems = conversationData?.list?.filterNotNull()?.map {
                        // A missing sessionId becomes an empty id and a missing timestamp becomes
                        // 0L, which makes that item sort after all dated ones.
                        HistoryItem(
                            id = it.sessionId ?: "",
                            title = it.title ?: "未知对话",
                            time = formatTime(it.lastMessageTime),
                            timestamp = it.lastMessageTimestamp ?: 0L,
                            origin = it
                        )
                    } ?: emptyList()

                    // 按日期分组
                    val groupedList = groupHistoryItems(historyItems)
                    // The grouped list replaces the whole posted list, so earlier pages are
                    // dropped on every call to this method.
                    historyListData.postValue(groupedList)

                    // 更新分页信息
                    currentPageCursor = response.data?.pageCursor
                    // For example, a non-empty cursor with 20 items keeps paging on; an empty or
                    // null cursor, or zero items, sets endOfPaginationReached to true.
                    hasMoreData =
                        currentPageCursor?.isNotEmpty() == true && historyItems.isNotEmpty()
                    loadState.postValue(LoadState.NotLoading(endOfPaginationReached = !hasMoreData))
                } else {
                    val errorMsg = response?.message ?: "加载失败"
                    errorMessage.postValue(errorMsg)
                    loadState.postValue(LoadState.Error(Exception(errorMsg)))
                }
            } catch (e: Exception) {
                // The exception message is shown with a prefix and also reported as an Error
                // state; isLoading is cleared in finally on every path.
                errorMessage.postValue("网络错误: ${e.message}")
                loadState.postValue(LoadState.Error(e))
            } finally {
                isLoading.postValue(false)
            }
        }
    }

    /**
     * 加载更多历史对话
     */
    fun loadMoreHistoryList() {
        // isLoading is set only by loadHistoryList, so this check stops a load-more while a first
        // load or refresh is still in flight.
        if (!hasMoreData || isLoading.value == true || loadMoreJob?.isActive == true) return

        loadState.postValue(LoadState.Loading)

        loadMoreJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = AISessionRepository.getConversationList(currentPageCursor)
                if (!isActive) return@launch

                if (response?.isSuccessful() == true) {
                    val conversationData = response.data

                    // 转换为展示模型
                    val newItems = conversationData?.list?.filterNotNull()?.map {
                        HistoryItem(
                            id = it.sessionId ?: "",
                            title = it.title ?: "未知对话",
                            time = formatTime(it.lastMessageTime),
                            timestamp = it.lastMessageTimestamp ?: 0L,
                            origin = it
                        )
                    } ?: emptyList()

                    // 获取当前已显示的数据
                    val currentItems = historyListData.value?.toMutableList() ?: mutableListOf()
                    // Headers are dropped and every item is regrouped, so new items join the date
                    // groups that already exist. For example, three existing "今天" items plus two
                    // new ones give one "今天" header over five rows, not two headers.
                    val allItems = mutableListOf<HistoryItem>()

                    // 从现有的分组中提取所有HistoryItem
                    currentItems.forEach { item ->
                        if (item is HistoryListItem.Item) {
                            allItems.add(item.historyItem)
                        }
                    }

                    // 添加新的条目
                    allItems.addAll(newItems)

                    // 重新分组
                    val groupedList = groupHistoryItems(allItems)
                    historyListData.postValue(groupedList)

                    // 更新分页信息
                    currentPageCursor = response.data?.pageCursor
                    hasMoreData =
                        currentPageCursor?.isNotEmpty() == true && newItems.isNotEmpty()
                    loadState.postValue(LoadState.NotLoading(endOfPaginationReached = !hasMoreData))
                } else {
                    val errorMsg = response?.message ?: "加载更多失败"
                    // Unlike loadHistoryList, a failed load-more reports only through loadState
                    // and leaves errorMessage unchanged.
                    loadState.postValue(LoadState.Error(Exception(errorMsg)))
                }
            } catch (e: Exception) {
                // A load-more cancelled by a refresh reports nothing.
                if (isActive) loadState.postValue(LoadState.Error(e))
            }
        }
    }

    /**
     * 删除一条历史记录
     */
    fun onDeleteHistoryItem(deleteId: String) {
        // 从当前列表中删除
        val currentList = historyListData.value?.toMutableList() ?: return
        // Only Item rows are compared by id, so headers never match, and only the first match is
        // removed.
        val itemToRemove = currentList.find {
            it is HistoryListItem.Item && it.historyItem.id == deleteId
        }

        if (itemToRemove != null) {
            val index = currentList.indexOf(itemToRemove)
            currentList.removeAt(index)
            if (index > 0 && currentList[index - 1] is HistoryListItem.Header &&
                currentList.getOrNull(index) !is HistoryListItem.Item
            ) {
                currentList.removeAt(index - 1)
            }
            historyListData.postValue(currentList)
        }
    }

    /**
     * 清空所有历史记录
     */
    fun onClearAllHistory() {
        historyListData.postValue(emptyList())
    }

    /**
     * 格式化时间字符串 (HH:mm 格式)
     */
    private fun formatTime(timeStr: String?): String {
        // Null or empty input gives an empty string.
        if (timeStr.isNullOrEmpty()) return ""

        return try {
            // 尝试解析为时间戳格式，否则原样返回
            val timestamp = timeStr.toLongOrNull()
            if (timestamp != null) {
                // A new formatter is made on each call and uses the device's default locale and
                // time zone.
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                sdf.format(Date(timestamp))
            } else {
                timeStr
            }
        } catch (e: Exception) {
            timeStr
        }
    }

    /**
     * 解析时间戳
     */
    private fun parseTimestamp(timeStr: String?): Long {
        // Null, empty or non-numeric input falls back to the current time.
        if (timeStr.isNullOrEmpty()) return System.currentTimeMillis()

        return try {
            // 优先尝试解析为时间戳格式
            timeStr.toLongOrNull() ?: System.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }

    /**
     * 将历史记录按日期分组
     */
    private fun groupHistoryItems(items: List<HistoryItem>): List<HistoryListItem> {
        if (items.isEmpty()) return emptyList()

        val result = mutableListOf<HistoryListItem>()

        // 获取当前日期
        val today = Calendar.getInstance()
        val currentYear = today.get(Calendar.YEAR)
        // Truncating to local midnight makes every timestamp from that moment on, including future
        // ones, fall under "今天".
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)
        val todayTimeStamp = today.timeInMillis

        // 对消息按时间戳进行排序，新消息在前
        val sortedItems = items.sortedByDescending { it.timestamp }

        // 用于按日期分组
        val groupedItems = mutableMapOf<String, MutableList<HistoryItem>>()

        // 分组并添加到结果列表
        sortedItems.forEach { item ->
            val c = Calendar.getInstance()
            c.timeInMillis = item.timestamp
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH) + 1
            val day = c.get(Calendar.DAY_OF_MONTH)

            // A same-year day gets two-digit padding, so month 3, day 5 becomes "03月05日"; a day
            // from another year gets the four-digit year in front of that.
            val dateKey = when {
                // 今天
                item.timestamp >= todayTimeStamp -> "今天"

                // 同年
                year == currentYear -> "${month.toString().padStart(2, '0')}月${
                    day.toString().padStart(2, '0')
                }日"

                // 不同年
                else -> "${year}年${month.toString().padStart(2, '0')}月${
                    day.toString().padStart(2, '0')
                }日"
            }

            // 添加到对应的日期组
            if (!groupedItems.containsKey(dateKey)) {
                groupedItems[dateKey] = mutableListOf()
            }
            // The first item with a given key creates that key's list; later items with the same
            // key are appended to it.
            groupedItems[dateKey]?.add(item)
        }

        // 按日期组排序（新的排在前面）
        val sortedDateKeys = groupedItems.keys.sortedWith { k1, k2 ->
            when {
                // "今天" always sorts first; any two other keys are compared by the midnight time
                // parsed from them.
                k1 == "今天" -> -1
                k2 == "今天" -> 1
                else -> {
                    // 提取年月日进行比较
                    val date1 = parseDateFromKey(k1, currentYear)
                    val date2 = parseDateFromKey(k2, currentYear)
                    // The arguments are swapped so that later dates come first.
                    date2.compareTo(date1)
                }
            }
        }

        // 构建最终的显示列表
        sortedDateKeys.forEach { dateKey ->
            val groupItems = groupedItems[dateKey]
            if (!groupItems.isNullOrEmpty()) {
                // 添加日期标题
                result.add(HistoryListItem.Header(dateKey))

                // 添加该日期下的所有条目
                groupItems.forEach { item ->
                    result.add(HistoryListItem.Item(item))
                }
            }
        }

        // Each header is followed directly by its items, with groups ordered newest to oldest.
        return result
    }

    /**
     * 从日期键中解析出日期对象，用于排序
     */
    private fun parseDateFromKey(dateKey: String, currentYear: Int): Long {
        return try {
            val c = Calendar.getInstance()

            // Keys that contain 年 are parsed as year-month-day; keys without it use currentYear,
            // which matches how groupHistoryItems builds them.
            if (dateKey.contains("年")) {
                // 包含年的格式：yyyy年MM月dd日
                val parts = dateKey.replace("年", "-").replace("月", "-").replace("日", "").split("-")
                c.set(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt(), 0, 0, 0)
            } else {
                // 不包含年的格式：MM月dd日
                val parts = dateKey.replace("月", "-").replace("日", "").split("-")
                c.set(currentYear, parts[0].toInt() - 1, parts[1].toInt(), 0, 0, 0)
            }

            c.timeInMillis
        } catch (e: Exception) {
            // A key that cannot be parsed gives 0, which sorts its group last among the dated
            // groups.
            0L
        }
    }

    /**
     * 删除指定会话
     */
    fun deleteSession(sessionId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val deleteResponse = AISessionRepository.deleteSession(sessionId)
            // The result is false when the response, its data, or the success flag is null.
            val result = deleteResponse?.data?.success ?: false

            // 删除成功后，从当前列表中删除该会话
            if (result) {
                // The local list is changed only after the server reports success.
                onDeleteHistoryItem(sessionId)
                // A non-sticky event reaches only subscribers that are already registered; the id
                // tells them which session is gone.
                LiveEventBus.send(
                    SessionDeleteEvent(
                        true,
                        sessionId
                    ), isSticky = false
                )
            }

            // A toast is shown for both outcomes.
            ToastUtils.showToast(if (result) "删除成功" else "删除失败")
        }
    }

    /**
     * 清空所有会话
     */
    fun clearAllSessions() {
        viewModelScope.launch(Dispatchers.IO) {
            // 清空所有会话
            val clearResponse = AISessionRepository.clearSession()
            val result = clearResponse?.data?.success ?: false
            if (result) {
                // The local list is emptied only after the server confirms that everything was
                // cleared.
                onClearAllHistory()
                // The null session id in this event means that all sessions were removed.
                LiveEventBus.send(
                    SessionDeleteEvent(
                        true,
                        null
                    ), isSticky = false
                )
            }
            // As with a single delete, a toast reports both success and failure.
            ToastUtils.showToast(if (result) "清空成功" else "清空失败")
        }
    }
}
