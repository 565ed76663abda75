/*
 * Holds the editable timetable settings as LiveData: class and break durations, a class count for
 * each of morning, afternoon and evening, and each period's list of timed sections.
 * loadTimeTableFromData fills the state and records a baseline snapshot, and hasTimeTableChanged
 * compares the current state against that snapshot. Changing a duration rebuilds every list from
 * each period's default start time. Changing a count resizes the lists but keeps the times already
 * set. Section numbers run on across periods: morning starts at 1, afternoon at morningCount + 1
 * and evening at morningCount + afternoonCount + 1. saveTimeTableSettings uploads only when the
 * state differs from the baseline, then moves the baseline to what it sent.
 */
package com.tmall.campus.course.timetable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.course.edit.CourseApiService
import com.tmall.campus.ui.util.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 时间表设置页面ViewModel
 * 负责时间表设置的业务逻辑和状态管理
 */
class TimeTableSettingViewModel : ViewModel() {
    
    /**
     * Created through APICenter and used only by saveTimeTableSettings to send the serialized
     * timetable.
     */
    private val courseApiService = APICenter.get().create(CourseApiService::class.java)
    /**
     * A private instance of the manager, used for count validation, conflict checks and JSON
     * generation when saving.
     */
    private val timeTableManager = TimeTableManager()
    
    // 基础设置
    val timeTableName = MutableLiveData<String>()
    /**
     * Stays unset until loaded or updated. Every reader falls back to the DEFAULT constants when
     * the value is null, so the fallbacks in the snapshots and generators must stay the same.
     */
    val classDuration = MutableLiveData<Int>()
    /**
     * Added directly to the value returned by timeToMinutes when the next start is worked out, so
     * it is used as a count of minutes.
     */
    val breakDuration = MutableLiveData<Int>()
    
    // 各时间段课程数量
    val morningClassCount = MutableLiveData<Int>()
    /**
     * Loading sets each count from the size of its list. Count changes then call
     * updateAllScheduleLists, which resizes the lists to match, so each count and its list size
     * stay equal.
     */
    val afternoonClassCount = MutableLiveData<Int>()
    val eveningClassCount = MutableLiveData<Int>()
    
    // 各时间段课程安排列表
    val morningScheduleList = MutableLiveData<List<CourseTimeTableItem>>()
    /**
     * Each list is replaced with a new list object instead of being changed in place, so observers
     * get a new value and earlier snapshot copies stay as they were.
     */
    val afternoonScheduleList = MutableLiveData<List<CourseTimeTableItem>>()
    val eveningScheduleList = MutableLiveData<List<CourseTimeTableItem>>()
    
    // 操作结果
    val toastMessage = MutableLiveData<String>()
    /**
     * Posted from the background coroutine in saveTimeTableSettings. toastMessage is set directly
     * on the calling thread elsewhere and posted during a save.
     */
    val saveResult = MutableLiveData<Boolean>()
    
    /**
     * 时间表快照，用于检测配置是否发生变化
     */
    data class TimeTableSnapshot(
        val classDuration: Int,
        val breakDuration: Int,
        val morningClassCount: Int,
        val afternoonClassCount: Int,
        val eveningClassCount: Int,
        val morningScheduleList: List<CourseTimeTableItem>,
        val afternoonScheduleList: List<CourseTimeTableItem>,
        val eveningScheduleList: List<CourseTimeTableItem>
    )
    
    // 初始快照，用于比较时间表是否发生变化
    private var initialSnapshot: TimeTableSnapshot? = null
    

    
    /**
     * 从现有数据加载时间表
     */
    fun loadTimeTableFromData(timeTableWrapper: CourseTimeTableWrapper) {
        // If reading the wrapper throws partway through, the fields already assigned keep their
        // new values. recordInitialSnapshot is then skipped, so the baseline keeps its earlier
        // value, which is null on a first load.
        try {
            // 基础设置
            classDuration.value = timeTableWrapper.sectionDuration ?: TimeTableConstants.DEFAULT_CLASS_DURATION
            // A null duration in the wrapper becomes the default here. These defaults match the
            // ones used in the snapshots, so a fresh load compares as unchanged.
            breakDuration.value = timeTableWrapper.breakDuration ?: TimeTableConstants.DEFAULT_BREAK_DURATION
            
            // 课程数量
            morningClassCount.value = timeTableWrapper.morningList?.size ?: 0
            // A null list gives a count of 0, and the same null becomes an empty list below, which
            // keeps count and list size equal.
            afternoonClassCount.value = timeTableWrapper.afternoonList?.size ?: 0
            eveningClassCount.value = timeTableWrapper.eveningList?.size ?: 0
            
            // 课程安排列表
            morningScheduleList.value = timeTableWrapper.morningList ?: emptyList()
            afternoonScheduleList.value = timeTableWrapper.afternoonList ?: emptyList()
            eveningScheduleList.value = timeTableWrapper.eveningList ?: emptyList()
            
            // 记录初始快照
            recordInitialSnapshot()
            
        } catch (e: Exception) {
            // 数据加载异常处理
            toastMessage.value = Resource.getString(com.tmall.campus.course.R.string.load_time_table_data_failed)
        }
    }
    
