/*
 * Backs the course edit screen: it holds one course as a list of time slots in LiveData, edits
 * that list by index, checks it, and sends it to CourseRepository to create or update the course,
 * or deletes it. The screen calls initializeData first. That sets edit or add mode, posts the
 * title and delete-button state, and seeds the list. After that, the update methods change items,
 * and saveCourse or deleteCourse make the network call. Outcomes come back as SaveResult values on
 * saveResult and deleteResult, and successful writes are also broadcast as CourseDataChangeEvent
 * through LiveEventBus. Every LiveData write here uses postValue, so these methods can be called
 * from background threads.
 */
package com.tmall.campus.course.edit

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.course.R
import com.tmall.campus.course.event.CourseDataChangeEvent
import com.tmall.campus.course.home.CourseInfo
import com.tmall.campus.course.semester.SemesterInfoManager
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.ui.util.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 课程编辑页面ViewModel
 *
 * 负责课程编辑的业务逻辑处理，包括：
 * 1. 课程数据管理（编辑模式/添加模式）
 * 2. 课程时间安排管理
 * 3. 网络数据同步
 * 4. 用户交互响应
 * 5. 重要信息的二次确认
 */
class CourseEditViewModel : ViewModel() {

    // Repository 使用 object 单例

    // ==================== 基础数据状态 ====================

    /** 课程ID（编辑模式使用） */
    var courseId: String? = null
    /**
     * Taken from the current semester when initializeData runs, not from the course; deleteCourse
     * refuses to run while it is null.
     */
    var semesterId: String? = null
    /**
     * True only when initializeData received a course; it chooses updateCourse over createCourse
     * in saveCourse and allows the edit branch of handleSaveResult.
     */
    var isEditMode: Boolean = false

    /** 页面标题 */
    val pageTitle = MutableLiveData<String>()

    /** 删除按钮是否可见 */
    val deleteButtonVisible = MutableLiveData(false)

    // ==================== 课程时间管理 ====================

    /** 课程列表（包含多个课程时间） */
    val courseList = MutableLiveData<MutableList<CourseInfo>>(mutableListOf())

    // ==================== 操作结果状态 ====================

    /** 保存操作结果 */
    val saveResult = MutableLiveData<SaveResult>()

    /** 删除操作结果 */
    val deleteResult = MutableLiveData<SaveResult>()

    /** 课程冲突状态 */
    val courseConflict = MutableLiveData<List<CourseInfo>>()

    /** 当前学期信息（用于获取学期开始时间） */
    val semesterInfo = MutableLiveData<SemesterInfo?>()

    /** 课程删除成功回调 */
    var onCourseDeletedCallback: ((String) -> Unit)? = null

    // ==================== 初始化方法 ====================

    /**
     * 初始化ViewModel数据
     *
     * @param courseInfo 传入的课程信息（编辑模式）
     * @param addWeek 添加模式下的周几（1=周一，7=周日）
     * @param addStart 添加模式下的开始时间段
     * @param addEnd 添加模式下的结束时间段
     */
    fun initializeData(courseInfo: CourseInfo?, addWeek: Int, addStart: Int, addEnd: Int) {
        // Save and delete read these three fields later, not the passed course, so they are set
        // before either setup method runs.
        courseId = courseInfo?.id?.toString()
        semesterId = SemesterInfoManager.getCurrentSemesterInfo()?.id
        isEditMode = courseInfo != null

        // 加载课程数据
        if (courseInfo != null) {
            // 编辑模式
            setupEditMode(courseInfo)
        } else {
            // 添加模式
            setupCreateMode(addWeek, addStart, addEnd)
        }

        // 加载当前学期信息（用于获取学期开始时间）
        loadCurrentSemester()
    }

    /**
     * 设置编辑模式
     *
     * @param courseInfo 要编辑的课程信息
     */
    fun setupEditMode(courseInfo: CourseInfo?) {
        // Edit mode shows the delete button and replaces the whole list with a single item holding
        // the passed course; a null course leaves the list as it was.
        pageTitle.postValue(Resource.getString(R.string.edit_course_title))
        deleteButtonVisible.postValue(true)

        // 将课程信息添加到管理列表中
        courseInfo?.let { courseList.postValue(mutableListOf(it)) }
    }

