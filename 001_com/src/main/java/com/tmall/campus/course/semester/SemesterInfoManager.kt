/*
 * Keeps the current semester for the signed-in user in one LiveData, backed by a per-user JSON
 * entry in key-value storage and by a backend call when no cached copy exists. initialize starts
 * one background load, and loadSemesterInfo, serialised by a mutex, tries the cache first, then
 * the network, and stores a fetched result through updateSemesterInfo. updateSemesterInfo saves,
 * posts and broadcasts a SemesterChangeEvent. switchToSemester, clearSemesterCache and
 * clearSemesterCourses likewise change stored state and then publish an event with a localized
 * message, while loading and error state reach observers through separate LiveData.
 */
package com.tmall.campus.course.semester

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.course.R
import com.tmall.campus.course.edit.CourseApiService
import com.tmall.campus.course.edit.CourseRepository
import com.tmall.campus.course.event.SemesterChangeEvent
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 学期信息管理器
 *
 */
object SemesterInfoManager {
    const val TAG = "SemesterInfoManager"

    const val KEY_SEMESTER_INFO = "current_semester_info"

    /**
     * 协程作用域 - 用于异步操作
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 网络请求互斥锁，防止并发网络访问
     */
    private val networkMutex = Mutex()

    /**
     * 当前学期信息 LiveData
     */
    val currentSemester = MutableLiveData<SemesterInfo?>()

    /**
     * 加载状态 LiveData
     */
    val isLoading = MutableLiveData(false)

    /**
     * 错误信息 LiveData
     */
    val errorMessage = MutableLiveData<String?>()

    /**
     * 课程API服务
     */
    private val courseApiService =
        APICenter.get().create(CourseApiService::class.java)

    /**
     * 课程仓库实例
     */
    private val courseRepository = CourseRepository

    /**
     * 标志位：是否正在保存到缓存，防止竞态条件
     */
    private var isSaving = false

    /**
     * 标志位：是否已初始化，防止重复初始化
     */
    private var isInitialized = false

    /**
     * The key is scoped per user, so a uid of "42" reads and writes "current_semester_info_42"; a
     * null or empty uid falls back to the bare key, which every signed-out session shares.
     */
    fun getUserSpecificSemesterKey(): String {
        val userId = UserCenter.getUIDSync()
        // 未登录时使用不带用户后缀的键
        return if (userId.isNullOrEmpty()) KEY_SEMESTER_INFO else "${KEY_SEMESTER_INFO}_${userId}"
    }

    /**
     * 初始化学期信息管理器
     */
    fun initialize() {
        // 防止重复初始化
        if (isInitialized) return

        // The flag is set before the coroutine starts, so a second call returns even while the
        // first load is still running; nothing resets it, so the load is triggered at most once
        // for the lifetime of this object.
        isInitialized = true
        // 启动协程加载学期信息
        managerScope.launch {
            loadSemesterInfo()
        }
    }


    /**
     * 获取当前学期信息
     */
    fun getCurrentSemesterInfo(): SemesterInfo? = currentSemester.value

    /**
     * 更新学期信息
     *
     * @param semesterInfo 学期信息
     * @param notifyChange 是否需要通知学期变更
     */
    suspend fun updateSemesterInfo(
        semesterInfo: SemesterInfo,
        notifyChange: Boolean = true
    ) {
        // A call that arrives while another save is running is dropped rather than queued, and the
        // caller gets no signal that its semester was ignored.
        if (isSaving) {
            return
        }

        try {
            isSaving = true

            // 保存到缓存
            saveSemesterToCache(semesterInfo)

            // 更新 LiveData
            currentSemester.postValue(semesterInfo)

            // 通知学期变更
            if (notifyChange) {
                // The event carries the new SemesterInfo itself, so listeners do not depend on
                // currentSemester, whose postValue is delivered asynchronously.
                val message = Resource.getString(R.string.semester_info_updated)
                notifyAllSemesterChange(semesterInfo, SemesterChangeEvent.SemesterAction.UPDATE, message)
            }

        } catch (e: Exception) {
            // Errors from saving are reported through errorMessage instead of being thrown; a null
            // exception message is formatted as an empty string.
            errorMessage.postValue(Resource.getString(R.string.save_semester_info_failed, e.message ?: ""))
        } finally {
            isSaving = false
        }
    }