    /**
     * 记录初始快照
     */
    fun recordInitialSnapshot() {
        // Uses exactly the same fallbacks as getCurrentSnapshot. toList copies each list, so
        // replacing the LiveData list later cannot reach the stored baseline.
        initialSnapshot = TimeTableSnapshot(
            classDuration = classDuration.value ?: TimeTableConstants.DEFAULT_CLASS_DURATION,
            breakDuration = breakDuration.value ?: TimeTableConstants.DEFAULT_BREAK_DURATION,
            morningClassCount = morningClassCount.value ?: 0,
            afternoonClassCount = afternoonClassCount.value ?: 0,
            eveningClassCount = eveningClassCount.value ?: 0,
            morningScheduleList = morningScheduleList.value?.toList() ?: emptyList(),
            afternoonScheduleList = afternoonScheduleList.value?.toList() ?: emptyList(),
            eveningScheduleList = eveningScheduleList.value?.toList() ?: emptyList()
        )
    }
    
    /**
     * 检查时间表是否发生变化
     */
    fun hasTimeTableChanged(): Boolean {
        // The snapshot is a data class, so equality checks every field and compares the lists
        // element by element using the items' own equals. While no baseline has been recorded, the
        // result is always true.
        val currentSnapshot = getCurrentSnapshot()
        return initialSnapshot != currentSnapshot
    }
    
    /**
     * 获取当前快照
     */
    fun getCurrentSnapshot(): TimeTableSnapshot {
        // Must build its snapshot the same way recordInitialSnapshot does. Any difference in a
        // fallback would make untouched state look changed.
        return TimeTableSnapshot(
            classDuration = classDuration.value ?: TimeTableConstants.DEFAULT_CLASS_DURATION,
            breakDuration = breakDuration.value ?: TimeTableConstants.DEFAULT_BREAK_DURATION,
            morningClassCount = morningClassCount.value ?: 0,
            afternoonClassCount = afternoonClassCount.value ?: 0,
            eveningClassCount = eveningClassCount.value ?: 0,
            morningScheduleList = morningScheduleList.value?.toList() ?: emptyList(),
            afternoonScheduleList = afternoonScheduleList.value?.toList() ?: emptyList(),
            eveningScheduleList = eveningScheduleList.value?.toList() ?: emptyList()
        )
    }
    
    /**
     * 检查时间表是否已更改
     * 与hasTimeTableChanged功能相同
     * @return 如果时间表已更改返回true，否则返回false
     */
    fun isTimeTableChanged(): Boolean {
        // Only delegates, so both names always give the same answer.
        return hasTimeTableChanged()
    }

    
    /**
     * 更新单节课时长
     */
    fun updateClassDuration(duration: Int) {
        // Zero or negative values are ignored with no toast. A valid value triggers a full
        // rebuild, which throws away every hand-edited start and end time.
        if (duration > 0) {
            classDuration.value = duration
            // 重新生成所有时间段课程安排
            regenerateAllScheduleLists()
        }
    }
    
    /**
     * 更新课间时长
     */
    fun updateBreakDuration(duration: Int) {
        // Same rules as updateClassDuration: only positive values are taken, and the rebuild drops
        // manual times.
        if (duration > 0) {
            breakDuration.value = duration
            // 重新生成所有时间段课程安排
            regenerateAllScheduleLists()
        }
    }
    