    /**
     * 设置添加模式
     *
     * @param addWeek 添加模式下的周几（1=周一，7=周日）
     * @param addStart 添加模式下的开始时间段
     * @param addEnd 添加模式下的结束时间段
     */
    fun setupCreateMode(addWeek: Int, addStart: Int, addEnd: Int) {
        // Example: addWeek=3, addStart=1, addEnd=2 appends an item on day 3, sections 1 to 2. If
        // any of the three is 0 or less, addNewCourseTime appends a copy of the first item or a
        // default item instead.
        pageTitle.postValue(Resource.getString(R.string.add_course_title))
        deleteButtonVisible.postValue(false)

        // 如果提供了具体的时间参数，使用它们创建新的课程时间
        if (addWeek > 0 && addStart > 0 && addEnd > 0) {
            addNewCourseTimeWithParams(addWeek, addStart, addEnd)
        } else {
            // 兼容原有逻辑
            addNewCourseTime()
        }
    }
    
    // ==================== 课程时间管理方法 ====================

    /**
     * 添加新的课程时间段
     * 如果列表为空，则添加默认课程时间；如果列表不为空，则复制第一个课程时间设置
     */
    fun addNewCourseTime() {
        // The existing list object is mutated in place and then re-posted, so courseList.value
        // already holds the new item even before the post reaches the main thread.
        val currentList = courseList.value ?: mutableListOf()

        // 创建新课程时间
        val newCourseInfo = if (currentList.isNotEmpty()) {
            // 列表不为空，复制第一个课程时间设置，但节数置空
            val lastCourseInfo = currentList.first()
            // The copy keeps the first item's other fields but zeroes both sections, so
            // validateCourseData rejects the save until sections are picked for this slot.
            lastCourseInfo.copy(
                sectionStart = 0,
                sectionEnd = 0
            )
        } else {
            // 列表为空，创建默认课程时间
            createDefaultCourseInfo()
        }

        // 添加新课程到列表末尾
        currentList.add(newCourseInfo)
        courseList.postValue(currentList)
    }
    
    /**
     * 添加新的课程时间段（使用传入的参数）
     * 复制第一个课程项，但使用指定的添加模式参数
     *
     * @param day 周几（1=周一，7=周日）
     * @param startTime 开始节数
     * @param endTime 结束节数
     */
    fun addNewCourseTimeWithParams(day: Int, startTime: Int, endTime: Int) {
        val currentList = courseList.value ?: mutableListOf()

        // 创建新课程时间，复制第一个课程项的内容，但使用指定的时间参数
        val newCourseInfo = if (currentList.isNotEmpty()) {
            // 列表不为空，复制第一个课程的内容，但不使用传入的周次信息
            val firstCourseInfo = currentList.first()
            // Unlike addNewCourseTime, the copy takes the given day and sections, so the new slot
            // needs no further section choice to pass validation.
            firstCourseInfo.copy(
                dayOfWeek = day,
                sectionStart = startTime,
                sectionEnd = endTime
            )
        } else {
            // 列表为空，创建默认课程时间，但使用指定的时间参数
            createDefaultCourseInfo(day, startTime, endTime)
        }

        // 添加新课程到列表末尾
        currentList.add(newCourseInfo)
        courseList.postValue(currentList)
    }
    
    /**
     * 创建默认的课程信息
     *
     * @param dayOfWeek 周几（默认1）
     * @param sectionStart 开始节数（默认1）
     * @param sectionEnd 结束节数（默认1）
     * @return 默认课程信息
     */
    fun createDefaultCourseInfo(
        dayOfWeek: Int = 1,
        sectionStart: Int = 1,
        sectionEnd: Int = 1
    ): CourseInfo {
        // Arguments are positional, so their order must match the CourseInfo constructor; with no
        // arguments the item lands on day 1, sections 1 to 1.
        return CourseInfo(
            0L, // 临时ID，实际保存时会由服务器分配
            System.currentTimeMillis(),
            "",
            "",
            "",
            dayOfWeek,
            sectionStart,
            sectionEnd,
            "",
            "",
            "",
            ""
        )
    }
    
