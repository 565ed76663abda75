/*
 * Keeps the state behind a year/month/day picker for a semester's start date and saves a changed
 * date. initializeData builds the picker label lists first, then sets the positions from the
 * stored semester start date. If there is no usable stored date, it selects September 1 of the
 * current year, and either way it records the date as initialDate. Each picker move goes through
 * onPickerPositionChanged, which rebuilds the day list for the chosen month, clamps the day, and
 * refreshes the week label and the changed flag. saveSettings sends the selected date to the
 * repository only when it differs from initialDate, then updates the local semester info and
 * resets initialDate.
 */
package com.tmall.campus.course.semester.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tmall.campus.course.base.utils.CourseDateUtils
import com.tmall.campus.course.semester.SemesterInfoManager
import com.tmall.campus.course.semester.SwitchSemesterRepository
import com.tmall.campus.course.semester.bean.SemesterInfo
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 学期设置ViewModel - 负责学期开始日期的设置逻辑
 */
class SemesterSettingsViewModel : ViewModel() {

    companion object {
        private const val TAG = "SemesterSettingsViewModel"

        // 日期格式常量
        private const val DATE_FORMAT = "yyyy-MM-dd"

        // 时间常量
        private const val UI_UPDATE_DELAY = 100L

        // 年份选择器常量
        private const val YEAR_RANGE = 10
        /**
         * MAX_DAYS is both the initial day-list length and the length of every month that is
         * neither February nor one of the 30-day months.
         */
        private const val MONTHS_COUNT = 12
        private const val MAX_DAYS = 31
        private const val FEBRUARY = 2
        private const val LEAP_YEAR_FEBRUARY_DAYS = 29
        private const val NORMAL_YEAR_FEBRUARY_DAYS = 28

        // 周数相关常量
        private const val MAX_WEEK_NUMBER = 25
    }

    // 仓库
    private val repository = SwitchSemesterRepository()

    // LiveData - 加载状态
    val isLoading = MutableLiveData<Boolean>(false)
    /**
     * handleError fills errorMessage, adding the exception's message when one is given.
     */
    val errorMessage = MutableLiveData<String>()
    val successMessage = MutableLiveData<String>()

    // 日期选择器数据
    private var yearDataList = emptyList<String>()

    private var monthDataList = emptyList<String>()

    private var dayDataList = emptyList<String>()

    /**
     * Picker positions are zero-based indexes into the label lists above; inside this class they
     * are written only through the observable fields below.
     */
    val yearPosition = MutableLiveData<Int>(0)
    val monthPosition = MutableLiveData<Int>(0)
    val dayPosition = MutableLiveData<Int>(0)

    // 年份数据
    val yearData: List<String> get() = yearDataList

    // 月份数据
    val monthData: List<String> get() = monthDataList

    // 日期数据
    val dayData: List<String> get() = dayDataList

    // 用于跟踪当前选中的日期位置
    private var currentYearPos: Int by Delegates.observable(0) { _, _, newValue ->
        yearPosition.postValue(newValue)
    }
    /**
     * Each assignment to these three backing positions posts the new value to the matching
     * LiveData, so setting one field is enough to move the UI picker; postValue also allows this
     * from a coroutine.
     */
    private var currentMonthPos: Int by Delegates.observable(0) { _, _, newValue ->
        monthPosition.postValue(newValue)
    }
    private var currentDayPos: Int by Delegates.observable(0) { _, _, newValue ->
        dayPosition.postValue(newValue)
    }

    // LiveData - 周数显示
    val weekDisplayText = MutableLiveData<String>()

    // LiveData - 按钮状态
    val isConfirmButtonEnabled = MutableLiveData<Boolean>(true)
    /**
     * The confirm button's enabled state and text change only around the save request in
     * saveSettings, while isButtonStateChanged tracks whether the selection differs from
     * initialDate.
     */
    val confirmButtonText = MutableLiveData<String>("确认")
    val isButtonStateChanged = MutableLiveData<Boolean>(false)

    // LiveData - 当前学期信息
    val currentSemester = MutableLiveData<SemesterInfo>()

    // 初始日期
    private var initialDate: String? = null

    /**
     * 初始化数据
     */
    fun initializeData() {
        // The lists must exist before loading, because a stored date is turned into positions by
        // searching these lists for its labels.
        setupDatePickerData()
        loadCurrentSemesterData()
    }