    /**
     * 增加课程数量
     */
    fun increaseClassCount(periodType: TimeTableConstants.PeriodType) {
        // The else branch covers any other PeriodType values, which are ignored with no feedback.
        when (periodType) {
            TimeTableConstants.PeriodType.MORNING -> increaseMorningClassCount()
            TimeTableConstants.PeriodType.AFTERNOON -> increaseAfternoonClassCount()
            TimeTableConstants.PeriodType.EVENING -> increaseEveningClassCount()
            else -> { /* 其他时间段不处理 */ }
        }
    }
    
    /**
     * 减少课程数量
     */
    fun decreaseClassCount(periodType: TimeTableConstants.PeriodType) {
        when (periodType) {
            TimeTableConstants.PeriodType.MORNING -> decreaseMorningClassCount()
            TimeTableConstants.PeriodType.AFTERNOON -> decreaseAfternoonClassCount()
            TimeTableConstants.PeriodType.EVENING -> decreaseEveningClassCount()
            else -> { /* 其他时间段不处理 */ }
        }
    }
    
    /**
     * 增加上午课程数量
     */
    fun increaseMorningClassCount() {
        // A null count counts as 0, so the first increase proposes 1.
        val current = morningClassCount.value ?: 0
        val newCount = current + 1
        
        // 验证课程数量调整
        val validationResult = validateClassCountChange(TimeTableConstants.PeriodType.MORNING, newCount)
        // The proposed count is checked before it is stored. On an Error only the toast is shown,
        // and both the count and the lists stay as they were.
        if (validationResult is TimeTableManager.ValidationResult.Error) {
            toastMessage.value = validationResult.message
            return
        }
        
        morningClassCount.value = newCount
        // Keeps the existing times, adds a section after the last one, and renumbers the afternoon
        // and evening sections that come after it.
        updateAllScheduleLists()
    }
    
    /**
     * 减少上午课程数量
     */
    fun decreaseMorningClassCount() {
        val current = morningClassCount.value ?: 0
        // Decreases skip validation and stop at 0. The list shrinks from its end, so the earlier
        // sections keep their times.
        if (current > 0) {
            morningClassCount.value = current - 1
            updateAllScheduleLists()
        }
    }
    
    /**
     * 增加下午课程数量
     */
    fun increaseAfternoonClassCount() {
        // Works like increaseMorningClassCount, but validates and updates the afternoon count.
        val current = afternoonClassCount.value ?: 0
        val newCount = current + 1
        
        // 验证课程数量调整
        val validationResult = validateClassCountChange(TimeTableConstants.PeriodType.AFTERNOON, newCount)
        if (validationResult is TimeTableManager.ValidationResult.Error) {
            toastMessage.value = validationResult.message
            return
        }
        
        afternoonClassCount.value = newCount
        // Afternoon sections move relative to morning, and evening section numbers are shifted
        // with them.
        updateAllScheduleLists()
    }
    
    /**
     * 减少下午课程数量
     */
    fun decreaseAfternoonClassCount() {
        // Stops at 0 and removes only the last afternoon section.
        val current = afternoonClassCount.value ?: 0
        if (current > 0) {
            afternoonClassCount.value = current - 1
            updateAllScheduleLists()
        }
    }
    
    /**
     * 增加晚上课程数量
     */
    fun increaseEveningClassCount() {
        // Works like increaseMorningClassCount, but for the evening count.
        val current = eveningClassCount.value ?: 0
        val newCount = current + 1
        
        // 验证课程数量调整
        val validationResult = validateClassCountChange(TimeTableConstants.PeriodType.EVENING, newCount)
        if (validationResult is TimeTableManager.ValidationResult.Error) {
            toastMessage.value = validationResult.message
            return
        }
        
        eveningClassCount.value = newCount
        updateAllScheduleLists()
    }
    
    /**
     * 减少晚上课程数量
     */
    fun decreaseEveningClassCount() {
        // Stops at 0 and removes only the last evening section.
        val current = eveningClassCount.value ?: 0
        if (current > 0) {
            eveningClassCount.value = current - 1
            updateAllScheduleLists()
        }
    }
    