    /**
     * 删除指定的课程时间段
     *
     * @param position 要删除的课程索引
     */
    fun removeCourseTime(position: Int) {
        // Unlike the add methods, removal works on a copy and posts that copy as the new list; an
        // index out of range changes nothing.
        val currentList = courseList.value?.toMutableList() ?: return
        
        if (currentList.isNotEmpty() && position in 0 until currentList.size) {
            currentList.removeAt(position)
            // Removing the last item leaves an empty list, which saveCourse then rejects with
            // course_list_empty_error.
            courseList.postValue(currentList)
        }
    }
    
    /**
     * 更新课程名称
     *
     * @param name 新的课程名称
     * @param position 要更新的课程索引
     */
    fun updateCourseName(name: String?, position: Int) {
        // Name, classroom and teacher edits go through updateCourseField without a re-post, so
        // observers are not told; the next save still reads the changed item.
        updateCourseField(position) { it.copy(name = name) }
    }
    
    /**
     * 更新课程地点
     *
     * @param classroom 新的课程地点
     * @param position 要更新的课程索引
     */
    fun updateCourseLocation(classroom: String?, position: Int) {
        updateCourseField(position) { it.copy(classroom = classroom) }
    }
    
    /**
     * 更新教师信息
     *
     * @param teacher 新的教师名称
     * @param position 要更新的课程索引
     */
    fun updateCourseTeacher(teacher: String?, position: Int) {
        updateCourseField(position) { it.copy(teacher = teacher) }
    }
    
    /**
     * 更新周次信息
     *
     * @param weeks 新的周次信息
     * @param position 要更新的课程索引
     */
    fun updateCourseWeeks(weeks: String?, position: Int) {
        // updateCourseField changes the item without notifying, so the same list is re-posted here
        // to make observers redraw the weeks.
        updateCourseField(position) { it.copy(weeks = weeks) }
        // 强制触发观察者更新，确保UI能收到通知
        courseList.postValue(courseList.value)
    }
    
    /**
     * 更新课程时间安排
     * 同时更新周几、开始时间段和结束时间段
     *
     * @param dayOfWeek 新的周几（1=周一，7=周日）
     * @param startLesson 新的开始时间段
     * @param endLesson 新的结束时间段
     * @param position 要更新的课程索引
     */
    fun updateCourseSchedule(dayOfWeek: Int, startLesson: Int, endLesson: Int, position: Int) {
        updateCourseField(position) { it.copy(dayOfWeek = dayOfWeek, sectionStart = startLesson, sectionEnd = endLesson) }
        // 强制触发观察者更新，确保UI能收到通知
        courseList.postValue(courseList.value)
    }
    
    /**
     * 通用课程字段更新方法（直接修改当前列表，不通知观察者）
     *
     * @param position 要更新的课程索引
     * @param transform 字段更新函数
     */
    fun updateCourseField(position: Int, transform: (CourseInfo) -> CourseInfo) {
        // Replaces the item at position with the transform's copy inside the live list object; a
        // null list or an index outside 0 until size makes this a no-op.
        val currentList = courseList.value ?: return
        
        if (position in 0 until currentList.size) {
            currentList[position] = transform(currentList[position])
        }
    }
    
    // ==================== 数据保存方法 ====================
    
    /**
     * 保存课程信息
     * 根据模式调用相应的API接口（编辑或添加）
     */
    suspend fun saveCourse() {
        // Runs on the IO dispatcher; results leave only through saveResult, and an exception from
        // the repository call is caught and posted as an error with save_error_prefix.
        withContext(Dispatchers.IO) {
            // 验证数据
            val currentList = courseList.value
            if (currentList.isNullOrEmpty()) {
                postSaveError(Resource.getString(R.string.course_list_empty_error))
                return@withContext
            }

            // validateCourseData posts its own error message, so a failed check just stops here,
            // before LOADING is posted.
            if (!validateCourseData(currentList)) {
                return@withContext
            }

            // 发布保存中状态
            saveResult.postValue(SaveResult(SaveResult.Status.LOADING))

            try {
                // 保存课程数据
                val apiResponse = if (isEditMode) {
                    // An edit without a courseId sends an empty string as the id.
                    CourseRepository.updateCourse(courseId ?: "", currentList)
                } else {
                    handleCourseCreation(currentList)
                }

                // In add mode a null here means handleCourseCreation has already posted the error,
                // so nothing more is reported; in edit mode handleSaveResult reports a null reply.
                if (apiResponse == null && !isEditMode) return@withContext

                // For a null edit reply, result?.message and isSuccessful are both null, so
                // handleEditResult picks network_error_message.
                handleSaveResult(apiResponse)

            } catch (e: Exception) {
                postSaveError(Resource.getString(R.string.save_error_prefix, e.message ?: ""))
            }
        }
    }
    
