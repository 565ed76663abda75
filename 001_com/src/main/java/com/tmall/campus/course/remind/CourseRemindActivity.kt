/*
 * Runs the course reminder settings screen. initView binds the views and hands switch and
 * time-picker input to CourseRemindViewModel, and the observers copy that view model's LiveData
 * back onto the views. Turning the switch on reports whether calendar permission is already
 * granted. A permission event from the view model then leads to requestCalendarPermission, which
 * ends in enableReminderDirectly or onPermissionDenied. One-shot events are cleared with
 * resetEvents once handled. The notification tip is checked again on every resume, so it hides
 * once the user grants notification permission in system settings.
 */
package com.tmall.campus.course.remind

import android.Manifest
import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.base.wheelpicker.WheelPicker
import com.tmall.campus.permission.PermissionManager
import com.tmall.campus.permission.PermissionScene
import com.tmall.campus.permission.PermissionState
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog

/**
 * 课程提醒界面
 */
class CourseRemindActivity : BaseActivity() {

    // UI组件
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    var aDay: Switch? = null
    var dailyTime: TextView? = null
    private var rlDailyTime: RelativeLayout? = null
    private var tvSemester: TextView? = null
    /**
     * Banner shown only while notification permission is missing; tapping it opens the system
     * notification settings.
     */
    private var pushSwitchTip: LinearLayout? = null

    // ViewModel
    private lateinit var viewModel: CourseRemindViewModel

    companion object {
        const val TAG = "CourseRemindActivity"
    }

    override fun getLayoutId(): Int = R.layout.activity_course_remind

    override fun initView() {
        // Obtained through this activity's ViewModelProvider, so the same view model instance
        // outlives configuration changes such as rotation.
        viewModel = ViewModelProvider(this)[CourseRemindViewModel::class.java]
        
        dailyTime = findViewById(R.id.tvdailyTime)
        rlDailyTime = findViewById(R.id.rlDailyTime)
        tvSemester = findViewById(R.id.tv_semester)
        aDay = findViewById(R.id.aDay)
        pushSwitchTip = findViewById(R.id.push_switch_tip)
        
        dailyTime?.setOnClickListener {
            showDailyTime()
        }
        
        pushSwitchTip?.setOnClickListener {
            // If opening the notification settings page throws, the user is sent to the general
            // app settings page instead.
            try {
                JumpPathUtils.openNotifySettings(this)
            } catch (e: Exception) {
                e.printStackTrace()
                JumpPathUtils.openSettings(this)
            }
        }
        
        // 初始化ViewModel
        viewModel.initialize()
        
        // 设置观察者
        setupObservers()
        
        // 检查权限状态
        checkNotificationPermission()
    }

    override fun getTrackPageName(): String = "page_course_remind"

    override fun initData() {
        // setOnCheckedChangeListener replaces any earlier listener, so attaching here and again
        // from the reminderEnabled observer still leaves only one listener on the switch.
        initListener()
    }
    
    /**
     * 检查通知权限状态
     */
    fun checkNotificationPermission() {
        val hasPermission = RTPermissions.checkNotifyPermission()
        pushSwitchTip?.visibility = if(hasPermission) View.GONE else View.VISIBLE
    }
    
    override fun onResume() {
        super.onResume()
        // Re-checked on every return to the screen, so the tip reflects a permission the user just
        // granted in system settings.
        checkNotificationPermission()
    }
    
    /**
     * 设置LiveData观察者
     */
    private fun setupObservers() {
        // 观察提醒开关状态
        viewModel.reminderEnabled.observe(this) { enabled ->
            aDay?.setOnCheckedChangeListener(null)
            // The checked-change listener was removed just before, so this programmatic update
            // does not call onReminderSwitchChanged and feed back into the view model;
            // setupSwitchListeners puts the listener back afterwards.
            aDay?.isChecked = enabled
            rlDailyTime?.visibility = if (enabled) View.VISIBLE else View.GONE
            setupSwitchListeners()
        }
        
        // 观察提醒时间描述
        viewModel.reminderTimeDescription.observe(this) { description ->
            dailyTime?.text = description
        }
        
        // 观察学期显示文本
        viewModel.semesterDisplayText.observe(this) { displayText ->
            tvSemester?.text = displayText
        }
        
        // 观察权限对话框显示事件
        viewModel.showPermissionDialog.observe(this) { show ->
            if (show) {
                requestCalendarPermission()
                // Clearing the event matters because LiveData hands its last value to a new
                // observer, for example after rotation, and a stored true would otherwise trigger
                // another permission request.
                viewModel.resetEvents()
            }
        }
        
        // 观察Toast消息事件
        viewModel.showToast.observe(this) { message ->
            CourseToast.showToast(message)
        }
        
        // 观察重置开关事件
        viewModel.resetSwitchToOff.observe(this) { reset ->
            if (reset) {
                resetSwitchToOff()
                viewModel.resetEvents()
            }
        }
        
        // 观察Toast事件
        viewModel.toastMessage.observe(this) { message ->
            CourseToast.showToast(message)
        }
    }

    private fun initListener() {
        setupSwitchListeners()
    }
    