    /**
     * 验证课程数量调整，包含与下一时间段的时间冲突检查
     */
    fun validateClassCountChange(periodType: TimeTableConstants.PeriodType, newCount: Int): TimeTableManager.ValidationResult {
        // 获取调整后的课程数量
        val morningCount = if (periodType == TimeTableConstants.PeriodType.MORNING) newCount else (morningClassCount.value ?: 0)
        // Only the period being changed takes newCount, and the others keep their stored values.
        // For example, raising afternoon from 4 to 5 with morning 4 and evening 2 validates the
        // counts (4, 5, 2).
        val afternoonCount = if (periodType == TimeTableConstants.PeriodType.AFTERNOON) newCount else (afternoonClassCount.value ?: 0)
        val eveningCount = if (periodType == TimeTableConstants.PeriodType.EVENING) newCount else (eveningClassCount.value ?: 0)
        
        // 使用TimeTableManager进行综合验证
        val duration = classDuration.value ?: TimeTableConstants.DEFAULT_CLASS_DURATION
        val breakTime = breakDuration.value ?: TimeTableConstants.DEFAULT_BREAK_DURATION
        
        // The general configuration check runs first, and its Error is returned unchanged. The
        // conflict check below runs only when this check passes.
        val basicValidation = timeTableManager.validateTimeTableConfig(morningCount, afternoonCount, eveningCount, duration, breakTime)
        if (basicValidation is TimeTableManager.ValidationResult.Error) {
            return basicValidation
        }
        
        // 检查时间冲突
        if (timeTableManager.checkTimeConflictWithNextPeriod(
                periodType, newCount, duration, breakTime, morningCount, afternoonCount
            )
        ) {
            // The conflict check is given the changed period, its new count, both durations, and
            // the morning and afternoon counts. A true result becomes this localized Error.
            return TimeTableManager.ValidationResult.Error(Resource.getString(com.tmall.campus.course.R.string.course_time_conflict_with_next_period))
        }
        
        // Reached only when both checks pass. Callers then store the count.
        return TimeTableManager.ValidationResult.Success
    }
    

    
    /**
     * 更新所有时间段课程安排列表，尽可能保留已设置的时间
     */
    fun updateAllScheduleLists() {
        // Reads the committed state, so callers must store the new count before calling this.
        val duration = classDuration.value ?: TimeTableConstants.DEFAULT_CLASS_DURATION
        val breakTime = breakDuration.value ?: TimeTableConstants.DEFAULT_BREAK_DURATION
        
        val morningCount = morningClassCount.value ?: 0
        val afternoonCount = afternoonClassCount.value ?: 0
        val eveningCount = eveningClassCount.value ?: 0
        
        // 更新上午课程安排 (从1开始)
        val morningList = morningScheduleList.value
        // Morning numbering always starts at 1. With morning 4 and afternoon 3, afternoon starts
        // at 5 and evening at 8.
        morningScheduleList.value = updateScheduleListWithPreservedTimes(
            TimeTableConstants.PeriodType.MORNING,
            morningCount,
            1,
            duration,
            breakTime,
            morningList ?: emptyList()
        )
        
        // 更新下午课程安排 (接续上午节次)
        val afternoonList = afternoonScheduleList.value
        // The afternoon start section depends only on the morning count, so a morning change
        // renumbers every afternoon item.
        afternoonScheduleList.value = updateScheduleListWithPreservedTimes(
            TimeTableConstants.PeriodType.AFTERNOON,
            afternoonCount,
            morningCount + 1,
            duration,
            breakTime,
            afternoonList ?: emptyList()
        )
        
        // 更新晚上课程安排 (接续下午节次)
        val eveningList = eveningScheduleList.value
        // Evening sections continue after both earlier periods. Its kept items receive new
        // sectionNO values whenever either earlier count changes.
        eveningScheduleList.value = updateScheduleListWithPreservedTimes(
            TimeTableConstants.PeriodType.EVENING,
            eveningCount,
            morningCount + afternoonCount + 1,
            duration,
            breakTime,
            eveningList ?: emptyList()
        )
    }
    