    /**
     * 处理课程创建
     */
    suspend fun handleCourseCreation(currentList: List<CourseInfo>): BaseResponse<CourseApiService.CourseCreateResult>? {
        // Returns null after posting an error: network_error_message for a missing reply, or the
        // server message (or an empty string) for a failed one. A successful reply is returned
        // without checking its courses.
        val response = CourseRepository.createCourse(currentList)

        if (response == null) {
            postSaveError(Resource.getString(R.string.network_error_message))
            return null
        }

        // 如果创建失败，显示错误并不恢复列表

        if (response?.isSuccessful() == false) {
            postSaveError(response.message ?: "")
            return null
        }

        return response
    }
    
    /**
     * 处理保存结果
     */
    fun handleSaveResult(result: BaseResponse<CourseApiService.CourseCreateResult>?) {
        // The edit branch needs both isEditMode and a non-null courseId; otherwise the reply is
        // handled as a creation.
        if (isEditMode && courseId != null) {
            handleEditResult(result)
        } else {
            handleCreateResult(result)
        }
    }
    
    /**
     * 处理编辑结果
     */
    fun handleEditResult(result: BaseResponse<CourseApiService.CourseCreateResult>?) {
        // Success needs a successful reply with a non-empty course list. Example: a successful
        // reply with no courses and no message gives save_failed_message, a null reply gives
        // network_error_message, and any server message wins over both.
        if (result?.isSuccessful() == true && result.data?.courses?.isNotEmpty() == true) {
            // 更新本地全局数据
            updateGlobalCourseData(result.data?.courses)
            // 发送课程更新事件
            sendCourseDataChangeEvent(CourseDataChangeEvent.CourseAction.UPDATE, result.data?.courses, Resource.getString(R.string.course_update_success_message))
            // Order on success: a REFRESH event from updateGlobalCourseData, then the UPDATE
            // event, then the SUCCESS result with its text in data.
            postSaveSuccess(Resource.getString(R.string.save_success_message))
            updateCourseEditFlag()
        } else {
            val errorMessage = result?.message ?: Resource.getString(
                if (result?.isSuccessful() == true) R.string.save_failed_message else R.string.network_error_message
            )
            postSaveError(errorMessage)
        }
    }
    
    /**
     * 处理创建结果
     */
    fun handleCreateResult(result: BaseResponse<CourseApiService.CourseCreateResult>?) {
        // Same checks and messages as handleEditResult; only the event action differs, CREATE
        // instead of UPDATE.
        if (result?.isSuccessful() == true && result.data?.courses?.isNotEmpty() == true) {
            // 更新本地全局数据
            updateGlobalCourseData(result.data?.courses)
            // 发送课程创建事件
            sendCourseDataChangeEvent(CourseDataChangeEvent.CourseAction.CREATE, result.data?.courses, Resource.getString(R.string.course_create_success_message))
            postSaveSuccess(Resource.getString(R.string.save_success_message))
            updateCourseEditFlag()
        } else {
            val errorMessage = result?.message ?: Resource.getString(
                if (result?.isSuccessful() == true) R.string.save_failed_message else R.string.network_error_message
            )
            postSaveError(errorMessage)
        }
    }
    
    /**
     * 发布保存成功结果（消息放在data字段中）
     */
    fun postSaveSuccess(message: String?) {
        // Success text goes in data and error text in message, so observers must read the field
        // that matches status.
        saveResult.postValue(SaveResult(SaveResult.Status.SUCCESS, data = message))
    }
    
    /**
     * 发布保存错误结果
     */
    fun postSaveError(message: String?) {
        saveResult.postValue(SaveResult(SaveResult.Status.ERROR, message))
    }

    /**
     * 强制保存课程信息
     * 用于处理需要确认的冲突情况
     * @return 总是返回true
     */
    suspend fun forceSaveCourse(): Boolean {
        // Waits for saveCourse to finish and returns true whatever happened; the caller reads the
        // real outcome from saveResult.
        return withContext(Dispatchers.IO) {
            saveCourse()
            true // 实际的成功/失败通过LiveData通知
        }
    }
    