    /**
     * 加载学期信息
     * 优先从缓存读取，如果没有则从网络获取
     *
     * @param forceRefresh 是否强制刷新
     */
    suspend fun loadSemesterInfo(forceRefresh: Boolean = false): SemesterInfo? {
        // The lock means a forced refresh and the load from initialize run one after another
        // instead of both calling the backend; updateSemesterInfo does not take this lock, so
        // calling it inside does not block.
        return networkMutex.withLock {
            try {
                isLoading.postValue(true)

                // 如果不强制刷新，先尝试从缓存读取
                if (!forceRefresh) {
                    // On a cache hit the function returns early without any network call, and the
                    // finally block still resets isLoading.
                    val cachedSemester = loadSemesterFromCache()
                    if (cachedSemester != null) {
                        currentSemester.postValue(cachedSemester)
                        return cachedSemester
                    }
                }

                // 调用后端接口获取当前学期信息
                val apiCall = courseApiService.initSemester()
                // A null call object gives a null result, which falls into the failure branch
                // below.
                val result = apiCall?.executeImpl()

                // Success needs both a successful response and non-null data; anything else only
                // posts an error.
                if (result?.isSuccessful() == true && result.data != null) {
                    val semesterInfo = result.data!!

                    // 更新学期信息
                    updateSemesterInfo(semesterInfo)
                    // updateSemesterInfo skips its own post when a save is already running, so
                    // this post keeps the LiveData set in that case.
                    currentSemester.postValue(semesterInfo)
                    return semesterInfo
                } else {
                    // API 调用失败
                    errorMessage.postValue(Resource.getString(R.string.get_semester_info_failed))
                }

                // After a failed response the existing value is returned, which may be null or
                // stale, and may not yet reflect values posted asynchronously during this call.
                return currentSemester.value

            } catch (e: Exception) {
                errorMessage.postValue(Resource.getString(R.string.load_semester_info_failed, e.message ?: ""))
                // An exception clears the current semester, unlike a failed response, which keeps
                // the old value.
                currentSemester.postValue(null)
                return null
            } finally {
                isLoading.postValue(false)
            }
        }
    }

    /**
     * 切换到新学期
     */
    fun switchToSemester(semesterInfo: SemesterInfo) {
        managerScope.launch {
            try {
                val currentSemesterValue = currentSemester.value
                // Switching to the semester already held, compared by id only, does nothing: no
                // save and no event.
                if (currentSemesterValue?.id == semesterInfo.id) {
                    return@launch
                }

                // Writes the cache directly instead of going through updateSemesterInfo, so the
                // isSaving guard does not apply and the event sent is SWITCH, not UPDATE.
                saveSemesterToCache(semesterInfo)
                currentSemester.postValue(semesterInfo)

                val message = Resource.getString(R.string.switch_semester_success)
                notifyAllSemesterChange(semesterInfo, SemesterChangeEvent.SemesterAction.SWITCH, message)
            } catch (e: Exception) {
                errorMessage.postValue(Resource.getString(R.string.switch_semester_failed, e.message ?: ""))
            }
        }
    }

    /**
     * 清除学期缓存
     */
    fun clearSemesterCache() {
        managerScope.launch {
            try {
                val key = getUserSpecificSemesterKey()
                // Only the current user's entry is removed; entries saved under other uids remain.
                KVPreferences.remove(key)
                currentSemester.postValue(null)
                val message = Resource.getString(R.string.semester_cache_cleared)
                // Observers receive REFRESH with a null semester, so handlers must accept a
                // missing SemesterInfo.
                notifyAllSemesterChange(null, SemesterChangeEvent.SemesterAction.REFRESH, message)
            } catch (e: Exception) {
                errorMessage.postValue(Resource.getString(R.string.clear_semester_cache_failed, e.message ?: ""))
            }
        }
    }

