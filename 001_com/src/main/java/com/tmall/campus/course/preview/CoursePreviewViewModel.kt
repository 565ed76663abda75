/*
 * Fetches a shared course-table preview for one havanaId and semesterId, reshapes it into per-week
 * timetable data, and can import that table. initializeData runs loadCourseData on the IO
 * dispatcher. loadCourseData calls CourseRepository, posts the semester title and builds
 * sectionTimeMap. It then calls processCourseDataAndNotifyCalendar, which merges overlapping
 * courses per day, expands the groups into a week-keyed map, posts it and sends a REFRESH event on
 * LiveEventBus. UI-facing values are MutableLiveData written with postValue, which is valid from
 * background threads; onApplyClicked is separate from loading and reports only through applyResult
 * and errorMessage.
 */
package com.tmall.campus.course.preview

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.course.CourseConstants
import com.tmall.campus.course.beautify.CourseColor
import com.tmall.campus.course.edit.CourseApiService
import com.tmall.campus.course.edit.CourseRepository
import com.tmall.campus.course.event.CourseDataChangeEvent
import com.tmall.campus.course.home.CourseGroup
import com.tmall.campus.course.home.CourseInfo
import com.tmall.campus.course.semester.SemesterInfoManager
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.course.timetable.CourseTimeTableItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

/**
 * 课程预览界面 ViewModel
 *
 * 职责：
 * 1. 处理课程预览数据的加载
 * 2. 管理界面状态（周次选择、应用按钮状态等）
 * 3. 提供应用课程表的功能
 */