    /**
     * 设置日期选择器数据
     */
    private fun setupDatePickerData() {
        // 先设置年份数据
        val years = mutableListOf<String>()
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        for (i in 0 until YEAR_RANGE) {
            // With current year Y, the labels run from Y-5年 to Y+4年, which puts Y at index 5.
            years.add("${currentYear + i - 5}年")
        }
        yearDataList = years

        // 设置月份数据
        val months = mutableListOf<String>()
        for (i in 1..MONTHS_COUNT) {
            months.add("${i}月")
        }
        monthDataList = months

        // 设置日期数据
        updateDayData(MAX_DAYS)
    }

    /**
     * 更新日期数据
     */
    private fun updateDayData(maxDays: Int) {
        // Labels start at 1日, so day index i always means day i+1, and getSelectedDate relies on
        // this.
        val days = mutableListOf<String>()
        for (i in 1..maxDays) {
            days.add("${i}日")
        }
        dayDataList = days
    }

    /**
     * 更新指定月份的天数数据
     */
    fun updateDaysForSelectedMonth(yearPos: Int, monthPos: Int) {
        // Only positions that are too large are rejected here; the positions must also be
        // non-negative for the list access below.
        if (yearPos >= yearDataList.size || monthPos >= monthDataList.size) return

        val year = extractYear(yearDataList[yearPos])
        // Worked example: monthPos 1 is February, which gives 29 days for a leap year such as 2024
        // (divisible by 4, not by 100) and 28 days for 2023.
        val month = monthPos + 1 // 月份从1开始

        val maxDays = when (month) {
            FEBRUARY -> {
                if (isLeapYear(year)) {
                    LEAP_YEAR_FEBRUARY_DAYS
                } else {
                    NORMAL_YEAR_FEBRUARY_DAYS
                }
            }
            4, 6, 9, 11 -> 30
            else -> MAX_DAYS
        }

        updateDayData(maxDays)
    }

    /**
     * 判断是否为闰年
     */
    private fun isLeapYear(year: Int): Boolean {
        // Gregorian rule: 2000 is a leap year because it is divisible by 400, while 1900 is not,
        // being divisible by 100 but not by 400.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)
    }

    /**
     * 从年份字符串中提取年份数字
     */
    private fun extractYear(yearString: String): Int {
        // This reverses the label format built in setupDatePickerData; a label without a plain
        // number would throw NumberFormatException.
        return yearString.replace("年", "").toInt()
    }

    /**
     * 加载当前学期数据
     */
    private fun loadCurrentSemesterData() {
        try {
            // A missing semester, an empty start date, an unparseable date or any exception all
            // fall back to the default September 1 selection.
            val semesterInfo = SemesterInfoManager.getCurrentSemesterInfo()
            if (semesterInfo == null) {
                setupInitialDate()
                return
            }

            // The semester is posted even if its date later fails to parse, since saveSettings
            // needs it.
            currentSemester.postValue(semesterInfo)
            val startDateStr = semesterInfo.startDate

            if (startDateStr.isNullOrEmpty()) {
                setupInitialDate()
                return
            }

            val calendar = parseStartDate(startDateStr)
            if (calendar != null) {
                setDatePickersToDate(calendar)
            } else {
                setupInitialDate()
            }
        } catch (e: Exception) {
            handleError("加载学期数据失败", e)
            setupInitialDate()
        }
    }

