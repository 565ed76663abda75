/*
 * Backs the course timetable screen: it shows the cached timetable at once, then loads the network
 * copy, and groups the flat course list by weekday and overlap for every teaching week, posting
 * the result through LiveData. Edits through updateCourses and removeCourseById patch the
 * in-memory list, regroup it and write the patched response back to the cache. A second flow
 * uploads a timetable photo for AI import and follows the task both by polling and by push
 * callbacks. The shared processedTaskIds set stops a stale poll from overwriting a push result.
 * initializeData is the entry point and starts polling itself.
 */
package com.tmall.campus.course.home

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.course.CourseConstants
import com.tmall.campus.course.R
import com.tmall.campus.course.beautify.CourseColor
import com.tmall.campus.course.edit.CourseApiService
import com.tmall.campus.course.edit.CourseRepository
import com.tmall.campus.course.event.CourseDataChangeEvent
import com.tmall.campus.course.semester.SemesterInfoManager
import com.tmall.campus.course.timetable.CourseTimeTableItem
import com.tmall.campus.route.share.ShareData
import com.tmall.campus.route.share.ShareInfo
import com.tmall.campus.route.share.ShareType
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.kv.KVPreferences
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

/**
 * 课程表页面的 ViewModel
 * 负责协调数据加载和状态管理，保持UI层轻量化
 */
class CourseViewModel : ViewModel(), CoursePushProcessor.AITaskStatusObserver {
    
    /**
     * Members here are shared by every instance of the view model. processedTaskIds therefore
     * outlives any single instance being cleared. It is a synchronized set because the push
     * handler and the polling coroutine both add to it from IO threads. Ids are added to it and
     * never removed.
     */
    companion object {
        private const val TAG = "CourseViewModel"
        /**
         * Persistent key for the guide flag. initializeData reads it, markGuideDidShow writes it
         * and clearGuideDidShow removes it.
         */
        private const val KEY_COURSE_GUIDE_SHOWED = "course_guide_showed"
        // 已处理（终态）的AI任务ID
        private val processedTaskIds: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet<String>())
        