    /**
     * 更新课程安排列表，尽可能保留已设置的时间
     *
     * 此方法在课程数量发生调整时，更新已有的课程安排列表，
     * 同时尽可能保留用户已经手动设置过的时间段，确保用户修改不会被覆盖
     * 
     * @param periodType 时间段类型
     * @param targetCount 目标课程数量
     * @param startSection 起始节次
     * @param classDuration 单节课时长
     * @param breakDuration 课间时长
     * @param currentList 当前课程安排列表
     * @return 更新后的课程安排列表
     */
    fun updateScheduleListWithPreservedTimes(
        periodType: TimeTableConstants.PeriodType,
        targetCount: Int,
        startSection: Int,
        classDuration: Int,
        breakDuration: Int,
        currentList: List<CourseTimeTableItem>
    ): List<CourseTimeTableItem> {
        // A count of zero or less returns an empty list, and any times stored for that period are
        // lost.
        if (targetCount <= 0) return emptyList()
        
        // 创建新的课程列表
        val newList = mutableListOf<CourseTimeTableItem>()
        
        // 1. 保留当前列表中已有的课程时间（如果有）
        val reuseCount = minOf(targetCount, currentList.size)
        // Items are kept by position and only their sectionNO is replaced. For example, with 3
        // current items, a target of 2 and startSection 5, the first two become sections 5 and 6
        // and the third is dropped.
        for (i in 0 until reuseCount) {
            val existingItem = currentList[i]
            // 保留原有的时间设置，仅更新节次
            newList.add(existingItem.copy(sectionNO = startSection + i))
        }
        
        // 2. 如果需要增加更多课程，基于已有课程的时间继续生成
        if (targetCount > currentList.size) {
            // Only the missing items are generated, numbered on from the kept ones. For example, 2
            // current items at sections 1 and 2 with a target of 4 add sections 3 and 4, timed to
            // follow the last current item.
            newList.addAll(generateNewCoursesBasedOnPrevious(
                currentList,
                targetCount - currentList.size,
                startSection + currentList.size,
                classDuration,
                breakDuration,
                periodType
            ))
        }
        
        // Holds exactly targetCount items once targetCount is positive.
        return newList
    }

    /**
     * 基于已有课程的时间继续生成新课程
     * @param currentList 当前课程安排列表
     * @param newItemsCount 需要新增的课程数量
     * @param newStartSection 新课程的起始节次
     * @param classDuration 单节课时长
     * @param breakDuration 课间时长
     * @param periodType 时间段类型
     * @return 新生成的课程安排列表
     */
    fun generateNewCoursesBasedOnPrevious(
        currentList: List<CourseTimeTableItem>,
        newItemsCount: Int,
        newStartSection: Int,
        classDuration: Int,
        breakDuration: Int,
        periodType: TimeTableConstants.PeriodType
    ): List<CourseTimeTableItem> {
        val result = mutableListOf<CourseTimeTableItem>()
        
        // 计算起始时间：优先使用最后一个课程的结束时间 + 课间时长
        var nextStartTime = if (currentList.isNotEmpty()) {
            // The caller appends only when every current item has been kept, so the last item here
            // is also the last one in the new list.
            val lastItem = currentList.last()
            // For example, a last end of 570 minutes with a break of 10 gives a next start of 580
            // minutes, which is turned back into a time string.
            val lastEndMinutes = TimeTableUtils.timeToMinutes(lastItem.endTime)
            val nextStartMinutes = lastEndMinutes + breakDuration
            TimeTableUtils.minutesToTime(nextStartMinutes)
        } else {
            // 如果没有已有课程，使用时间段默认开始时间
            TimeTableUtils.getPeriodStartTime(periodType)
        }
        
        // 生成新课程
        for (i in 0 until newItemsCount) {
            // Each new item's end is its start plus classDuration, worked out by the utility.
            val endTime = TimeTableUtils.calculateEndTime(nextStartTime, classDuration)
            
            val newItem = CourseTimeTableItem(
                sectionNO = newStartSection + i,
                startTime = nextStartTime,
                endTime = endTime
            )
            
            result.add(newItem)
            
            // 为下一个课程计算开始时间
            if (i < newItemsCount - 1) {
                // The next start is computed only between items. After the last one nothing more
                // is needed.
                val endMinutes = TimeTableUtils.timeToMinutes(endTime)
                val breakMinutes = breakDuration
                val nextStartMinutes = endMinutes + breakMinutes
                nextStartTime = TimeTableUtils.minutesToTime(nextStartMinutes)
            }
        }
        
        return result
    }
    