    /**
     * 设置开关监听器
     */
    fun setupSwitchListeners() {
        // The time row is shown or hidden at once, and the view model receives both the new
        // checked state and whether both calendar permissions are granted right now.
        aDay?.setOnCheckedChangeListener { _, isChecked ->
            rlDailyTime?.visibility = if (isChecked) View.VISIBLE else View.GONE
            val hasPermission = checkCalendarPermission()
            viewModel.onReminderSwitchChanged(isChecked, hasPermission)
        }
    }

    /**
     * 检查日历权限
     */
    fun checkCalendarPermission(): Boolean {
        // True only when the combined state of WRITE_CALENDAR and READ_CALENDAR is ALLOWED; every
        // other state counts as no permission.
        return RTPermissions.getPermissionState(
            this,
            arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        ) == PermissionState.ALLOWED
    }
    
    /**
     * 请求日历权限
     */
    fun requestCalendarPermission() {
        val permState = RTPermissions.getPermissionState(
            this,
            arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        )
        // ALLOWED enables the reminder at once, DENY shows a dialog that leads to app settings
        // instead of a system prompt, and any other state starts a system request whose callback
        // picks the outcome.
        when {
            permState == PermissionState.ALLOWED -> {
                // 已有权限，直接启用提醒
                viewModel.enableReminderDirectly()
            }
            permState == PermissionState.DENY -> {
                // 权限被拒绝，显示设置引导弹窗
                showPermissionGuideDialog(
                    Resource.getString(com.tmall.campus.permission.R.string.calendar_guide_title),
                    Resource.getString(com.tmall.campus.permission.R.string.calendar_permission_tip_course)
                )
                // Showing the dialog does not block, so the denial is reported right away, before
                // the user decides whether to open settings.
                viewModel.onPermissionDenied()
            }
            else -> {
                // 需要请求权限
                RTPermissions.requestPermissions(
                    PermissionManager.calendarPermissions,
                    Resource.getString(com.tmall.campus.permission.R.string.calendar_permission_tip),
                    PermissionScene.COURSE_REMINDER
                ) { isAllow ->
                    if (isAllow) {
                        // Both results of the system request are reported to the view model, in
                        // the same way as the ALLOWED and DENY branches above.
                        viewModel.enableReminderDirectly()
                    } else {
                        viewModel.onPermissionDenied()
                    }
                }
            }
        }
    }
    
    /**
     * 显示权限设置引导弹窗
     */
    fun showPermissionGuideDialog(guideTitle: String, guideMsg: String) {
        val dialog = NormalConfirmDialog.newInstance(
            guideTitle, 
            guideMsg, 
            Resource.getString(com.tmall.campus.ui.R.string.dialog_confirm), 
            Resource.getString(com.tmall.campus.ui.R.string.dialog_cancel)
        ).apply {
            // App settings open only when the dismiss callback reports true.
            setOnDismissListener { ok ->
                if (ok) {
                    JumpPathUtils.openSettings(this@CourseRemindActivity)
                }
            }
        }
        dialog.show(supportFragmentManager, null)
    }
    
    /**
     * 重置开关为关闭状态
     */
    fun resetSwitchToOff() {
        // The listener is still attached here, so if the switch was on, this change also calls
        // onReminderSwitchChanged(false, ...).
        aDay?.isChecked = false
        rlDailyTime?.visibility = View.GONE
    }

    /**
     * 显示时间设置对话框
     */
    fun showDailyTime() {
        val dailyTipDialog = ChooseDailyTipDialog(this)
        // Holds the three wheel positions (first, second, third) for the year, collage and
        // collage3 wheels set below, read before the dialog is shown.
        val selectedIndexes = viewModel.getCurrentReminderSettings()
        
        dailyTipDialog.setOnDialogClickListener(object : ChooseDailyTipDialog.OnDialogClickListener {
            override fun onDismiss() {
                // Cancel only closes the dialog; nothing is sent to the view model.
                dailyTipDialog.dismiss()
            }
            
            override fun onEnsure(day: Int, hour: Int, minu: Int) {
                dailyTipDialog.dismiss()
                // The dialog supplies day, hour and minute, which are passed to the view model
                // unchanged.
                viewModel.setReminderTime(day, hour, minu)
            }
        })
        
        dailyTipDialog.show()
        
        // post delays the selection until the wheel is attached after show(), so the stored
        // position is applied to a live view.
        dailyTipDialog.findViewById<WheelPicker>(R.id.yearWheel)?.post {
            dailyTipDialog.findViewById<WheelPicker>(R.id.yearWheel)?.setSelectedItemPosition(selectedIndexes.first, true)
        }
        dailyTipDialog.findViewById<WheelPicker>(R.id.collageWheel)?.post {
            dailyTipDialog.findViewById<WheelPicker>(R.id.collageWheel)?.setSelectedItemPosition(selectedIndexes.second, true)
        }
        dailyTipDialog.findViewById<WheelPicker>(R.id.collageWheel3)?.post {
            dailyTipDialog.findViewById<WheelPicker>(R.id.collageWheel3)?.setSelectedItemPosition(selectedIndexes.third, true)
        }
    }
}