        // 学期不存在错误码
        private const val SEMESTER_NOT_EXIST_CODE = "FAIL_SERV_COURSE_SEMESTER_NOT_EXIST"
    }
    
    // 课表分享结果回调
    @Keep
    data class CourseShareResult(
        val status: Status,
        val message: String? = null,
        val shareInfo: ShareInfo? = null
    ) {
        /**
         * Only a SUCCESS result from shareCourseSchedule carries a shareInfo. An ERROR result
         * carries only a message.
         */
        enum class Status {
            SUCCESS,      // 分享信息准备成功
            ERROR         // 分享失败
        }
    }
    
    // 课表数据加载状态
    val courseDataLoading = MutableLiveData<Boolean>()
    
    // 缓存的课程数据
    var courseData: List<CourseInfo> = emptyList()

    // 引导是否已展示
    var guideDidShow: Boolean = false
    // 完整课表接口响应生成的时间信息列表
    private var sectionTime: List<CourseTimeTableItem> = emptyList()
    // 完整课表接口响应生成的时间信息 Map（key 为节次，value 为起止时间）
    var sectionTimeMap: Map<String, String> = emptyMap()
    // 完整课表接口响应，用于更新缓存
    private var courseResponse: CourseApiService.CourseTabResponse? = null
    
    // 按周分组后的课程数据 - 使用 Map 存储，key 为周数（1-25 为自然周，-1 为全部课程分组）
    val weeklyGroupedCourseData = MutableLiveData<Map<Int, List<CourseGroup>>>()
    
    // AI任务状态结果
    val aiTaskStatusResult = MutableLiveData<AITaskStatusResult?>()

    // 课表分享结果
    val courseShareResult = MutableLiveData<CourseShareResult>()

    // Toast 消息
    val toastMessage = MutableLiveData<String?>()

    // AI任务轮询 Job，管理轮询协程的生命周期
    private var aiPollingJob: Job? = null

    // 学期不存在时是否已重新初始化过（成功加载后重置）
    @Volatile
    private var semesterReinitialized = false

    /**
     * Registration happens when the view model is constructed and is undone in onCleared. As a
     * result, push results reach onAITaskStatusReceived only while this instance is alive.
     */
    init {
        // 初始化推送处理器并注册观察者
        CoursePushProcessor.init()
        CoursePushProcessor.registerObserver(this)
    }

    /**
     * Unregistering pairs with the registration in init, so a cleared instance no longer receives
     * push results.
     */
    override fun onCleared() {
        super.onCleared()
        // 移除推送观察者
        CoursePushProcessor.unregisterObserver(this)
    }

    /**
     * 上传课表图片并导入课程
     * @param imagePath 图片路径
     * @param fromOther 导入来源标记
     */
    suspend fun uploadCourseImage(imagePath: String, fromOther: Boolean) {
        // Posting processing before the upload lets the UI show progress at once. A null upload
        // result, an empty objectKey and a thrown exception all end in failed. After a successful
        // upload the status is left to importCourseByAI and to later task updates.
        try {
            // 立即更新AI状态为处理中，提供即时反馈
            aiTaskStatusResult.postValue(AITaskStatusResult.processing())
            
            // The upload runs on the IO dispatcher whatever context the caller uses.
            val ossUploadResult = withContext(Dispatchers.IO) {
                CourseRepository.uploadCourseImageByApiResult(imagePath)
            }

            if (ossUploadResult == null || ossUploadResult.objectKey.isNullOrEmpty()) {
                // 上传失败，更新状态为失败
                aiTaskStatusResult.postValue(AITaskStatusResult.failed())
                return
            }

            ossUploadResult.objectKey?.let { objectKey ->
                importCourseByAI(objectKey, fromOther)
            }
        } catch (e: Exception) {
            // 上传过程中发生异常，更新状态为失败
            aiTaskStatusResult.postValue(AITaskStatusResult.failed())
        }
    }
    
    /**
     * AI导入课程
     * @param ossKey 图片在 OSS 中的 key
     * @param fromOther 导入来源标记
     */
    private suspend fun importCourseByAI(
        ossKey: String,
        fromOther: Boolean
    ) {
        try {
            // The semester is read from SemesterInfoManager at call time. When no semester is
            // known, the import is sent with an empty id.
            val currentSemesterInfo = SemesterInfoManager.getCurrentSemesterInfo()
            val semesterId = currentSemesterInfo?.id ?: ""
            val response = withContext(Dispatchers.IO) {
                CourseRepository.importCourseByAIApiResult(
                    semesterId = semesterId,
                    ossKey = ossKey,
                    isFromAi = fromOther
                )
            }

            // Success needs both a successful response and data.result set to true. On success,
            // aiTaskStatusResult is left unchanged and only an AI_IMPORT change event is
            // broadcast. Any other outcome shows the server message, or a default text, as a toast
            // and marks the task failed.
            if (response?.isSuccessful() == true && response.data?.result == true) {
                // 导入成功，发送课程数据变更事件
                LiveEventBus.send(
                    CourseDataChangeEvent(
                        CourseDataChangeEvent.CourseAction.AI_IMPORT,
                        message = "AI导入成功"
                    ), false
                )
            } else {
                // 导入失败，提示错误信息
                val errorMessage = response?.message ?: "AI导入失败"
                toastMessage.postValue(errorMessage)
                
                // 更新AI状态为失败
                aiTaskStatusResult.postValue(AITaskStatusResult.failed())
            }
        } catch (e: Exception) {
            // 导入过程中发生异常，更新状态为失败
            aiTaskStatusResult.postValue(AITaskStatusResult.failed())
        }
    }
    
    /**
     * 查询AI任务状态
     * @param context 调用来源描述
     * @param isPolling 是否来自轮询
     */
    private suspend fun fetchAITaskStatus(context: String, isPolling: Boolean = false): AITaskStatusResult? {
        // Any exception from the request or from processing becomes null. The polling loop treats
        // null as no answer and keeps waiting.
        return try {
            val response = withContext(Dispatchers.IO) {
                CourseRepository.getAITaskStatusApiResult()
            }
            processAITaskStatusResult(response, isPolling)
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * 处理AI任务状态响应的通用逻辑
     * @param response 响应结果
     * @param isPolling 是否来自轮询
     * @return 处理后的AI任务状态结果
     */
    internal fun processAITaskStatusResult(
        response: BaseResponse<AITaskStatusResult>?,
        isPolling: Boolean = false
    ): AITaskStatusResult? {
        // Only a successful response that has data is processed. Anything else returns null
        // without touching LiveData.
        if (response?.isSuccessful() == true && response.data != null) {
            val taskStatusResult = response.data!!
            val taskId = taskStatusResult.taskId
            
            // 检查是否已经处理过这个任务ID（推送优先）
            if (taskId != null && !taskStatusResult.isPop && processedTaskIds.contains(taskId)) {
                // A task already recorded as finished, when this result is not marked to pop, is
                // returned without being posted. This keeps a stale poll from overwriting what a
                // push or an earlier poll delivered. Example: a push records task t1; a later poll
                // for t1 with isPop false returns here.
                return taskStatusResult
            }
            
            // 更新AI任务状态数据
            aiTaskStatusResult.postValue(taskStatusResult)
            
            // 如果任务完成且有有效的taskId，添加到已处理集合中
            if (taskStatusResult.taskStatus == AITaskStatusResult.AITaskStatus.SUCCESS.code ||
                taskStatusResult.taskStatus == AITaskStatusResult.AITaskStatus.FAILED.code) {
                // Only terminal states that have a task id are recorded. PROCESSING and INIT
                // results stay eligible to be posted on every poll.
                if (taskId != null) {
                    processedTaskIds.add(taskId)
                }
            }
            
            // 如果是轮询数据，处理任务完成和失败逻辑
            if (isPolling) {
                // Poll results also go through the pop-dependent handling, which regroups the
                // course data when the task succeeds.
                handlePollingTaskStatus(taskStatusResult)
            }
            
            return taskStatusResult
        } else {
            return null
        }
    }
    
    /**
     * 处理轮询数据的特殊逻辑
     * @param taskStatusResult 任务状态结果
     * @return 是否为终态（true表示成功或失败，false表示其他情况）
     */
    private fun handlePollingTaskStatus(taskStatusResult: AITaskStatusResult): Boolean {
        // 不需要弹出的结果不做处理
        if (!taskStatusResult.isPop) {
            // Results with isPop false are ignored here, so a successful task that is not meant to
            // pop does not trigger a refresh.
            return false
        }
        
        // Statuses are compared by their code. A code matching none of the four branches falls
        // through to false.
        when (taskStatusResult.taskStatus) {
            // On SUCCESS only the in-memory courseData is regrouped and reposted. Nothing is
            // fetched from the network.
            AITaskStatusResult.AITaskStatus.SUCCESS.code -> {
                // 刷新课程数据
                refreshCourseData()
                return true
            }
            AITaskStatusResult.AITaskStatus.FAILED.code -> {
                return true
            }
            AITaskStatusResult.AITaskStatus.PROCESSING.code -> {
                // 继续轮询
                return false
            }
            AITaskStatusResult.AITaskStatus.INIT.code -> {
                // 继续轮询
                return false
            }
        }
        
        return false
    }

    // ========== 轮询任务状态 ==========

    /**
     * 开始AI任务轮询
     * 先立即查询一次，如果是终态则直接结束；否则每隔10秒查询一次，
     * 直到结果无需弹出、进入终态或协程取消
     */
    fun startAITaskPolling() {
        // 取消已有的轮询任务
        stopAITaskPolling()
        
        // Calling stopAITaskPolling first keeps at most one polling job per instance. The job runs
        // in viewModelScope, so it is cancelled when the view model is cleared.
        aiPollingJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // 立即查询一次，如果是终态则直接结束
                val initialResult = fetchAITaskStatus("轮询-初始", true)
                // A null initial result, from a failed request or an unsuccessful response, does
                // not stop polling. Only SUCCESS or FAILED returns early.
                if (initialResult != null) {
                    when (initialResult.taskStatus) {
                        AITaskStatusResult.AITaskStatus.SUCCESS.code,
                        AITaskStatusResult.AITaskStatus.FAILED.code -> {
                            return@launch
                        }
                        else -> { }
                    }
                }

                // 协程活跃时持续轮询
                while (isActive) {
                    // The wait comes before each query, so the first repeat follows the initial
                    // query by ten seconds. Cancellation during the delay throws, and the catch
                    // below ends the job.
                    delay(10000)

                    val result = fetchAITaskStatus("轮询", true)

                    // A null result keeps the loop going. Example: INIT with isPop true continues
                    // polling, while PROCESSING with isPop false stops it even though the task has
                    // not finished.
                    if (result != null) {
                        // 无需弹出的结果结束轮询
                        if (!result.isPop) {
                            break
                        }
                        // 终态（任务完成/失败）结束轮询
                        if (result.taskStatus == AITaskStatusResult.AITaskStatus.SUCCESS.code ||
                            result.taskStatus == AITaskStatusResult.AITaskStatus.FAILED.code) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // 轮询异常时直接结束
            }
        }
    }
    
    /**
     * 停止AI任务轮询
     */
    fun stopAITaskPolling() {
        // Cancellation is cooperative: the loop stops at its next delay or isActive check.
        aiPollingJob?.cancel()
        aiPollingJob = null
    }
    
    /**
     * 清除AI任务状态结果
     */
    fun clearAITaskStatusResult() {
        // postValue can be called from any thread; the main thread applies the value later.
        aiTaskStatusResult.postValue(null)
    }
    
    /**
     * 分享课表排布
     */
    fun shareCourseSchedule() {
        // The whole flow runs on IO, so the inner withContext does not switch threads. A null
        // cipher response becomes an ERROR result. Any exception becomes an ERROR whose message is
        // the formatted prefix string with the exception message.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val shareCipherInfo = withContext(Dispatchers.IO) {
                    CourseRepository.getShareCipherApiResult()
                }
                
                if (shareCipherInfo != null) {
                    // 构建分享链接
                    val shareHavanaId = DecryptUtil.encryptUserId(UserCenter.getUIDSync()) ?: ""
                    val shareSemesterId = getCurrentSemesterId() ?: ""
                    val fullShareLinkUrl = "tmallcampus://course/preview?shareHavanaId=${shareHavanaId}&shareSemesterId=${shareSemesterId}"

                    // 构建分享数据
                    val shareData = ShareData(
                        shareCipherInfo.shareLinkTitle ?: Resource.getString(R.string.my_course_schedule),
                        shareCipherInfo.shareLinkDesc ?: Resource.getString(R.string.check_my_course_arrangement),
                        shareCipherInfo.shareLinkImage,
                        shareCipherInfo.shareLinkUrl,
                        shareCipherInfo.cipher,
                        ShareType.LINK.type, // 分享类型
                        null,
                        shareCipherInfo.shareLinkImage, // 使用相同的图片URL
                        fullShareLinkUrl
                    )
                    
                    // 构建分享信息
                    val shareInfo = ShareInfo(
                        "panel", // 使用面板分享渠道
                        shareData,
                        """{"source":"course_schedule_share"}""", // 分享来源标记
                        true // 保存图片
                    )
                    
                    // 发送成功回调
                    courseShareResult.postValue(
                        CourseShareResult(
                            status = CourseShareResult.Status.SUCCESS, 
                            message = Resource.getString(R.string.share_cipher_generate_success),
                            shareInfo = shareInfo
                        )
                    )
                } else {
                    courseShareResult.postValue(
                        CourseShareResult(
                            CourseShareResult.Status.ERROR, 
                            Resource.getString(R.string.share_cipher_generate_failed)
                        )
                    )
                }
            } catch (e: Exception) {
                courseShareResult.postValue(
                    CourseShareResult(
                        CourseShareResult.Status.ERROR, 
                        Resource.getString(R.string.share_exception_prefix, e.message ?: "")
                    )
                )
            }
        }
    }
    
    /**
     * 初始化数据
     * 第一步：加载学期数据和本地缓存数据，立即显示
     * 第二步：加载网络数据，然后启动AI任务轮询
     */
    fun initializeData() {
        // Order matters here: the semester is loaded first because loadCourseData reads the
        // current semester id. Polling starts only after the network load returns.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 从 KV 中恢复引导展示标志
                guideDidShow = KVPreferences.get(KEY_COURSE_GUIDE_SHOWED, false)

                // 首先加载学期数据
                initializeSemester()
                // Loading stays true until non-empty cached courses are shown or the network load
                // finishes. With an empty cache, the spinner waits for the network.
                courseDataLoading.postValue(true)

                // 立即尝试加载缓存数据，让用户快速看到内容
                val cachedData = CourseRepository.getCachedCourseData()
                // The cached response is kept in courseResponse so that later edits can be written
                // back even if the network load fails.
                if (cachedData != null) {
                    // 先将完整响应保存到成员变量，以便更新缓存
                    courseResponse = cachedData
                    
                    // 从 timeTable 中合并上午、下午、晚上的节次时间
                    val mergedItems = mutableListOf<CourseTimeTableItem>()
                    // Sections are concatenated in the order morning, afternoon, evening. Any
                    // missing list is skipped.
                    cachedData.timeTable?.let { wrapper ->
                        wrapper.morningList?.let { list -> mergedItems.addAll(list) }
                        wrapper.afternoonList?.let { list -> mergedItems.addAll(list) }
                        wrapper.eveningList?.let { list -> mergedItems.addAll(list) }
                    }
                    sectionTime = mergedItems
                    processSectionTime()
                    
                    val courseList = cachedData.courseList
                    // An empty cached course list still applies the section times, but it neither
                    // replaces courseData nor posts groups.
                    if (!courseList.isNullOrEmpty()) {
                        courseData = courseList
                        processCourseDataAndNotifyCalendar(courseData)
                        courseDataLoading.postValue(false)
                    }
                }
                
                // 然后加载网络数据
                loadCourseData()

                // 启动AI任务轮询（非终态自动轮询，终态立即返回）
                startAITaskPolling()

            } catch (e: Exception) {
                // Any exception, including one thrown from loadCourseData, clears loading and
                // skips starting the polling.
                courseDataLoading.postValue(false)
            }
        }
    }
    
    /**
     * 重新初始化数据（学期不存在时调用）
     */
    fun reinitializeData() {
        // 清除学期缓存
        SemesterInfoManager.clearSemesterCache()
        // 重新初始化
        initializeData()
    }
    
    /**
     * 加载课表数据
     * 使用完整课表接口获取完整数据，包含时间信息
     */
    suspend fun loadCourseData() {
        // This runs on the caller's dispatcher; initializeData calls it from IO. The request is
        // keyed by the current semester id.
        val cachedSemesterInfo = SemesterInfoManager.getCurrentSemesterInfo()
        val semesterId = cachedSemesterInfo?.id ?: ""

        val response = CourseRepository.loadCourseData(semesterId)
        // Success needs both a successful status and data. A successful response whose courseList
        // is null clears courseData to an empty list.
        if (response?.isSuccessful() == true && response.data != null) {
            // 先将完整响应保存到成员变量，以便更新缓存
            courseResponse = response.data
            
            val networkData = response.data?.courseList ?: emptyList()
            // 提取时间信息
            val timeTableData = response.data?.timeTable
            // Without a timetable, the previous section times are cleared, so sectionTimeMap
            // becomes empty.
            timeTableData?.let { wrapper ->
                val mergedItems = mutableListOf<CourseTimeTableItem>()
                wrapper.morningList?.let { list -> mergedItems.addAll(list) }
                wrapper.afternoonList?.let { list -> mergedItems.addAll(list) }
                wrapper.eveningList?.let { list -> mergedItems.addAll(list) }
                sectionTime = mergedItems
            } ?: run {
                sectionTime = emptyList()
            }
            processSectionTime()
            
            courseData = networkData
            processCourseDataAndNotifyCalendar(networkData)
            courseDataLoading.postValue(false)
            // Every successful load re-arms the missing-semester retry.
            semesterReinitialized = false
        } else {
            courseDataLoading.postValue(false)
            
            // On failure, the server message is shown if present, otherwise a default string.
            // courseData and the groups keep their previous values, such as those from the cache.
            val responseMessage = response?.message ?: Resource.getString(R.string.load_course_data_failed)
            
            // 显示 toast 提示
            toastMessage.postValue(responseMessage)
            
            // 检查错误码是否为学期不存在
            val errorCode = response?.code?.value ?: ""
            // On a missing semester, this clears the semester cache and starts a whole new
            // initialisation once, which includes another network load and a restart of polling.
            if (errorCode == SEMESTER_NOT_EXIST_CODE && !semesterReinitialized) {
                // The flag is set before the call, so a second missing-semester error before any
                // success does not reinitialize again. Example: the load fails with the code, the
                // flag becomes true and reinitializeData runs. If its load fails the same way,
                // only the toast is shown.
                semesterReinitialized = true
                // 重新初始化数据（会重新加载学期信息）
                reinitializeData()
            }
        }
    }
    
    /**
     * 初始化学期数据
     * 加载失败时忽略异常，继续后续的初始化流程
     */
    private suspend fun initializeSemester() {
        try {
            SemesterInfoManager.loadSemesterInfo()
        } catch (e: Exception) {
            // 学期加载失败不影响后续流程
        }
    }
    
    /**
     * 刷新课程数据
     */
    fun refreshCourseData() {
        // Regroups the current in-memory courseData without reloading it. The poll and push paths
        // call it when an AI task succeeds. Loading is cleared whether or not grouping throws.
        try {
            refreshWeeklyGroupedCourseData(buildWeeklyGroupedCourseData(processCoursesGrouping(courseData)))
            courseDataLoading.postValue(false)
        } catch (e: Exception) {
            courseDataLoading.postValue(false)
        }
    }
    /**
     * 根据课程ID删除课程
     */
    fun removeCourseById(courseId: String) {
        // The id arrives as a string and is compared as a Long, so a non-numeric id does nothing.
        // Every course with that id is removed.
        val mutableList = courseData.toMutableList()
        val id = courseId.toLongOrNull()
        if (id != null) {
            // Nothing is regrouped or cached when no course matched.
            if (mutableList.removeAll { it.id == id }) {
                courseData = mutableList
                groupCourseData() // 重新分组和合并
                // 通知日历更新
                processCourseDataAndNotifyCalendar(courseData)
                // 更新缓存，确保缓存同步
                val updatedResponse = courseResponse?.copy(courseList = courseData)
                // The cache is written only when a full response was loaded earlier and a semester
                // is current. The data-class copy keeps the timetable and other fields and swaps
                // only the course list.
                val semesterId = SemesterInfoManager.getCurrentSemesterInfo()?.id
                if (semesterId != null && updatedResponse != null) {
                    CourseRepository.saveCourseDataToCache(semesterId, updatedResponse)
                }
            }
        }
    }
    
    /**
     * 发送课程数据变更事件
     * @param action 变更操作
     * @param courseList 相关的课程数据（可选）
     * @param message 变更消息（可选）
     * @param courseId 相关的课程ID（可选）
     */
    private fun sendCourseDataChangeEvent(
        action: CourseDataChangeEvent.CourseAction,
        courseList: List<CourseInfo>? = null,
        message: String? = null,
        courseId: String? = null
    ) {
        // The event constructor takes courseId before message, unlike this method's own parameter
        // order, so the arguments are passed in the constructor's order.
        LiveEventBus.send(
            CourseDataChangeEvent(
                action,
                courseList,
                courseId,
                message
            ), false
        )
    }
    
    /**
     * 增量更新课程数据
     * @param courses 需要更新/添加的课程列表
     * @param isDelete 是否为删除操作，true为删除，false为新增/修改
     */
    fun updateCourses(courses: List<CourseInfo>, isDelete: Boolean = false) {
        // The method works on a copy and assigns it back, so the previous list object is not
        // mutated.
        val mutableList = courseData.toMutableList()

        if (isDelete) {
            // Deletion matches by id only; the other fields of the passed courses are ignored.
            val idsToDelete = courses.map { it.id }.toSet()
            mutableList.removeAll { it.id in idsToDelete }
        } else {
            // Each course is upserted by id: the first course with a matching id is replaced in
            // place, otherwise the course is appended. Example: [A(1), B(2)] with input [B'(2),
            // C(3)] gives [A(1), B'(2), C(3)].
            courses.forEach { newCourse ->
                val index = mutableList.indexOfFirst { it.id == newCourse.id }
                if (index != -1) {
                    mutableList[index] = newCourse
                } else {
                    mutableList.add(newCourse)
                }
            }
        }

        courseData = mutableList
        groupCourseData() // 重新分组和合并
        processCourseDataAndNotifyCalendar(mutableList)
        // 更新缓存
        val updatedResponse = courseResponse?.copy(courseList = courseData)
        // The cache rule is the same as in removeCourseById: a loaded response and a current
        // semester are both required.
        val semesterId = SemesterInfoManager.getCurrentSemesterInfo()?.id
        if (semesterId != null && updatedResponse != null) {
            CourseRepository.saveCourseDataToCache(semesterId, updatedResponse)
        }
    }

    /**
     * 对课程进行分组
     */
    private fun groupCourseData() {
        // Same pipeline as processCourseDataAndNotifyCalendar: group by day and overlap, spread
        // over the weeks, then post.
        refreshWeeklyGroupedCourseData(buildWeeklyGroupedCourseData(processCoursesGrouping(courseData)))
    }
    
    /**
     * 发射按周分组后的课程数据
     */
    private fun refreshWeeklyGroupedCourseData(weeklyData: Map<Int, List<CourseGroup>>) {
        // postValue lets IO coroutines call this. If several posts happen before the main thread
        // runs, only the last value is delivered.
        weeklyGroupedCourseData.postValue(weeklyData)
    }
    
    /**
     * 获取当前学期 ID
     */
    fun getCurrentSemesterId(): String? {
        // Exceptions from SemesterInfoManager become null. shareCourseSchedule treats null as
        // having no semester.
        return try {
            val semesterInfo = SemesterInfoManager.getCurrentSemesterInfo()
            semesterInfo?.id
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * 处理课程数据和合并课程，然后通知日历界面更新
     */
    private fun processCourseDataAndNotifyCalendar(courseInfos: List<CourseInfo>) {
        
        // 第一步：按天合并重叠课程
        val groupedCourses = processCoursesGrouping(courseInfos)

        val weeklyData = buildWeeklyGroupedCourseData(groupedCourses)
        
        // 最终更新数据
        refreshWeeklyGroupedCourseData(weeklyData)
    }

    /**
     * 按周生成分周展示数据。
     */
    private fun buildWeeklyGroupedCourseData(groupedCourses: List<CourseGroup>): Map<Int, List<CourseGroup>> {
        // For each week from 1 to MAX_WEEK_COUNT, every group is copied with that week's name,
        // sections and color. The linked map keeps the weeks in ascending order, followed by the
        // -1 entry. That entry holds the groups unchanged, in gray and with the primary course's
        // name.
        val weeklyDataMap = linkedMapOf<Int, List<CourseGroup>>()
        for (week in 1..CourseConstants.MAX_WEEK_COUNT) {
            val weeklyData = groupedCourses.map { group ->
                val allCourses = group.allCourses
                // A group with no course in a given week stays gray, keeps the primary name and
                // has isCurrentWeek set to false. So every week lists every group.
                var color = CourseColor.DEFAULT_GRAY
                var name = group.displayCourse.name ?: ""
                var sectionStart = group.sectionStart
                var sectionEnd = group.sectionEnd
                val isWeekMatched: Boolean
                
                // Color comes from the hash of the course name, so the same name always gets the
                // same color. A null name hashes to 0.
                if (group.displayCourse.weekArray.contains(week)) {
                    // displayCourse 在当前周有课，直接使用它的信息
                    color = CourseColor.getColor(group.displayCourse.name.hashCode())
                    isWeekMatched = true
                } else {
                    // displayCourse 在当前周没课，需要找到在当前周有课的课程来确定颜色和名称
                    val weekDisplayCourse = allCourses.filter { course ->
                        course.weekArray.contains(week)
                    }.firstOrNull()
                    
                    // The first course in allCourses (sorted by start section) that runs this week
                    // supplies the name and sections. Example: A runs weeks 1-8 in sections 1-2
                    // and is the primary, and B runs weeks 9-16 in sections 3-4. In week 10 the
                    // cell shows B, with sections 3-4 and B's color.
                    if (weekDisplayCourse != null) {
                        color = CourseColor.getColor(weekDisplayCourse.name.hashCode())
                        name = weekDisplayCourse.name ?: ""
                        sectionStart = weekDisplayCourse.sectionStart
                        sectionEnd = weekDisplayCourse.sectionEnd
                        isWeekMatched = true
                    } else {
                        isWeekMatched = false
                    }
                }
                
                group.copy(
                    sectionStart = sectionStart,
                    sectionEnd = sectionEnd,
                    color = color,
                    displayName = name,
                    isCurrentWeek = isWeekMatched
                )
            }
            // This list is empty only when there are no groups, so the weeks are either all
            // present or all absent.
            if (weeklyData.isNotEmpty()) {
                weeklyDataMap[week] = weeklyData
            }
        }

        if (groupedCourses.isNotEmpty()) {
            weeklyDataMap[-1] = groupedCourses
        }
        
        return weeklyDataMap
    }
    
    /**
     * 按星期几分组并合并重叠课程
     */
    private fun processCoursesGrouping(courses: List<CourseInfo>): List<CourseGroup> {
        // Courses whose dayOfWeek is outside 1..7 are bucketed but never processed, so they appear
        // in no group.
        val resultGroups = mutableListOf<CourseGroup>()
        
        // 按星期几分组（1=周一, 7=周日）
        val coursesByDay = mutableMapOf<Int, MutableList<CourseInfo>>()
        courses.forEach { course ->
            val day = course.dayOfWeek
            if (!coursesByDay.containsKey(day)) {
                coursesByDay[day] = mutableListOf()
            }
            coursesByDay[day]!!.add(course)
        }
        
        // 按周一到周日的顺序对每一天的课程进行合并处理
        for (day in 1..7) {
            coursesByDay[day]?.let { dayCourses ->
                if (dayCourses.isNotEmpty()) {
                    val dayGroups = processDailyCourseGrouping(dayCourses)
                    resultGroups.addAll(dayGroups)
                }
            }
        }
        
        // 按星期和开始节次排序
        return resultGroups.sortedWith(
            compareBy({ it.dayOfWeek }, { it.sectionStart })
        )
    }
    
    /**
     * 处理单天课程的合并逻辑
     * 寻找重叠的所有课程，然后合并
     */
    private fun processDailyCourseGrouping(dailyCourses: List<CourseInfo>): List<CourseGroup> {
        // Courses are sorted by start and then end, so the earliest course seeds each cluster.
        // processedCourseIds is keyed by id, so two courses that share an id are treated as one
        // and the second is skipped.
        val dayGroups = mutableListOf<CourseGroup>()
        val processedCourseIds = mutableSetOf<Long>()
        
        // 按开始节次排序
        val sortedCourses = dailyCourses.sortedWith(compareBy<CourseInfo> { it.sectionStart }.thenBy { it.sectionEnd })
        
        for (currentCourse in sortedCourses) {
            // 如果当前课程已经被处理过，跳过
            if (processedCourseIds.contains(currentCourse.id)) {
                continue
            }
            
            // 寻找与当前课程时间重叠的所有课程（直接或传递重叠）
            val overlappingCoursesGroup = findOverlappingCourses(currentCourse, sortedCourses, processedCourseIds)
            
            if (overlappingCoursesGroup.isNotEmpty()) {
                // 计算合并后的节次范围
                val minSection = overlappingCoursesGroup.minOf { it.sectionStart }
                val maxSection = overlappingCoursesGroup.maxOf { it.sectionEnd }
                
                // 选择主课程（最早开始节次中创建时间早的）
                val startSectionCourses = overlappingCoursesGroup.filter { it.sectionStart == minSection }
                // Among the courses starting at minSection, the one with the earliest gmtCreate
                // becomes the displayed course.
                val primaryCourse = startSectionCourses.minByOrNull { it.gmtCreate } 
                    ?: overlappingCoursesGroup.first()

                // 创建分组
                val group = CourseGroup(
                    dayOfWeek = currentCourse.dayOfWeek,
                    sectionStart = minSection,
                    sectionEnd = maxSection,
                    displayCourse = primaryCourse,
                    allCourses = overlappingCoursesGroup.sortedBy { it.sectionStart },
                    color = CourseColor.DEFAULT_GRAY,
                    displayName = primaryCourse.name ?: ""
                )
                
                dayGroups.add(group)
                
                // 标记这些课程已被处理
                overlappingCoursesGroup.forEach { course ->
                    processedCourseIds.add(course.id)
                }
            }
        }
        
        return dayGroups
    }
    
    /**
     * 寻找与指定课程重叠的所有课程（包括连锁重叠）
     */
    private fun findOverlappingCourses(
        targetCourse: CourseInfo,
        allCourses: List<CourseInfo>,
        processedCourses: Set<Long>
    ): List<CourseInfo> {
        // This is a breadth-first search. Each course taken from the queue joins the group, and
        // every unvisited, unprocessed course overlapping it is queued, so overlap is followed
        // transitively. Example: A 1-2, B 2-3 and C 3-4 form one group even though A and C do not
        // overlap.
        val overlappingGroup = mutableListOf<CourseInfo>()
        val queue = ArrayList<CourseInfo>()
        val visited = mutableSetOf<Long>() // 防止重复访问
        
        queue.add(targetCourse)
        while (queue.isNotEmpty()) {
            val currentCourse = queue.removeAt(0)
            // A course can be queued several times before it is visited; this check drops the
            // repeats.
            if (visited.contains(currentCourse.id) || processedCourses.contains(currentCourse.id)) {
                continue
            }
            
            overlappingGroup.add(currentCourse)
            visited.add(currentCourse.id)
            for (candidate in allCourses) {
                if (visited.contains(candidate.id) || processedCourses.contains(candidate.id)) {
                    continue
                }
                if (hasTimeOverlap(currentCourse, candidate)) {
                    queue.add(candidate)
                }
            }
        }
        
        return overlappingGroup
    }
    
    /**
     * 检查两门课程是否有时间重叠
     */
    private fun hasTimeOverlap(course1: CourseInfo, course2: CourseInfo): Boolean {
        // Section ends are inclusive. 1-2 and 2-3 overlap because max(1,2)=2 <= min(2,3)=2, while
        // 1-2 and 3-4 do not because 3 > 2.
        if (course1.dayOfWeek != course2.dayOfWeek) {
            return false
        }
        
        return max(course1.sectionStart, course2.sectionStart) <= min(course1.sectionEnd, course2.sectionEnd)
    }

    /**
     * Maps each section number to its start and end times joined by a newline; when two items
     * share a number, the later one wins. Example: section 3 from 10:00 to 10:45 becomes "3" ->
     * "10:00\n10:45".
     */
    private fun processSectionTime() {
        sectionTimeMap = sectionTime.associate {
            it.sectionNO.toString() to "${it.startTime}\n${it.endTime}"
        }
    }

    /**
     * 标记引导已展示，并持久化到 KV
     */
    fun markGuideDidShow() {
        // The flag persists across launches; initializeData reads it back.
        guideDidShow = true
        KVPreferences.put(KEY_COURSE_GUIDE_SHOWED, true)
    }

    /**
     * 清除引导展示标志
     */
    fun clearGuideDidShow() {
        // Removing the key makes the next read fall back to false.
        guideDidShow = false
        KVPreferences.remove(KEY_COURSE_GUIDE_SHOWED)
    }

    // ========== AI任务推送处理 ==========

    /** 处理推送任务状态并更新状态 */
    private fun handlePushTaskStatusResult(taskResult: AITaskStatusResult) {
        // Push results are recorded in processedTaskIds for every status, not only terminal ones,
        // and are always posted. A later poll result for the same task with isPop false is then
        // skipped. Only SUCCESS regroups the in-memory courses.
        viewModelScope.launch(Dispatchers.IO) {
            // 推送结果优先：记录任务ID，避免轮询重复处理
            val taskId = taskResult.taskId
            if (taskId != null) {
                processedTaskIds.add(taskId)
            }
            aiTaskStatusResult.postValue(taskResult)
            if (taskResult.taskStatus == AITaskStatusResult.AITaskStatus.SUCCESS.code) {
                refreshCourseData()
            }
        }
    }

    /** AI任务状态接收回调 */
    override fun onAITaskStatusReceived(result: AITaskStatusResult) {
        // CoursePushProcessor calls this for the registered observer. The work moves into
        // viewModelScope on IO.
        handlePushTaskStatusResult(result)
    }

}