class CoursePreviewViewModel(
    
    // 课程表所属用户的havanaId和学期ID
    private val havanaId: String?,
    private val semesterId: String?
) : ViewModel() {

    companion object {
        const val TAG = "CoursePreviewViewModel"
    }

    // LiveData 用于通知UI更新
    val currentWeekNo = MutableLiveData<Int>()
    /**
     * Turned on only after a load that produced a non-empty course list; initializeData posts
     * false first, so it stays off while loading and after a failed load.
     */
    val isApplyEnabled = MutableLiveData<Boolean>()
    /**
     * Posted only when beginYear, endYear and term are all non-empty; otherwise it keeps its
     * previous value.
     */
    val semesterTitle = MutableLiveData<String?>()
    val applyResult = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()

    // 课程数据加载状态
    val courseDataLoading = MutableLiveData<Boolean>()

    // 课程数据
    private var courseData: List<CourseInfo> = emptyList()
    /**
     * Morning, afternoon and evening slots concatenated in that order; only processSectionTime
     * reads it.
     */
    private var sectionTime: List<CourseTimeTableItem> = emptyList()
    /**
     * Maps a section number as a string to "start\nend"; rebuilt on each load that reaches
     * processing, otherwise left as it was.
     */
    var sectionTimeMap: Map<String, String> = emptyMap()

    // 按周次分组的课程数据
    val weeklyGroupedCourseData = MutableLiveData<Map<Int, List<CourseGroup>>>()

    /**
     * 在后台线程初始化数据
     * 将网络请求和数据处理移到IO线程，避免阻塞主线程
     */
    fun initializeData() {
        // Runs on the IO dispatcher, which is why the LiveData writes here and in loadCourseData
        // use postValue rather than setValue.
        viewModelScope.launch(Dispatchers.IO) {
            try {

                // 立即设置UI状态到初始状态
                    isApplyEnabled.postValue(false)
                    // Loading starts before loadCourseData runs; each exit path inside
                    // loadCourseData posts false again.
                    courseDataLoading.postValue(true)
                
                // 然后在后台线程加载课程数据
                    loadCourseData()

            } catch (e: Exception) {

                // 确保UI状态正确
                    courseDataLoading.postValue(false)
                }
            }
    }

    /**
     * 加载课程预览数据
     */
    suspend fun loadCourseData() {
        // Without both IDs no request is made; the error is reported and loading is ended so the
        // UI does not keep waiting.
        if (havanaId == null || semesterId == null) {
            errorMessage.postValue("缺少havanaId或semesterId")
            courseDataLoading.postValue(false)
            return
        }
        
        // Declared outside the first try so the response survives into the processing block; a
        // request failure reports its message, while a processing failure only ends loading.
        var previewData: BaseResponse<CourseApiService.CoursePreviewResponse>? = null
        try {
            // 调用API获取课程预览数据
            previewData = CourseRepository.getCoursePreviewData(havanaId, semesterId.toLong())

        } catch (e: Exception) {
            // 请求失败时结束加载状态
            errorMessage.postValue(e.message ?: "未知错误")
            // A non-numeric semesterId also ends up here, because toLong throws inside the try;
            // returning leaves courseData, sectionTimeMap and weeklyGroupedCourseData unchanged.
            courseDataLoading.postValue(false)
            return
        }
        
        try {
            // 更新UI状态
            currentWeekNo.postValue(0)
            val beginYear = previewData?.data?.beginYear
            val endYear = previewData?.data?.endYear
            val term = previewData?.data?.term
            // SemesterInfo is built only from complete data; for example beginYear and endYear
            // present but an empty term skips the title entirely.
            if (!beginYear.isNullOrEmpty() && !endYear.isNullOrEmpty() && !term.isNullOrEmpty()) {
                val semesterInfo = SemesterInfo(
                    semesterId, beginYear, term, endYear, previewData?.data?.firstDay, true
                )
                semesterTitle.postValue(SemesterInfoManager.getSemesterDisplayText(semesterInfo))
            }

            // 更新课程数据
            courseData = previewData?.data?.courseList ?: emptyList()

            // 更新时间表数据
            val timeTableData: MutableList<CourseTimeTableItem> = ArrayList()
            // A missing wrapper or part list contributes nothing, so a response without a
            // timetable yields an empty sectionTimeMap rather than an error.
            val timeTableWrapper = previewData?.data?.timeTable
            timeTableWrapper?.morningList?.let { timeTableData.addAll(it) }
            timeTableWrapper?.afternoonList?.let { timeTableData.addAll(it) }
            timeTableWrapper?.eveningList?.let { timeTableData.addAll(it) }
            sectionTime = timeTableData

            // 处理时间表节次映射
            processSectionTime()

            // 处理课程数据并通知课表日历更新
            processCourseDataAndNotifyCalendar(courseData)

            // 设置数据加载完成状态
                courseDataLoading.postValue(false)

            // 根据数据有效性设置应用按钮状态
            val hasValidData = courseData.isNotEmpty()
                // False when courseList was null or empty, because courseData then fell back to
                // emptyList.
                isApplyEnabled.postValue(hasValidData)

        } catch (e: Exception) {
            // 数据处理失败时结束加载状态
            courseDataLoading.postValue(false)
        }
    }

    /**
     * 处理时间表的节次号和时间映射，便于后续查找对应的时间
     */
    private fun processSectionTime() {
        // 创建节次号到时间段的映射
        val map = LinkedHashMap<String, String>()
        // If two items share a sectionNO, the later one overwrites the earlier value while the key
        // keeps its first-insertion position.
        for (item in sectionTime) {
            // 开始时间和结束时间分两行显示
            map[item.sectionNO.toString()] = item.startTime + "\n" + item.endTime
        }
        sectionTimeMap = map
    }

    /**
     * 发送课程数据变化事件
     *
     * @param action 操作类型
     * @param courseList 课程列表
     * @param message 事件消息
     * @param courseId 课程ID
     */
    private fun sendCourseDataChangeEvent(
        action: CourseDataChangeEvent.CourseAction,
        courseList: List<CourseInfo>? = null,
        message: String? = null,
        courseId: String? = null
    ) {
        val event = CourseDataChangeEvent(
            action = action,
            courseList = courseList,
            courseId = courseId,
            message = message
        )
        // The only caller sets just the action, so courseList, courseId and message are null in
        // the sent event.
        LiveEventBus.send(event, false)
    }

    /**
     * 刷新按周次分组的课程数据
     *
     * @param weeklyData 按周次分组的课程数据
     */
    private fun refreshWeeklyGroupedCourseData(weeklyData: Map<Int, List<CourseGroup>>) {
        // postValue is needed because this is reached from the IO coroutine in loadCourseData.
        weeklyGroupedCourseData.postValue(weeklyData)
    }

    /**
     * 获取当前学期ID
     *
     * @return 当前学期ID，如果获取失败则返回null
     */
    fun getCurrentSemesterId(): String? {
        // Any exception from SemesterInfoManager becomes null, so callers cannot tell a failure
        // from having no current semester.
        return try {
            SemesterInfoManager.getCurrentSemesterInfo()?.id
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 处理课程数据并通知课表日历更新
     *
     * @param courses 课程数据列表
     */
    private fun processCourseDataAndNotifyCalendar(courses: List<CourseInfo>) {
        // 先对课程数据进行压缩合并处理
        val processedCourses = processCoursesGrouping(courses)

        // 构建按周次分组的原始数据结构
        val originalWeeklyGroupedData = buildWeeklyGroupedCourseData(processedCourses)

        // 刷新按周次分组的课程数据
        refreshWeeklyGroupedCourseData(originalWeeklyGroupedData)

        // 发送课程数据刷新事件，通知课表日历更新
        sendCourseDataChangeEvent(
            action = CourseDataChangeEvent.CourseAction.REFRESH
        )
    }

    /**
     * 根据动态生成的课程分组构建按周次索引的数据结构
     *
     * @param groupedCourses 合并后的课程分组列表
     * @return 按周次分组的课程数据，key为周次号（1-25），value为该周的课程分组列表
     */
    private fun buildWeeklyGroupedCourseData(groupedCourses: List<CourseGroup>): Map<Int, List<CourseGroup>> {
        // Keys are 1..MAX_WEEK_COUNT plus -1; key -1 holds the merged groups unchanged.
        val weeklyData = mutableMapOf<Int, List<CourseGroup>>()

        // 按周次聚合课程分组
        for (weekNum in 1..CourseConstants.MAX_WEEK_COUNT) {
            // Every group is added for every week, so each week's list has the same length and
            // order as groupedCourses; groups without class that week are marked by isCurrentWeek
            // false.
            val weekDataList = mutableListOf<CourseGroup>()

            for (group in groupedCourses) {
                // 检查这个分组中是否有课程在当前周次
                var hasCourseInWeek = false

                // 准备该周的课程信息 - 默认使用原始信息
                var weekCourseName = group.displayCourse.name ?: ""
                // Defaults are the merged span of the whole group, kept when displayCourse itself
                // has class this week or when no course in the group does.
                var weekSectionStart = group.sectionStart
                var weekSectionEnd = group.sectionEnd
                // DEFAULT_GRAY remains only for groups with no course in this week.
                var weekColor = com.tmall.campus.course.beautify.CourseColor.DEFAULT_GRAY

                // 首先检查原始课程是否在当前周有课
                if (weekNum in group.displayCourse.weekArray) {
                    hasCourseInWeek = true
                    // Color comes from the name's hash, so the same course name gets the same
                    // color in every week and group.
                    weekColor = CourseColor.getColor(group.displayCourse.name?.hashCode() ?: 0)
                } else {
                    // 原始课程在当前周没有课，检查其他课程
                    val coursesInWeek = group.allCourses.filter { course ->
                        weekNum in course.weekArray
                    }

                    // Example: a group of A (sections 1-2, weeks 1-8) and B (sections 2-3, weeks
                    // 9-16) with A as display course: week 3 shows A over the merged 1-3; week 10
                    // finds only B and shows B over its own 2-3.
                    if (coursesInWeek.isNotEmpty()) {
                        hasCourseInWeek = true
                        // 取该周有课的第一门课程
                        val earliestCreatedCourse = coursesInWeek.first()
                        weekColor = CourseColor.getColor(earliestCreatedCourse.name?.hashCode() ?: 0)
                        weekCourseName = earliestCreatedCourse.name ?: ""
                        weekSectionStart = earliestCreatedCourse.sectionStart
                        weekSectionEnd = earliestCreatedCourse.sectionEnd
                    }
                }

                // 为这个分组添加周次特定的课程信息，当周无课的分组保留默认颜色
                val weekGroup = group.copy(
                    sectionStart = weekSectionStart,
                    sectionEnd = weekSectionEnd,
                    color = weekColor,
                    displayName = weekCourseName,
                    isCurrentWeek = hasCourseInWeek
                )
                weekDataList.add(weekGroup)
            }

            // The list is empty only when groupedCourses is empty, in which case the returned map
            // is empty.
            if (weekDataList.isNotEmpty()) {
                weeklyData[weekNum] = weekDataList
            }
        }

        // 默认添加周次-1的数据，包含所有课程分组
        if (groupedCourses.isNotEmpty()) {
            weeklyData[-1] = groupedCourses
        }

        return weeklyData
    }

    /**
     * 处理课程分组合并
     * 将在同一时间段的不同课程进行合并处理
     *
     * @param courses 原始课程数据列表
     * @return 处理后的课程分组列表
     */
    private fun processCoursesGrouping(courses: List<CourseInfo>): List<CourseGroup> {
        val result = mutableListOf<CourseGroup>()

        // 按星期分组处理
        val coursesByDay = courses.groupBy { it.dayOfWeek }

        // 处理每一天的课程
        for (day in 1..7) {
            // Only dayOfWeek values 1 to 7 are read from the grouping, so a course with any other
            // value never appears in the result; days without courses are skipped.
            val dayCourses = coursesByDay[day] ?: continue

            // 找出这一天所有重叠的课程组
            val processedDayGroups = processDailyCourseGrouping(dayCourses)
            // Groups from each day are appended, and the final sort orders them by day and then
            // starting section.
            result.addAll(processedDayGroups)
        }

        // 按星期和开始节次排序
        return result.sortedWith(compareBy({ it.dayOfWeek }, { it.sectionStart }))
    }

    /**
     * 处理单日课程分组合并
     * 将在同一天同一时间段的课程进行合并处理
     *
     * @param dailyCourses 一天内的所有课程
     * @return 合并后的课程分组列表
     */
    private fun processDailyCourseGrouping(dailyCourses: List<CourseInfo>): List<CourseGroup> {
        val result = mutableListOf<CourseGroup>()
        // IDs of courses already placed in a group, passed to findOverlappingCourses so no course
        // lands in two groups; courses sharing an ID are treated as one.
        val processed = mutableSetOf<Long>()

        // 按开始节次和创建时间排序
        val sortCourses = dailyCourses.sortedWith(
            compareBy<CourseInfo> { it.sectionStart }
                .thenBy { it.gmtCreate }
        )

        // Courses are visited by start section and then creation time, so each group is seeded by
        // its earliest-starting course.
        for (course in sortCourses) {
            if (processed.contains(course.id)) {
                continue
            }

            // 找出所有与当前课程重叠的课程
            val overlappingCourses = findOverlappingCourses(course, sortCourses, processed)

            if (overlappingCourses.isEmpty()) {
                continue
            }

            // 计算合并后的节次范围
            val startSection = overlappingCourses.minOfOrNull { it.sectionStart } ?: course.sectionStart
            // The merged span runs from the lowest start to the highest end of the chained
            // courses, for example 1-2 and 2-3 give 1-3.
            val endSection = overlappingCourses.maxOfOrNull { it.sectionEnd } ?: course.sectionEnd

            // 选择代表课程：优先选择从起始节次开始且最早创建的课程
            val representativeCourse = overlappingCourses
                .filter { it.sectionStart == startSection }
                .minByOrNull { it.gmtCreate }
                ?: overlappingCourses.first()

            // 创建课程分组（暂时不计算周次相关信息）
            val group = CourseGroup(
                dayOfWeek = course.dayOfWeek,
                sectionStart = startSection,
                sectionEnd = endSection,
                displayCourse = representativeCourse,
                allCourses = overlappingCourses.sortedBy { it.gmtCreate },
                color = com.tmall.campus.course.beautify.CourseColor.DEFAULT_GRAY, // 默认颜色
                displayName = representativeCourse.name ?: ""
            )

            // The representative is the earliest-created course among those starting at the merged
            // start section.
            result.add(group)

            // 标记这些课程已处理
            overlappingCourses.forEach { processed.add(it.id) }
        }

        return result
    }

    /**
     * 查找与指定课程时间重叠的所有课程
     * 从目标课程出发逐层扩展，找到所有在时间上相互重叠的课程
     *
     * @param targetCourse 目标课程
     * @param allCourses 同一天的所有课程
     * @param processedCourses 已处理的课程ID集合
     * @return 重叠的课程列表
     */
    private fun findOverlappingCourses(
        targetCourse: CourseInfo,
        allCourses: List<CourseInfo>,
        processedCourses: Set<Long>
    ): List<CourseInfo> {
        // Collects everything reachable through a chain of pairwise overlaps, not only courses
        // that overlap the target directly.
        val result = mutableListOf<CourseInfo>()
        val visited = mutableSetOf<Long>()
        val stack = mutableListOf<CourseInfo>()
        stack.add(targetCourse)

        while (stack.isNotEmpty()) {
            // removeAt(0) takes from the front, so the list works as a queue and the search is
            // breadth-first.
            val currentCourse = stack.removeAt(0)
            // A course can be queued several times from different neighbours; this check drops the
            // repeats.
            if (visited.contains(currentCourse.id) || processedCourses.contains(currentCourse.id)) {
                continue
            }

            result.add(currentCourse)
            visited.add(currentCourse.id)

            // 找出所有与当前课程时间重叠的其他课程
            for (course in allCourses) {
                // The target is also compared with itself, but visited already contains it, so it
                // is not queued again.
                if (!visited.contains(course.id) && !processedCourses.contains(course.id)
                    && hasTimeOverlap(currentCourse, course)
                ) {
                    stack.add(course)
                }
            }
        }

        return result
    }

    /**
     * 检查两节课程在时间节次上是否重叠
     * 只检查星期几和节次时间，忽略周次范围
     * 如果节次时间有重叠返回true，否则返回false
     */
    private fun hasTimeOverlap(course1: CourseInfo, course2: CourseInfo): Boolean {
        // 先检查是否在同一天
        if (course1.dayOfWeek != course2.dayOfWeek) {
            // Same-day overlap is inclusive at the boundaries: 1-2 and 2-3 overlap because
            // max(1,2)=2 <= min(2,3)=2, while 1-2 and 3-4 do not.
            return false
        }

        // 检查节次时间是否重叠
        return max(course1.sectionStart, course2.sectionStart) <= min(course1.sectionEnd, course2.sectionEnd)
    }

    /**
     * 处理周次变化事件
     *
     * @param weekNo 新的周次号
     */
    fun onWeekChanged(weekNo: Int) {
        // Only records the selected week; weeklyGroupedCourseData is not recomputed here.
        currentWeekNo.postValue(weekNo)
    }

    /**
     * 处理应用课程表按钮点击事件
     * 导入当前预览的课程表到用户的课程表
     */
    fun onApplyClicked() {
        // Fails at once without a request when either ID is missing.
        if (havanaId == null || semesterId == null) {
            applyResult.postValue(false)
            errorMessage.postValue("缺少必要参数，无法导入课程表")
            return
        }
        
        viewModelScope.launch {
            try {
                // Only the request runs on IO; a non-numeric semesterId throws inside the try and
                // is reported by the catch below.
                val result = withContext(Dispatchers.IO) {
                    CourseRepository.importSharedCourseTable(havanaId, semesterId.toLong())
                }
                
                // Success needs both a successful response and data.result true; a null response
                // counts as failure.
                if (result?.isSuccessful == true && result.data?.result == true) {
                    // 导入成功
                    applyResult.postValue(true)
                } else {
                    // 导入失败
                    applyResult.postValue(false)
                    errorMessage.postValue(result?.message ?: "未知错误")
                }
                
            } catch (e: Exception) {
                // 处理失败
                applyResult.postValue(false)
                // The posted message may be null when the exception has none.
                errorMessage.postValue(e.message)
            }
        }
    }
}
