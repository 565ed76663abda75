/*
 * Keeps one user's course reminder settings (a day choice, hour, minute and an on/off flag) in
 * memory, saves them to key-value storage under keys that end in the user ID, and sends them to
 * and reads them from a server. Construction reads the user ID and loads the stored values.
 * initialize() then publishes them to LiveData and starts a server read. That read overrides the
 * local on/off flag unless the switch was toggled after initialize() was called. Turning the
 * switch on or off, or changing the time, saves locally, updates LiveData and uploads the full
 * setting. A failed upload is reported through toastMessage.
 */
package com.tmall.campus.course.remind

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.course.edit.CourseApiService
import com.tmall.campus.course.semester.SemesterInfoManager
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 课程提醒功能ViewModel
 * 负责管理课程提醒设置和状态
 */
class CourseRemindViewModel : ViewModel() {

    /**
     * Each key prefix gets the user ID appended, so one user's settings never collide with
     * another's, e.g. "course_reminder_hour_" plus the ID.
     */
    companion object {
        const val TAG = "CourseRemindViewModel"

        // KV存储键名
        const val KEY_REMINDER_DAY_PREFIX = "course_reminder_day_"
        const val KEY_REMINDER_HOUR_PREFIX = "course_reminder_hour_"
        const val KEY_REMINDER_MINUTE_PREFIX = "course_reminder_minute_"
        const val KEY_REMINDER_ENABLED_PREFIX = "course_reminder_enabled_"
    }

    // 课程提醒设置
    var reminderDay: Int = 0 // 0=前一天, 其他=当天
    /**
     * These defaults match the fallbacks in loadSettingsFromKV; init replaces them with stored
     * values before any method can run.
     */
    var reminderHour: Int = 8 // 默认8点
    var reminderMinute: Int = 0 // 默认0分
    /**
     * setReminderEnabled compares against this flag to skip calls that change nothing.
     */
    var isReminderEnabled: Boolean = false

    // 事件流：用于一次性事件通信
    val toastMessage = MutableLiveData<String>()

    // 课程API服务
    private val courseApiService by lazy { APICenter.get().create(CourseApiService::class.java) }

    // 私有的LiveData，允许修改，供UI观察
    private val _reminderEnabledLiveData = MutableLiveData<Boolean>()
    val reminderEnabled: LiveData<Boolean> = _reminderEnabledLiveData

    private val _reminderTimeDescription = MutableLiveData<String>()
    val reminderTimeDescription: LiveData<String> = _reminderTimeDescription

    private val _semesterDisplayText = MutableLiveData<String>()
    val semesterDisplayText: LiveData<String> = _semesterDisplayText

    /**
     * Set to true when enabling without calendar permission; resetEvents clears it so it does not
     * fire again when the UI re-observes.
     */
    private val _showPermissionDialog = MutableLiveData<Boolean>()
    val showPermissionDialog: LiveData<Boolean> = _showPermissionDialog

    /**
     * Set with value on the main thread, while toastMessage is set with postValue because upload
     * failures can be reported from a background thread.
     */
    private val _showToast = MutableLiveData<String>()
    val showToast: LiveData<String> = _showToast

    // 事件流：用于需要重置UI状态（如开关）的事件
    private val _resetSwitchToOff = MutableLiveData<Boolean>()
    /**
     * Tells the UI to flip the switch back after permission is refused.
     */
    val resetSwitchToOff: LiveData<Boolean> = _resetSwitchToOff

    // 当前用户ID
    private var currentUserId: String? = null

    // 本次服务器同步开始后，用户是否已在本地修改开关（仅在主线程读写）
    private var reminderChangedLocally = false

    /**
     * 生成带用户ID的KV键名
     */
    private fun getUserSpecificKey(keyPrefix: String): String {
        // With no user ID the key becomes e.g. "course_reminder_day_default", so settings saved
        // while no user is known share one slot.
        val userId = currentUserId ?: "default" // 如果没有用户ID，使用default作为后缀
        return "$keyPrefix$userId"
    }

    /**
     * 从KV存储加载提醒设置
     */
    private fun loadSettingsFromKV() {
        // When a key is absent the defaults are day 0, 08:00 and disabled.
        reminderDay = KVPreferences.get(getUserSpecificKey(KEY_REMINDER_DAY_PREFIX), 0)
        reminderHour = KVPreferences.get(getUserSpecificKey(KEY_REMINDER_HOUR_PREFIX), 8) // 默认8点
        reminderMinute = KVPreferences.get(getUserSpecificKey(KEY_REMINDER_MINUTE_PREFIX), 0) // 默认0分
        isReminderEnabled = KVPreferences.get(getUserSpecificKey(KEY_REMINDER_ENABLED_PREFIX), false)
    }