    // ==================== 数据删除方法 ====================
    
    /**
     * 删除课程
     * 调用API接口删除课程并更新本地数据
     */
    fun deleteCourse() {
        // Both ids are needed; a missing one is reported through saveResult, not deleteResult.
        if (courseId == null || semesterId == null) {
            postSaveError(Resource.getString(R.string.course_id_empty_error))
            return
        }

        // Launched in viewModelScope, so the request is cancelled if the ViewModel is cleared
        // before it finishes.
        viewModelScope.launch {
            try {
                val apiResponse = CourseRepository.deleteCourse(
                    courseId.toString(), semesterId ?: ""
                )

                handleDeleteResult(apiResponse)

            } catch (e: Exception) {
                // Exceptions are posted to deleteResult with the raw exception message, or an
                // empty string when it has none.
                postDeleteError(e.message ?: "")
            }
        }
    }
    
    /**
     * 处理删除操作的结果
     *
     * @param result API响应结果
     */
    fun handleDeleteResult(result: BaseResponse<CourseApiService.DeleteCourseResult>?) {
        // Success needs a successful reply whose data.success is true. The DELETE event carries
        // courseId and no list, and onCourseDeletedCallback runs last, after deleteResult is
        // posted.
        if (result?.isSuccessful() == true && result.data?.success == true) {
            // 发送课程删除事件
            sendCourseDataChangeEvent(CourseDataChangeEvent.CourseAction.DELETE, null, Resource.getString(R.string.course_delete_success_message), courseId)

            postDeleteSuccess(Resource.getString(R.string.delete_success_message))

            // 更新课程编辑标志（删除课程也算作课程变动）
            updateCourseEditFlag()

            // 调用课程删除回调函数
            courseId?.let { onCourseDeletedCallback?.invoke(it) }

        } else {
            // A successful reply with success not true and no message gives delete_failed_message;
            // a null reply gives network_error_message.
            val errorMessage = result?.message ?: Resource.getString(
                if (result?.isSuccessful() == true) R.string.delete_failed_message else R.string.network_error_message
            )
            postDeleteError(errorMessage)
        }
    }
    
    /**
     * 发布删除成功结果（消息放在data字段中）
     */
    fun postDeleteSuccess(message: String?) {
        deleteResult.postValue(SaveResult(SaveResult.Status.SUCCESS, data = message))
    }
    
    /**
     * 发布删除错误结果
     */
    fun postDeleteError(message: String?) {
        deleteResult.postValue(SaveResult(SaveResult.Status.ERROR, message))
    }
    
    // ==================== 数据重新加载方法 ====================
    
    /**
     * 重新加载当前学期信息
     * 从本地缓存获取当前学期信息，用于获取学期开始时间
     */
    fun loadCurrentSemester() {
        // 从本地缓存获取当前学期信息
        SemesterInfoManager.getCurrentSemesterInfo()?.let {
            // When no semester is cached nothing is posted, so semesterInfo keeps its previous
            // value, possibly none.
            semesterInfo.postValue(it)
        }
    }

    // ==================== 辅助方法 ====================

    /**
     * 验证课程数据的完整性
     *
     * @param courseList 课程列表
     * @return true表示验证通过，false表示验证失败
     */
    fun validateCourseData(courseList: List<CourseInfo>): Boolean {
        // 使用第一个课程项的基本信息进行验证（所有课程项基本信息应该相同）
        val firstCourse = courseList.first()

        // 验证课程名称
        if (firstCourse.name.isNullOrBlank()) {
            // The list must be non-empty, since first() throws otherwise; saveCourse checks this
            // before calling. Checks run in a fixed order (name, weeks, sections, conflicts) and
            // stop at the first failure, so only one error is posted per save.
            postSaveError(Resource.getString(R.string.course_name_empty_error))
            return false
        }

        // 验证课程周次 - 检查所有课程项的周次是否都已设置
        courseList.forEach { course ->
            if (course.weeks.isNullOrBlank()) {
                postSaveError(Resource.getString(R.string.course_weeks_empty_error))
                return false
            }
        }

        // 验证每个课程项的时间段设置
        courseList.forEach { course ->
            if (course.sectionStart == 0 || course.sectionEnd == 0) {
                // A zero section marks a slot left unset, as produced by addNewCourseTime.
                postSaveError(Resource.getString(R.string.course_sections_empty_error))
                return false
            }
        }

        // 检查多个课程项之间是否存在时间冲突
        if (hasTimeConflict(courseList)) {
            postSaveError(Resource.getString(R.string.course_time_conflict_error))
            return false
        }

        return true
    }