    /**
     * 更新特定节次的时间
     */
    fun updateScheduleTime(item: CourseTimeTableItem, startTime: String, endTime: String, period: String, position: Int) {
        // 验证时间合理性
        val validationResult = TimeTableUtils.validateTimeRange(startTime, endTime)
        // Any result other than VALID shows a message and leaves all lists untouched.
        if (validationResult != TimeTableUtils.TimeValidationResult.VALID) {
            val message = when (validationResult) {
                TimeTableUtils.TimeValidationResult.END_TIME_NOT_LATER -> Resource.getString(com.tmall.campus.course.R.string.end_time_must_be_later)
                TimeTableUtils.TimeValidationResult.DURATION_TOO_SHORT -> Resource.getString(com.tmall.campus.course.R.string.class_duration_minimum_format, "10")
                else -> Resource.getString(com.tmall.campus.course.R.string.time_setting_unreasonable)
            }
            toastMessage.value = message
            return
        }

        // 更新时间后的项目
        val updatedItem = item.copy(startTime = startTime, endTime = endTime)

        // 更新相应时间段的列表
        val periodType = TimeTableConstants.PeriodType.fromDisplayName(period)
        // The period arrives as a display name. If it matches no PeriodType, nothing is updated
        // and no toast appears.
        if (periodType != null) {
            // Only the item at position is replaced. Later sections do not move, even if the new
            // end time runs into them. The position decides which slot changes, while item only
            // supplies the values that are copied.
            updateScheduleListItem(periodType, position, updatedItem)

            // 显示成功消息
            toastMessage.value = Resource.getString(com.tmall.campus.course.R.string.course_time_updated_format, item.sectionNO.toString(), startTime, endTime)
        }
    }

    /**
     * 更新课程安排列表项
     */
    fun updateScheduleListItem(periodType: TimeTableConstants.PeriodType, position: Int, updatedItem: CourseTimeTableItem) {
        // The list is copied, changed and assigned back, so observers and earlier snapshots never
        // see it change in place. A position at or past the end is ignored.
        when (periodType) {
            TimeTableConstants.PeriodType.MORNING -> {
                val currentList = morningScheduleList.value?.toMutableList() ?: mutableListOf()
                if (position < currentList.size) {
                    currentList[position] = updatedItem
                    morningScheduleList.value = currentList
                }
            }
            TimeTableConstants.PeriodType.AFTERNOON -> {
                val currentList = afternoonScheduleList.value?.toMutableList() ?: mutableListOf()
                if (position < currentList.size) {
                    currentList[position] = updatedItem
                    afternoonScheduleList.value = currentList
                }
            }
            TimeTableConstants.PeriodType.EVENING -> {
                val currentList = eveningScheduleList.value?.toMutableList() ?: mutableListOf()
                if (position < currentList.size) {
                    currentList[position] = updatedItem
                    eveningScheduleList.value = currentList
                }
            }
            else -> { /* 其他时间段不处理 */ }
        }
    }


    /**
     * 重新生成所有时间段课程安排列表
     * 各时间段节次依次连续编号
     */
    fun regenerateAllScheduleLists() {
        // Unlike updateAllScheduleLists, this rebuilds every list from its period's default start
        // time, so all manual times are lost.
        val duration = classDuration.value ?: TimeTableConstants.DEFAULT_CLASS_DURATION
        val breakTime = breakDuration.value ?: TimeTableConstants.DEFAULT_BREAK_DURATION
        
        val morningCount = morningClassCount.value ?: 0
        val afternoonCount = afternoonClassCount.value ?: 0
        val eveningCount = eveningClassCount.value ?: 0

        // 重新生成上午课程安排 (从1开始)
        morningScheduleList.value = generateScheduleList(
            TimeTableConstants.PeriodType.MORNING,
            morningCount,
            1,
            duration,
            breakTime
        )
        
        // 重新生成下午课程安排 (接续上午节次)
        afternoonScheduleList.value = generateScheduleList(
            TimeTableConstants.PeriodType.AFTERNOON,
            afternoonCount,
            morningCount + 1,  // 下午从上午最后一节的下一节开始
            duration,
            breakTime
        )
        
        // 重新生成晚上课程安排 (接续下午节次)
        eveningScheduleList.value = generateScheduleList(
            TimeTableConstants.PeriodType.EVENING,
            eveningCount,
            morningCount + afternoonCount + 1,  // 晚上从下午最后一节的下一节开始
            duration,
            breakTime
        )
    }