    /**
     * 保存提醒设置到KV存储
     */
    private fun saveSettingsToKV() {
        // All four values are written on every save, even if only one changed.
        KVPreferences.put(getUserSpecificKey(KEY_REMINDER_DAY_PREFIX), reminderDay)
        KVPreferences.put(getUserSpecificKey(KEY_REMINDER_HOUR_PREFIX), reminderHour)
        KVPreferences.put(getUserSpecificKey(KEY_REMINDER_MINUTE_PREFIX), reminderMinute)
        KVPreferences.put(getUserSpecificKey(KEY_REMINDER_ENABLED_PREFIX), isReminderEnabled)
    }

    /**
     * The user ID is read only once here, so these keys follow whichever user was current when
     * this object was built.
     */
    init {
        // 获取当前用户ID并初始化
        currentUserId = UserCenter.getUIDSync()
        loadSettingsFromKV()
    }

    /**
     * 初始化ViewModel
     */
    fun initialize() {
        loadSettingsAndUpdateUI()
        // The flag is cleared so that only toggles made after this point stop the server value
        // from replacing the local one.
        reminderChangedLocally = false
        // syncFromServer itself moves the network call to IO and applies the result on Main.
        viewModelScope.launch(Dispatchers.IO) {
            syncFromServer() // 从服务器同步状态，确保数据一致性
        }
    }

    /**
     * 加载设置并更新UI
     */
    private fun loadSettingsAndUpdateUI() {
        viewModelScope.launch {
            // Built from the fields that init loaded from storage.
            val timeDescription = buildReminderTimeDescription()
            val semesterInfo = SemesterInfoManager.getCurrentSemesterInfo()
            val displayText = SemesterInfoManager.getSemesterDisplayText(semesterInfo)

            // 更新LiveData，UI会自动响应
            _reminderEnabledLiveData.value = isReminderEnabled
            _reminderTimeDescription.value = timeDescription
            _semesterDisplayText.value = displayText
        }
    }

    /**
     * 处理开关变化
     */
    fun onReminderSwitchChanged(isChecked: Boolean, hasCalendarPermission: Boolean) {
        // Turning off needs no permission; only turning on checks it.
        if (isChecked) {
            handleReminderEnable(hasCalendarPermission)
        } else {
            handleReminderDisable()
        }
    }

    /**
     * 处理开启提醒
     */
    private fun handleReminderEnable(hasCalendarPermission: Boolean) {
        if (hasCalendarPermission) {
            enableReminderDirectly()
        } else {
            // The switch stays on in the UI until the caller either grants permission and calls
            // enableReminderDirectly or calls onPermissionDenied.
            _showPermissionDialog.value = true
        }
    }

    /**
     * 处理关闭提醒
     */
    private fun handleReminderDisable() {
        viewModelScope.launch {
            setReminderEnabled(false)
            // The toast appears even when setReminderEnabled returned early because the reminder
            // was already off.
            _showToast.value = Resource.getString(com.tmall.campus.course.R.string.course_reminder_disabled)
        }
    }

    /**
     * 直接开启提醒
     */
    fun enableReminderDirectly() {
        viewModelScope.launch {
            setReminderEnabled(true)
            _showToast.value = Resource.getString(com.tmall.campus.course.R.string.course_reminder_enabled)
        }
    }

    /**
     * 处理权限拒绝
     */
    fun onPermissionDenied() {
        _resetSwitchToOff.value = true
    }

    /**
     * 设置提醒时间
     */
    @SuppressLint("DefaultLocale")
    fun setReminderTime(day: Int, hour: Int, minute: Int) {
        // Runs on the main dispatcher, so the LiveData value set below is allowed.
        viewModelScope.launch {
            reminderDay = day
            reminderHour = hour
            reminderMinute = minute

            // 保存到KV存储
            saveSettingsToKV()

            // 更新描述
            val timeStr = String.format("%02d:%02d", hour, minute)
            // Day 0 picks the previous-day format; any other value picks the same-day format. For
            // example, hour 7 and minute 5 give "07:05".
            val description = if (day == 0) {
                Resource.getString(com.tmall.campus.course.R.string.previous_day_time_format, timeStr)
            } else {
                Resource.getString(com.tmall.campus.course.R.string.current_day_time_format, timeStr)
            }

            _reminderTimeDescription.value = description
            // Uploads the new time with the current on/off flag. It does not set
            // reminderChangedLocally, so a pending server read can still replace the flag.
            syncReminderToServer(isReminderEnabled) // 同步到服务器
        }
    }

