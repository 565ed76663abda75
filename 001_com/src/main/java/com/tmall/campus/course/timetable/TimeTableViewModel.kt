/*
 * Loads the user's timetable for display, first from a per-user local cache and then from the
 * network. Each source publishes a one-entry list to timeTableList and keeps the full table in
 * currentTimeTable. A usable network result replaces both and is written back to the cache, while
 * failures reach the UI as toastMessage text. loadTimeTableList runs on the IO dispatcher, so
 * every LiveData update goes through postValue.
 */
package com.tmall.campus.course.timetable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.course.R
import com.tmall.campus.course.edit.CourseApiService
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Description: 时间表ViewModel
 */
class TimeTableViewModel : ViewModel() {

  /**
   * Set from the cache first, then overwritten by a usable network result; handleError leaves it
   * unchanged.
   */
  var currentTimeTable: CourseTimeTableWrapper? = null
  private val courseApiService =
    APICenter.get().create(CourseApiService::class.java)
  val timeTableList = MutableLiveData<List<TimeTableInfo>>()
  val toastMessage = MutableLiveData<String>()
  val useTimeTableResult = MutableLiveData<Boolean>()

  companion object {
    /**
     * 时间表缓存Key前缀
     */
    const val KEY_TIME_TABLE = "user_time_table_uid_"
  }

  /**
   * 加载时间表列表
   */
  fun loadTimeTableList() {
    viewModelScope.launch(Dispatchers.IO) {
      try {
        // Reading the cache before the request lets a stored table appear at once; a missing or
        // unparsable entry yields null and posts nothing.
        val cacheResult = getCacheTimeTableResult()
        cacheResult?.let {
          val createTime = it.createTime
          val timeTable = it.timeTable
          val defaultTimeTable = createTimeTableItem(createTime ?: "")
          currentTimeTable = timeTable
          timeTableList.postValue(listOf(defaultTimeTable))
        }

        // 发起网络请求
        val response = courseApiService.queryTimeTable()?.executeImplUseFailServMessage()
        // A null response also takes the else branch, where its null message posts nothing, so any
        // cached list stays visible.
        if (response?.isSuccessful() == true) {
          response.data?.let { handleSuccessResponse(it) }
        } else {
          response?.message?.let { toastMessage.postValue(it) }
        }
      } catch (e: Exception) {
        handleError(e)
      }
    }
  }

  /**
   * 处理网络请求成功响应
   */
  private fun handleSuccessResponse(data: CourseApiService.TimeTableQueryResult) {
    try {
      val createTime = data.createTime
      val timeTable = data.timeTable
      // Both fields must be non-null; otherwise nothing is posted and nothing is cached.
      createTime?.let { time ->
        timeTable?.let { table ->
          val newTimeTable = createTimeTableItem(time)
          currentTimeTable = table
          timeTableList.postValue(listOf(newTimeTable))
          cacheTimeTableResult(data)
        }
      }
    } catch (e: Exception) {
      handleError(e)
    }
  }

  /**
   * 缓存时间表数据
   */
  private fun cacheTimeTableResult(timeTable: CourseApiService.TimeTableQueryResult) {
    try {
      // Appending the UID gives each user a separate cache entry.
      KVPreferences.put(KEY_TIME_TABLE + UserCenter.getUIDSync(), JSON.toJSONString(timeTable))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * 获取缓存的时间表数据
   */
  private fun getCacheTimeTableResult(): CourseApiService.TimeTableQueryResult? {
    return try {
      // Any parse exception is caught below and becomes null.
      JSON.parseObject(
            KVPreferences.get(KEY_TIME_TABLE + UserCenter.getUIDSync(), "") as String?,
        CourseApiService.TimeTableQueryResult::class.java
      )
    } catch (_: Exception) {
      null
    }
  }

  /**
   * 统一错误处理
   */
  private fun handleError(e: Exception) {
    // The list is emptied, but currentTimeTable keeps its last value.
    timeTableList.postValue(emptyList())
    toastMessage.postValue(Resource.getString(R.string.load_time_table_list_failed))
  }

  /**
   * 创建时间表Item
   */
  private fun createTimeTableItem(createTime: String): TimeTableInfo {
    // Only createTime differs between the cache and network paths; every other argument is fixed.
    return TimeTableInfo(
      "",
      Resource.getString(R.string.default_time_table),
      createTime,
      true,
      true,
      null
    )
  }
}