    /**
     * 生成课程安排列表
     * 从时间段默认开始时间起，按课时长和课间时长连续排课
     */
    fun generateScheduleList(
        periodType: TimeTableConstants.PeriodType,
        count: Int,
        startSection: Int,
        classDuration: Int,
        breakDuration: Int
    ): List<CourseTimeTableItem> {
        // A count of zero or less gives an empty list.
        if (count <= 0) return emptyList()

        val scheduleList = mutableListOf<CourseTimeTableItem>()
        
        // 确定起始时间
        var currentTime = TimeTableUtils.getPeriodStartTime(periodType)

        // 按照连续的元素定义方式添加课程安排
        repeat(count) { i ->
            // 计算当前课程的结束时间
            val endTime = TimeTableUtils.calculateEndTime(currentTime, classDuration)
            
            // 创建课程条目
            val item = CourseTimeTableItem(
                sectionNO = startSection + i,
                startTime = currentTime,
                endTime = endTime
            )
            // With a period start S, a duration of 45 and a break of 10, section 1 runs from S to
            // S+45 and section 2 from S+55 to S+100.
            scheduleList.add(item)
            
            // 如果不是最后一节课，计算下一节课的开始时间
            if (i < count - 1) {
                // 下一节课的开始时间 = 当前课结束时间 + 课间休息时间
                val endMinutes = TimeTableUtils.timeToMinutes(endTime)
                // The break is added in minutes to the end time before converting back to a time
                // string.
                val breakMinutes = breakDuration
                val nextStartMinutes = endMinutes + breakMinutes
                
                // 转换为时间格式
                currentTime = TimeTableUtils.minutesToTime(nextStartMinutes)
            }
        }
        
        return scheduleList
    }
    
    /**
     * 保存时间表设置
     * 提交新数据到服务器，提交成功后通过EventBus发送事件
     */
    fun saveTimeTableSettings() {
        // Runs on GlobalScope with the IO dispatcher, so it is not cancelled when the ViewModel is
        // cleared. Results are delivered with postValue because this is not the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // 仅在时间表发生变化时提交服务器
                if (!hasTimeTableChanged()) {
                    // 未发生变化，直接返回成功
                    saveResult.postValue(true)
                    // When nothing changed, the save reports success with no network call and no
                    // event.
                    return@launch
                }
                
                // The snapshot is taken once, so the data sent and the baseline stored after
                // success are the same even if the user edits during the upload.
                val sentSnapshot = getCurrentSnapshot()
                val morningList = sentSnapshot.morningScheduleList
                val afternoonList = sentSnapshot.afternoonScheduleList
                val eveningList = sentSnapshot.eveningScheduleList
                
                // 使用TimeTableManager生成JSON格式
                val uploadJsonString = timeTableManager.generateTimeTableJson(
                    morningList,
                    afternoonList,
                    eveningList,
                    sentSnapshot.classDuration,
                    sentSnapshot.breakDuration
                )

                // 调用set-time-table接口
                val response = withContext(Dispatchers.IO) {
                    // If the service returns no call, the response is null and the failure branch
                    // runs with the default message.
                    val call = courseApiService.setTimeTable(uploadJsonString) ?: return@withContext null
                    call.executeImplUseFailServMessage()
                }

                // Success needs both a successful response and data.success set to true. Anything
                // else counts as a failure.
                if (response?.isSuccessful() == true && response.data?.success == true) {
                    // 提交成功后发送EventBus事件
                    LiveEventBus.send(TimeTableChangeEvent(Resource.getString(com.tmall.campus.course.R.string.time_table_save_success_message)))
                    
                    // 记录已提交的状态为初始快照（保存成功后）
                    initialSnapshot = sentSnapshot
                    
                    saveResult.postValue(true)
                    toastMessage.postValue(Resource.getString(com.tmall.campus.course.R.string.time_table_save_success_message))
                } else {
                    // The server's message is preferred, and the local failure string is used only
                    // when it is null.
                    val errorMessage = response?.message ?: Resource.getString(com.tmall.campus.course.R.string.save_time_table_failed_message)
                    saveResult.postValue(false)
                    toastMessage.postValue(errorMessage)
                }
            } catch (e: Exception) {
                // 保存异常处理
                saveResult.postValue(false)
                // Any exception, from building the JSON or from the request, reports false with
                // the generic failure message.
                toastMessage.postValue(Resource.getString(com.tmall.campus.course.R.string.save_time_table_failed_message))
            }
        }
    }
    
}
