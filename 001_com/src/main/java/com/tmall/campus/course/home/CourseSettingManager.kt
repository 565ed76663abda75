/*
 * Keeps the current user's "show non-current-week courses" flag and their course reminder setting.
 * The flag is cached in memory and in a per-user key-value store. It is read lazily from local
 * storage on first access. loadFromServer runs under a mutex, fetches both settings on the IO
 * dispatcher and applies whichever fields come back. setShowNonCurrentWeek sends the flag to the
 * server first and updates the caches only after the server confirms.
 */
package com.tmall.campus.course.home

import com.alibaba.fastjson.JSONObject
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.course.edit.CourseApiService
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 课程功能开关管理器
 * 负责管理“显示非本周课程”的用户偏好，支持本地缓存和服务器同步
 */
object CourseSettingManager {

    /**
     * Makes concurrent loadFromServer calls run one after another instead of overlapping.
     */
    private val networkMutex = Mutex()

    val courseApiService: CourseApiService by lazy {
        APICenter.get().create(CourseApiService::class.java)
    }

    /**
     * Null means storage has not been read yet; the first isShowNonCurrentWeek call fills it,
     * defaulting to false.
     */
    private var showNonCurrentWeek: Boolean? = null
    var reminderSetting: CourseApiService.CourseReminderSetting? = null
        private set

    /**
     * Set only after a successful server load, so ensureLoaded tries again on its next call if a
     * load fails.
     */
    private var isLoaded = false

    /**
     * The uid whose settings are currently cached in memory.
     */
    private var cachedUid: String? = null

    private fun resetIfUserChanged() {
        val uid = UserCenter.getUIDSync()
        if (uid != cachedUid) {
            cachedUid = uid
            showNonCurrentWeek = null
            reminderSetting = null
            isLoaded = false
        }
    }

    /**
     * With no uid the flag uses a shared key; with uid "42" it becomes
     * "course_show_non_current_week_42".
     */
    val userSpecificKey: String
        get() {
            val uid = UserCenter.getUIDSync()
            return if (uid.isNullOrEmpty()) {
                "course_show_non_current_week"
            } else {
                "course_show_non_current_week_$uid"
            }
        }

    /**
     * 获取当前是否显示非本周课程（默认不显示）
     */
    fun isShowNonCurrentWeek(): Boolean {
        resetIfUserChanged()
        return showNonCurrentWeek
            ?: KVPreferences.get(userSpecificKey, false).also { showNonCurrentWeek = it }
    }

    /**
     * 从服务器拉取课程设置并写入本地缓存
     */
    suspend fun loadFromServer(): Boolean = networkMutex.withLock {
        resetIfUserChanged()
        val response = withContext(Dispatchers.IO) {
            courseApiService.queryCourseSetting()?.executeImpl()
        }
        val setting = response?.data
        // Needs a successful response and non-null data; absent inner fields still count as
        // success and leave cached values unchanged.
        val isSuccess = response?.isSuccessful() == true && setting != null
        if (isSuccess && setting != null) {
            setting.courseDisplay?.showNonCurrentWeek?.let { applyShowNonCurrentWeek(it) }
            setting.reminder?.let { reminderSetting = it }
            isLoaded = true
        }
        isSuccess
    }

    /**
     * 若当前进程内尚未从服务器加载过，则静默加载一次
     */
    suspend fun ensureLoaded() {
        resetIfUserChanged()
        if (!isLoaded) {
            loadFromServer()
        }
    }

    /**
     * 将"显示非本周课程"写回服务器，并在成功后更新本地缓存
     *
     * @return 服务端是否确认写入成功
     */
    suspend fun setShowNonCurrentWeek(enabled: Boolean): Boolean {
        val params = JSONObject().apply {
            put("show_non_current_week_course", enabled)
        }.toJSONString()
        val response = withContext(Dispatchers.IO) {
            courseApiService.setShowNonCurrentWeek(params)?.executeImpl()
        }
        // The server's own success flag must also be true, not just the response status.
        val isSuccess = response?.isSuccessful() == true && response.data?.success == true
        if (isSuccess) {
            applyShowNonCurrentWeek(enabled)
        }
        return isSuccess
    }

    /**
     * 更新内存中的提醒设置缓存
     */
    fun updateReminderSetting(reminderEnabled: Boolean, type: String, time: String) {
        reminderSetting = CourseApiService.CourseReminderSetting(reminderEnabled, type, time)
    }

    /**
     * Writes memory and storage together so later reads agree.
     */
    fun applyShowNonCurrentWeek(enabled: Boolean) {
        showNonCurrentWeek = enabled
        KVPreferences.put(userSpecificKey, enabled)
    }
}