    /**
     * 获取当前设置
     */
    fun getCurrentReminderSettings(): Triple<Int, Int, Int> {
        // The order is day, hour, minute.
        return Triple(reminderDay, reminderHour, reminderMinute)
    }

    // 事件重置相关
    fun resetEvents() {
        // Clears the one-shot flags once the UI has handled them.
        _showPermissionDialog.value = false
        _resetSwitchToOff.value = false
    }

    /**
     * 设置提醒开关状态
     */
    @JvmName("applyReminderEnabled") private fun setReminderEnabled(enabled: Boolean) {
        // An unchanged value returns here with no save, no LiveData update, no upload, and no
        // marking of the local change.
        if (isReminderEnabled == enabled) return
        isReminderEnabled = enabled
        // Stops a server read that is still running from overwriting this choice.
        reminderChangedLocally = true
        saveSettingsToKV()
        _reminderEnabledLiveData.value = enabled // 更新LiveData
        // 向服务器同步状态
        viewModelScope.launch(Dispatchers.IO) {
            // The upload reads the day and time fields when it runs, not when it was launched.
            syncReminderToServer(enabled)
        }
    }

    /**
     * 构建提醒时间描述
     */
    @SuppressLint("DefaultLocale")
    private fun buildReminderTimeDescription(): String {
        val timeStr = String.format("%02d:%02d", reminderHour, reminderMinute)
        // Uses fixed labels for day 0 and for all other days, in the same "HH:mm" form as
        // setReminderTime.
        return "${if (reminderDay == 0) "前一天" else "当天"} $timeStr"
    }

    /**
     * 从服务器同步课程提醒设置
     */
    private suspend fun syncFromServer() {
        val result = withContext(Dispatchers.IO) {
            // If the service returns no call, result stays null and nothing changes.
            courseApiService.getCourseReminderStatus()?.executeImpl()
        }
        // A failed or empty response changes nothing and shows no message.
        result?.let { response ->
            if (response.isSuccessful && response.data != null) {
                val serverReminderEnabled = response.data.reminderEnabled
                handleServerStatusSync(serverReminderEnabled)
            }
        }
    }

    /**
     * 处理服务器状态同步
     */
    private suspend fun handleServerStatusSync(serverReminderEnabled: Boolean) {
        withContext(Dispatchers.Main) {
            // 如果服务器状态与本地不一致时，以服务器为准
            if (!reminderChangedLocally && serverReminderEnabled != isReminderEnabled) {
                // The server value overrides the local flag and is persisted, unless the user has
                // toggled the switch locally since this sync started.
                isReminderEnabled = serverReminderEnabled
                // Only the flag comes from the server; the saved day and time remain the local
                // values.
                saveSettingsToKV()
                // LiveData.value may only be set on the main thread, which this block runs on.
                _reminderEnabledLiveData.value = isReminderEnabled // 更新LiveData
            }
        }
    }

    /**
     * 同步提醒设置到服务器
     */
    @SuppressLint("DefaultLocale")
    private suspend fun syncReminderToServer(enabled: Boolean) {
        // 构建本地时间参数
        val reminderType = if (reminderDay == 0) "previousDay" else "currentDay"
        // Hour 21 and minute 30 give "21:30"; day 0 is sent as "previousDay" and any other value
        // as "currentDay".
        val reminderTime = String.format("%02d:%02d", reminderHour, reminderMinute)

        val result = withContext(Dispatchers.IO) {
            // 获取当前学期信息
            val currentSemester = SemesterInfoManager.getCurrentSemesterInfo()
            // With no current semester an empty ID is sent.
            val semesterId = currentSemester?.id.orEmpty()
            courseApiService.setCourseReminder(enabled, "", semesterId, reminderType, reminderTime)?.executeImpl()
        }

        // 检查请求结果
        val responseData = result?.data
        // A null result, an unsuccessful response, missing data or a false success field all
        // produce the same failure toast, and the local state is not rolled back.
        if (result == null || !result.isSuccessful || responseData == null || !responseData.success) {
            toastMessage.postValue("设置提醒失败")
        }
    }
}