    /**
     * 检查是否有可用的学期信息
     */
    fun hasValidSemesterInfo(): Boolean {
        val semester = currentSemester.value
        // A semester counts as valid only if its id is non-empty, not merely non-null.
        return semester != null && semester.id.isNotEmpty()
    }

    /**
     * 获取学期显示文本
     */
    fun getSemesterDisplayText(semesterInfo: SemesterInfo? = null): String {
        val semester = semesterInfo ?: currentSemester.value
        return if (semester != null) {
            buildSemesterDisplayText(semester)
        } else {
            Resource.getString(R.string.semester_not_selected)
        }
    }


    /**
     * 从缓存加载学期信息
     */
    private suspend fun loadSemesterFromCache(): SemesterInfo? = withContext(Dispatchers.IO) {
        try {
            val key = getUserSpecificSemesterKey()
            val json = KVPreferences.get(key, "")
            // The empty-string default stands for no stored entry, and a parse failure is caught
            // and returns null, so an unreadable entry sends loadSemesterInfo on to the network.
            return@withContext if (json.isNotEmpty()) {
                JSON.parseObject(json, SemesterInfo::class.java)
            } else null
        } catch (e: Exception) {
            return@withContext null
        }
    }

    /**
     * 保存学期信息到缓存
     */
    suspend fun saveSemesterToCache(semesterInfo: SemesterInfo): Unit = withContext(Dispatchers.IO) {
        val key = getUserSpecificSemesterKey()
        // There is no catch here; failures propagate to updateSemesterInfo or switchToSemester,
        // which report them through errorMessage.
        KVPreferences.put(key, JSON.toJSONString(semesterInfo))
    }

    /**
     * 通知全局学期变更
     */
    fun notifyAllSemesterChange(
        newSemester: SemesterInfo?,
        action: SemesterChangeEvent.SemesterAction,
        message: String
    ) {
        val event = SemesterChangeEvent(action, newSemester, message)
        // Events are non-sticky, so a subscriber that registers after this call does not receive
        // it.
        LiveEventBus.send(event, isSticky = false)
    }

    /**
     * 构建学期显示文本
     */
    fun buildSemesterDisplayText(semesterInfo: SemesterInfo): String {
        val startYear = semesterInfo.startYear ?: ""
        val endYear = semesterInfo.endYear ?: ""
        val term = semesterInfo.term ?: ""

        // With both years set, term "1" to "3" maps to a named semester string and any other
        // value, such as "5", goes through semester_number_format; a missing term gives the
        // year-only format, and a missing year gives the default text.
        return when {
            startYear.isNotEmpty() && endYear.isNotEmpty() && term.isNotEmpty() -> {
                val termText = when (term) {
                    "1" -> Resource.getString(R.string.first_semester)
                    "2" -> Resource.getString(R.string.second_semester)
                    "3" -> Resource.getString(R.string.third_semester)
                    else -> Resource.getString(R.string.semester_number_format, term)
                }
                Resource.getString(R.string.semester_full_format, startYear, endYear, termText)
            }

            startYear.isNotEmpty() && endYear.isNotEmpty() -> {
                Resource.getString(R.string.semester_year_format, startYear, endYear)
            }

            else -> Resource.getString(R.string.current_semester_default)
        }
    }

    /**
     * 清空指定学期的课程数据
     *
     * @param semester 学期信息
     */
    fun clearSemesterCourses(semester: SemesterInfo) {
        // 清空CourseRepository中的缓存数据
        courseRepository.clearCourseDataCache(semester.id)

        // 发布课程数据清空事件，通知所有观察者
        notifyAllSemesterChange(
            newSemester = semester,
            action = SemesterChangeEvent.SemesterAction.CLEAR,
            message = Resource.getString(R.string.semester_courses_cleared)
        )

    }
}