    // ==================== 时间冲突检测方法 ====================

    /**
     * 检查课程列表中是否存在时间冲突
     *
     * @param courseList 课程列表
     * @return true表示存在冲突，false表示无冲突
     */
    fun hasTimeConflict(courseList: List<CourseInfo>): Boolean {
        // Compares every pair once with i < j; for three items that is (0,1), (0,2), (1,2), and
        // the first clash returns true.
        if (courseList.size <= 1) {
            return false // 只有一个或没有课程项，不存在冲突
        }

        // 检查所有课程项之间的时间冲突
        for (i in courseList.indices) {
            for (j in i + 1 until courseList.size) {
                val course1 = courseList[i]
                val course2 = courseList[j]

                if (isTimeSlotConflict(course1, course2)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * 检查两个课程时间段是否冲突
     * 冲突条件：同一天 + 时间有重叠 + 周次有重叠
     *
     * @param course1 第一个课程
     * @param course2 第二个课程
     * @return true表示存在冲突，false表示无冲突
     */
    fun isTimeSlotConflict(course1: CourseInfo, course2: CourseInfo): Boolean {
        // 检查是否在同一天
        if (course1.dayOfWeek != course2.dayOfWeek) {
            return false
        }

        // 检查时间段是否重叠
        // 时间重叠条件：course1的结束时间 >= course2的开始时间 && course2的结束时间 >= course1的开始时间
        val timeOverlap = course1.sectionEnd >= course2.sectionStart &&
                          course2.sectionEnd >= course1.sectionStart

        // Ranges overlap inclusively: sections 1-2 and 2-3 clash because 2 >= 2 and 3 >= 1, while
        // 1-2 and 3-4 do not because 2 < 3.
        if (!timeOverlap) {
            return false
        }

        // 检查周次是否有重叠
        val weekList1 = course1.weekArray
        val weekList2 = course2.weekArray

        // If either slot has no weeks in weekArray, the pair is treated as not conflicting, even
        // on the same day and sections.
        if (weekList1.isEmpty() || weekList2.isEmpty()) {
            return false
        }

        // 检查是否有共同的周次
        return weekList1.any { it in weekList2 }
    }
    
    /**
     * 更新全局课程数据
     *
     * @param apiCourses API返回的课程列表
     */
    fun updateGlobalCourseData(apiCourses: List<CourseInfo>?) {
        sendCourseDataChangeEvent(CourseDataChangeEvent.CourseAction.REFRESH, apiCourses, Resource.getString(R.string.course_data_updated_notification))
    }
    
    /**
     * 发送课程数据变化事件
     *
     * @param action 操作类型
     * @param courseList 涉及的课程列表
     * @param message 用户友好的消息
     * @param courseId 课程ID（删除操作时使用）
     */
    private fun sendCourseDataChangeEvent(
        action: CourseDataChangeEvent.CourseAction,
        courseList: List<CourseInfo>? = null,
        message: String? = null,
        courseId: String? = null
    ) {
        val event = CourseDataChangeEvent(
            action = action,
            courseId = courseId,
            courseList = courseList,
            message = message
        )
        // The event is built fresh on each call; its courseId is the parameter, which only the
        // delete path fills in.
        LiveEventBus.send(event, false)
    }

    /**
     * 更新课程编辑标志（当前为空实现）
     *
     * 每次对课程进行编辑后调用此方法
     */
    fun updateCourseEditFlag() {
    }

    // ==================== 数据结构定义 ====================

    /**
     * 保存操作结果数据类
     *
     * @param status 操作状态
     * @param message 结果消息
     * @param data 返回的数据（可选）
     */
    @Keep
    data class SaveResult(
        val status: Status,
        val message: String? = null,
        val data: String? = null
    ) {
        /**
         * 操作状态枚举
         */
        enum class Status {
            /**
             * LOADING is posted only by saveCourse, after validation passes; deleteResult only
             * ever gets SUCCESS or ERROR.
             */
            LOADING,    // 加载中
            SUCCESS,    // 成功
            ERROR       // 失败
        }
    }
}
