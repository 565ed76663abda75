/*
 * Shows a bottom dialog with four wheels (start hour, start minute, end hour, end minute) for
 * editing one class section's time range, and hands the chosen start and end strings to onConfirm.
 * show() must run first: it binds the lateinit wheels, fills them, seeds them from the initial
 * strings and then attaches listeners, and every other method reads those wheels. Each wheel
 * change runs validateAndResetTime, which snaps wheels back to the initial values when the start
 * falls before the previous section's end or the end is not after the start. On confirm,
 * TimeTableUtils checks the range again, and the result is either shown in a toast or passed to
 * onConfirm.
 */
package com.tmall.campus.course.timetable

import android.app.Dialog
import android.content.Context
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.base.wheelpicker.WheelPicker

/**
 * 时间范围选择器
 */
class TimeRangePickerDialog(
    private val context: Context,
    private val sectionTitle: String,
    private val initialStartTime: String,
    private val initialEndTime: String,
    private val currentSectionNO: Int,
    private val allScheduleList: List<CourseTimeTableItem>,
    private val onConfirm: (startTime: String, endTime: String) -> Unit,
) {

    /**
     * Hour wheel position p stands for hour MIN_HOUR + p, so every read of an hour wheel adds
     * MIN_HOUR and every write subtracts it.
     */
    private val hourList = DialogUtils.createTimePickerData(TimeTableConstants.MIN_HOUR, TimeTableConstants.MAX_HOUR)
    /**
     * Minute wheel positions are used directly as minute values, both when selecting and when
     * reading currentItemPosition.
     */
    private val minuteList = DialogUtils.createTimePickerData(TimeTableConstants.MIN_MINUTE, TimeTableConstants.MAX_MINUTE)

    /**
     * Assigned only in initTimePickers, so touching any wheel before show() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var startHourPicker: WheelPicker
    private lateinit var startMinutePicker: WheelPicker
    private lateinit var endHourPicker: WheelPicker
    private lateinit var endMinutePicker: WheelPicker

    /**
     * 显示时间选择器
     */
    fun show() {
        val dialog = DialogUtils.createBottomDialog(context, R.layout.dialog_time_range_picker)
        DialogUtils.setDialogTitle(dialog, R.id.tv_title, sectionTitle)
        // Order matters: the wheels must be bound and filled before they are positioned or given
        // listeners.
        initTimePickers(dialog)
        setInitialTime()
        setupTimeValidation()
        DialogUtils.setupDialogButtons(dialog, R.id.tv_cancel, R.id.tv_confirm) {
            handleConfirm()
        }
        dialog.show()
    }

    /**
     * 初始化时间选择器
     */
    fun initTimePickers(dialog: Dialog) {
        startHourPicker = dialog.findViewById(R.id.wp_start_hour)
        startMinutePicker = dialog.findViewById(R.id.wp_start_minute)
        endHourPicker = dialog.findViewById(R.id.wp_end_hour)
        endMinutePicker = dialog.findViewById(R.id.wp_end_minute)

        DialogUtils.setupWheelPicker(startHourPicker, hourList)
        DialogUtils.setupWheelPicker(endHourPicker, hourList)
        DialogUtils.setupWheelPicker(startMinutePicker, minuteList)
        DialogUtils.setupWheelPicker(endMinutePicker, minuteList)
    }

    /**
     * 设置初始时间
     */
    fun setInitialTime() {
        val (startHour, startMinute) = parseTime(initialStartTime)
        val (endHour, endMinute) = parseTime(initialEndTime)

        // Posted so the selection is applied once the wheel view has been attached; an hour below
        // MIN_HOUR clamps to position 0, and one past the list clamps to the last position.
        startHourPicker.post { startHourPicker.setSelectedItemPosition((startHour - TimeTableConstants.MIN_HOUR).coerceIn(0, hourList.size - 1)) }
        // The minute is clamped to the MIN_MINUTE..MAX_MINUTE range and then used as the position
        // itself.
        startMinutePicker.post { startMinutePicker.setSelectedItemPosition(startMinute.coerceIn(TimeTableConstants.MIN_MINUTE, TimeTableConstants.MAX_MINUTE)) }
        endHourPicker.post { endHourPicker.setSelectedItemPosition((endHour - TimeTableConstants.MIN_HOUR).coerceIn(0, hourList.size - 1)) }
        endMinutePicker.post { endMinutePicker.setSelectedItemPosition(endMinute.coerceIn(TimeTableConstants.MIN_MINUTE, TimeTableConstants.MAX_MINUTE)) }
    }

    /**
     * 解析时间字符串
     */
    fun parseTime(timeStr: String): Pair<Int, Int> {
        val parts = timeStr.split(":")
        // Missing or non-numeric parts fall back to defaults: "10:45" gives (10, 45), "10" gives
        // (10, 0) and "ab:cd" gives (8, 0).
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: 8
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return hour to minute
    }

    /**
     * 设置时间验证
     */
    fun setupTimeValidation() {
        // All four wheels share one handler; the listener arguments are ignored and the current
        // positions of all wheels are read again.
        startHourPicker.setOnItemSelectedListener { _, _,  _ ->
            validateAndResetTime()
        }
        startMinutePicker.setOnItemSelectedListener { _, _,  _ ->
            validateAndResetTime()
        }
        endHourPicker.setOnItemSelectedListener { _, _,  _ ->
            validateAndResetTime()
        }
        endMinutePicker.setOnItemSelectedListener { _, _,  _ ->
            validateAndResetTime()
        }
    }

    /**
     * 验证并重置时间（如果不合理）
     */
    fun validateAndResetTime() {
        val startHour = startHourPicker.currentItemPosition + TimeTableConstants.MIN_HOUR
        val startMinute = startMinutePicker.currentItemPosition
        val endHour = endHourPicker.currentItemPosition + TimeTableConstants.MIN_HOUR
        val endMinute = endMinutePicker.currentItemPosition

        // Times are compared as minutes since midnight, for example 9:30 becomes 9 * 60 + 30 =
        // 570.
        val startTotalMinutes = startHour * 60 + startMinute
        val endTotalMinutes = endHour * 60 + endMinute

        // 检查开始时间是否合理
        if (validateStartTimeConflict(startTotalMinutes)) {
            return
        }

        // 检查结束时间是否合理
        validateEndTime(startTotalMinutes, endTotalMinutes)
    }

    /**
     * 验证开始时间冲突
     */
    fun validateStartTimeConflict(startTotalMinutes: Int): Boolean {
        // With no previous section (the first section, or no matching entry) the start time is
        // unconstrained.
        val previousClassEndTime = getPreviousClassEndTime() ?: return false
        // The comparison is strict: if the previous class ends at 09:40 (580), a start of 09:30
        // (570) resets everything, but a start of exactly 09:40 is kept.
        if (startTotalMinutes < TimeTableUtils.timeToMinutes(previousClassEndTime)) {
            resetToInitialTime()
            return true
        }
        return false
    }

    /**
     * 获取上一节课的结束时间
     */
    fun getPreviousClassEndTime(): String? {
        if (currentSectionNO <= 1) return null
        // Takes the first entry whose sectionNO is one lower than the current section.
        return allScheduleList.find { it.sectionNO == currentSectionNO - 1 }?.endTime
    }

    /**
     * 验证结束时间
     */
    fun validateEndTime(startTotalMinutes: Int, endTotalMinutes: Int) {
        // Equal times are rejected too: 10:00 to 10:00 gives 600 <= 600, so only the end wheels go
        // back to their initial values.
        if (endTotalMinutes <= startTotalMinutes) {
            resetToInitialEndTime()
        }
    }

    /**
     * 重置到初始时间
     */
    fun resetToInitialTime() {
        val (startHour, startMinute) = parseTime(initialStartTime)
        val (endHour, endMinute) = parseTime(initialEndTime)

        // Applied immediately rather than posted, and it restores both start and end wheels using
        // the same clamping as setInitialTime.
        startHourPicker.setSelectedItemPosition((startHour - TimeTableConstants.MIN_HOUR).coerceIn(0, hourList.size - 1))
        startMinutePicker.setSelectedItemPosition(startMinute.coerceIn(TimeTableConstants.MIN_MINUTE, TimeTableConstants.MAX_MINUTE))
        endHourPicker.setSelectedItemPosition((endHour - TimeTableConstants.MIN_HOUR).coerceIn(0, hourList.size - 1))
        endMinutePicker.setSelectedItemPosition(endMinute.coerceIn(TimeTableConstants.MIN_MINUTE, TimeTableConstants.MAX_MINUTE))
    }

    /**
     * 重置结束时间到初始值
     */
    fun resetToInitialEndTime() {
        // Leaves the start wheels untouched so the user's new start is kept.
        val (endHour, endMinute) = parseTime(initialEndTime)
        endHourPicker.setSelectedItemPosition((endHour - TimeTableConstants.MIN_HOUR).coerceIn(0, hourList.size - 1))
        endMinutePicker.setSelectedItemPosition(endMinute.coerceIn(TimeTableConstants.MIN_MINUTE, TimeTableConstants.MAX_MINUTE))
    }

    /**
     * 处理确认操作
     */
    fun handleConfirm() {
        val startHour = startHourPicker.currentItemPosition + TimeTableConstants.MIN_HOUR
        val startMinute = startMinutePicker.currentItemPosition
        val endHour = endHourPicker.currentItemPosition + TimeTableConstants.MIN_HOUR
        val endMinute = endMinutePicker.currentItemPosition

        val startTime = TimeTableUtils.formatTime(startHour, startMinute)
        val endTime = TimeTableUtils.formatTime(endHour, endMinute)

        // Final gate on the formatted strings; any result other than VALID shows a toast and
        // returns, so onConfirm is not called.
        val validation = TimeTableUtils.validateTimeRange(startTime, endTime)
        if (validation != TimeTableUtils.TimeValidationResult.VALID) {
            val errorMessage = when (validation) {
                TimeTableUtils.TimeValidationResult.END_TIME_NOT_LATER -> context.getString(R.string.end_time_must_be_later)
                // "10" fills the minimum-duration placeholder in the message string.
                TimeTableUtils.TimeValidationResult.DURATION_TOO_SHORT -> context.getString(R.string.class_duration_minimum_format, "10")
                else -> context.getString(R.string.time_setting_unreasonable)
            }
            CourseToast.showToast(errorMessage)
            return
        }

        // Receives the strings produced by formatTime, not the original initial strings.
        onConfirm(startTime, endTime)
    }
}