    /**
     * 解析开始日期字符串
     */
    private fun parseStartDate(startDateStr: String): Calendar? {
        return try {
            val calendar = Calendar.getInstance()
            // The date-and-time pattern is tried first; a string like 2024-09-02 fails it with
            // ParseException and then matches the date-only pattern.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

            // 尝试解析不同格式的日期字符串
            val formats = listOf(
                dateFormat,
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            )

            var date: Date? = null
            for (format in formats) {
                try {
                    date = format.parse(startDateStr)
                    if (date != null) break
                } catch (e: ParseException) {
                    // 继续尝试下一个格式
                }
            }

            if (date != null) {
                calendar.time = date
                calendar
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 设置日期选择器到指定日期
     */
    private fun setDatePickersToDate(calendar: Calendar) {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1 // 月份从0开始，需要+1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // 找到对应的年份位置
        val yearIndex = yearDataList.indexOf("${year}年")
        // A year outside the ten-year list gives -1, so its position is left unchanged, while the
        // day list is still built for index 0 through coerceAtLeast.
        val monthIndex = monthDataList.indexOf("${month}月")

        // 先更新日期选项数据
        updateDaysForSelectedMonth(yearIndex.coerceAtLeast(0), monthIndex.coerceAtLeast(0))

        // 找到对应的日期位置（在更新后的数据中）
        val dayIndex = dayDataList.indexOf("${day}日")

        // 设置日期选择器的位置
        if (yearIndex >= 0) {
            currentYearPos = yearIndex
        }
        if (monthIndex >= 0) {
            currentMonthPos = monthIndex
        }
        // The day is looked up after the day list is rebuilt, so a stored 29th of February is
        // found only when the chosen year's February has 29 entries.
        if (dayIndex >= 0) {
            currentDayPos = dayIndex
        }

        // 记录初始日期
        initialDate = formatDateFromCalendar(calendar)

        // 使用 ViewModel 的协程作用域
        viewModelScope.launch {
            // The week label and button state are computed after UI_UPDATE_DELAY milliseconds in
            // viewModelScope, so this work is dropped if the ViewModel is cleared first.
            delay(UI_UPDATE_DELAY)
            refreshWeekDisplay()
            updateConfirmButtonState()
        }
    }

    /**
     * 从Calendar格式化日期
     */
    private fun formatDateFromCalendar(calendar: Calendar): String {
        // This produces the same yyyy-MM-dd text as getSelectedDate, so an unchanged selection
        // compares equal to initialDate as a string.
        return formatDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    /**
     * 设置初始日期（当前年份9月1日）
     */
    private fun setupInitialDate() {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val yearIndex = yearDataList.indexOf("${currentYear}年")
        val monthIndex = monthDataList.indexOf("9月") // 默认设置为9月
        
        if (yearIndex >= 0) {
            currentYearPos = yearIndex
        }
        
        if (monthIndex >= 0) {
            currentMonthPos = monthIndex
        }
        
        // September has 30 days, so the day list is rebuilt to 30 entries and 1日 is found at index
        // 0.
        updateDaysForSelectedMonth(yearIndex.coerceAtLeast(0), monthIndex.coerceAtLeast(0))
        
        val dayIndex = dayDataList.indexOf("1日") // 默认设置为1号
        if (dayIndex >= 0) {
            currentDayPos = dayIndex
        }
        
        // 记录初始日期
        initialDate = formatDate(currentYear, 9, 1)
        
        // 更新按钮状态
        updateConfirmButtonState()
    }

    /**
     * 日期选择器位置变化时调用
     */
    fun onPickerPositionChanged(yearPos: Int, monthPos: Int, dayPos: Int) {
        // The year and month positions are stored before the day list is rebuilt. The day position
        // is then kept within the rebuilt list, so a shorter month can't leave it past its end.
        currentYearPos = yearPos
        currentMonthPos = monthPos

        updateDaysForSelectedMonth(yearPos, monthPos)
        // After the rebuild, lastIndex is maxDays-1; for example, day 31 (index 30) followed by a
        // switch to April becomes index 29, which is day 30.
        currentDayPos = dayPos.coerceAtMost(dayDataList.lastIndex)
        refreshWeekDisplay()
        updateConfirmButtonState()
    }

    /**
     * 刷新周数显示
     */
    private fun refreshWeekDisplay() {
        try {
            val currentDate = getCurrentDate()
            val selectedDate = getSelectedDate()

            // formatDate itself never returns an empty string, so the empty case comes from the
            // catch blocks or from getSelectedDate's range check.
            if (currentDate.isEmpty() || selectedDate.isEmpty()) {
                weekDisplayText.postValue("日期无效")
                return
            }

            val weekNumber = calculateWeekNumber(currentDate, selectedDate)
            // The week number comes from CourseDateUtils; any result outside 1 to MAX_WEEK_NUMBER
            // is shown as 假期中.
            val weekText = if (weekNumber in 1..MAX_WEEK_NUMBER) {
                "第${weekNumber}周"
            } else {
                "假期中"
            }

            weekDisplayText.postValue(weekText)
        } catch (e: Exception) {
            handleError("计算周数失败", e)
            weekDisplayText.postValue("计算失败")
        }
    }

    /**
     * 获取当前日期
     */
    private fun getCurrentDate(): String {
        return try {
            val calendar = Calendar.getInstance()
            formatDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 获取用户选择的日期
     */
    private fun getSelectedDate(): String {
        return try {
            val yearPos = currentYearPos
            val monthPos = currentMonthPos
            val dayPos = currentDayPos

            // An empty result is returned for a year index past the list; the month and day
            // positions are only checked for being negative, and the day number is taken straight
            // from its index.
            if (yearPos >= yearDataList.size || monthPos < 0 || dayPos < 0) {
                return ""
            }

            val year = extractYear(yearDataList[yearPos])
            val month = monthPos + 1 // 月份从1开始
            val day = dayPos + 1 // 日期从1开始

            formatDate(year, month, day)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 格式化日期
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        // Each part is zero-padded to two digits, so 2024, 9, 1 gives 2024-09-01, which matches
        // DATE_FORMAT.
        val monthStr = if (month < 10) "0$month" else month.toString()
        val dayStr = if (day < 10) "0$day" else day.toString()
        return "$year-$monthStr-$dayStr"
    }

    /**
     * 计算周数
     */
    private fun calculateWeekNumber(currentDate: String, selectedDate: String): Int {
        return CourseDateUtils.calculateWeekNumber(currentDate, selectedDate, DATE_FORMAT)
    }

    /**
     * 检查两个日期是否在同一年
     */
    private fun isSameYear(date1: String, date2: String): Boolean {
        return try {
            if (date1.length >= 4 && date2.length >= 4) {
                date1.substring(0, 4) == date2.substring(0, 4)
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 更新确认按钮状态
     */
    fun updateConfirmButtonState() {
        try {
            val currentDate = getSelectedDate()
            // The flag is true only after an initial date has been recorded and a non-empty
            // selection differs from it; picking the original date again turns it back to false.
            val hasChanged = initialDate != null && currentDate != initialDate && currentDate.isNotEmpty()

            isButtonStateChanged.postValue(hasChanged)
        } catch (e: Exception) {
            isButtonStateChanged.postValue(false)
        }
    }

    /**
     * 处理错误
     */
    private fun handleError(message: String, exception: Throwable? = null) {
        // With an exception, its message follows a colon, such as 设置失败 plus the message; a null
        // message prints as the text null.
        val displayMessage = if (exception != null) "$message: ${exception.message}" else message
        errorMessage.postValue(displayMessage)
    }

    /**
     * 保存开学日期设置
     */
    fun saveSettings() {
        // currentSemester.value reflects a postValue only after that post has been dispatched to
        // the main thread.
        val semesterInfo = currentSemester.value
        if (semesterInfo == null) {
            handleError("获取当前学期信息失败")
            return
        }

        val selectedDate = getSelectedDate()
        if (selectedDate.isEmpty()) {
            handleError("获取选择日期失败")
            return
        }

        // The save is refused when no date was recorded or the selection equals initialDate, using
        // the same rule as the changed flag.
        if (initialDate == null || selectedDate == initialDate) {
            handleError("开学日期未发生变化")
            return
        }

        viewModelScope.launch {
            try {
                isLoading.postValue(true)
                isConfirmButtonEnabled.postValue(false)
                confirmButtonText.postValue("保存中...")

                // The local copy changes only after the repository call returns; if the call
                // throws, semesterInfo, initialDate and the changed flag keep their old values and
                // the error goes to errorMessage.
                repository.updateSemesterStartDate(semesterInfo.id, selectedDate)

                // 更新本地学期信息
                semesterInfo.startDate = selectedDate
                SemesterInfoManager.updateSemesterInfo(semesterInfo)

                successMessage.postValue("开学日期设置成功")
                initialDate = selectedDate
                updateConfirmButtonState()

                SemesterInfoManager.switchToSemester(semesterInfo)

            } catch (e: Exception) {
                handleError("设置失败", e)
            } finally {
                // The finally block restores the loading state, button enabled state and button
                // text on both success and failure.
                isLoading.postValue(false)
                isConfirmButtonEnabled.postValue(true)
                confirmButtonText.postValue("确认")
            }
        }
    }
}
