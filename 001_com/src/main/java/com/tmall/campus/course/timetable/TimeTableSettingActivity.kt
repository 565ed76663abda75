/*
 * Lets the user edit a course timetable's class length, break length and the sections of each
 * period. The intent may carry a timetable, which is loaded into TimeTableSettingViewModel.
 * Adapter callbacks open minute pickers or a time-range dialog and forward the chosen values to
 * the view model. Observed LiveData changes rebuild the whole row list. Saving, or leaving with
 * unsaved changes, goes through the view model, and the screen finishes once saveResult reports
 * success.
 */
package com.tmall.campus.course.timetable

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.didi.drouter.annotation.Router
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.base.wheelpicker.WheelPicker
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.StatusBarUtil

/**
 * 时间表设置Activity
 */
@Router(path = "/course/timeTableSetting")
class TimeTableSettingActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val KEY_TIME_TABLE = "timeTable"

        /**
         * With null data no extra is added, so loadInitialData finds nothing and the view model
         * keeps its own starting values.
         */
        fun start(context: Context, data: CourseTimeTableWrapper? = null) {
            val intent = Intent(context, TimeTableSettingActivity::class.java)
            data?.let {
                intent.putExtra(KEY_TIME_TABLE, it)
            }
            context.startActivity(intent)
        }
    }

    /**
     * These lateinit views and helpers are assigned only in initView. Touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var centerTitle: TextView
    lateinit var rightText: TextView
    lateinit var recyclerView: RecyclerView

    lateinit var adapter: TimeTableSettingAdapter
    lateinit var viewModel: TimeTableSettingViewModel

    override fun getTrackPageName(): String = "page_time_table_setting"

    override fun getLayoutId(): Int = R.layout.activity_time_table_setting

    /**
     * The order matters. Views must be found before the RecyclerView and click listeners use them,
     * and the view model must exist before the observers attach. Loading comes last so its updates
     * reach observers that are already registered.
     */
    override fun initView() {
        initStatusBar()
        initViewComponents()
        initRecyclerView()
        initViewModel()
        setupClickListeners()
        observeViewModel()
        loadInitialData()
    }

    /**
     * 初始化状态栏配置
     */
    private fun initStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    /**
     * 初始化视图组件
     */
    private fun initViewComponents() {
        // 设置标题
        centerTitle = findViewById<TextView>(R.id.tv_center_title).apply {
            visibility = View.VISIBLE
            text = Resource.getString(R.string.default_time_table)
        }

        // 设置右侧文本按钮
        rightText = findViewById<TextView>(R.id.tv_right_text).apply {
            visibility = View.VISIBLE
            text = Resource.getString(R.string.save_and_use)
            setTextColor(getColor(R.color.semester_text_blue))
        }

        // 设置RecyclerView
        recyclerView = findViewById(R.id.rv_time_table_settings)
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        adapter = TimeTableSettingAdapter(this)

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@TimeTableSettingActivity)
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // qualified this@ is needed to read the activity field.
            adapter = this@TimeTableSettingActivity.adapter
        }

        // Listeners are attached right after the adapter is created, so no row is ever bound
        // without its callbacks.
        setupAdapterListeners()
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[TimeTableSettingViewModel::class.java]
    }

    /**
     * 设置适配器监听器
     */
    private fun setupAdapterListeners() {
        adapter.onSettingClickListener = { settingType ->
            handleSettingClick(settingType)
        }

        adapter.onSectionCountChangeListener = { periodName, isAdd ->
            handleSectionCountChange(periodName, isAdd)
        }

        // The item's period name and its index within that period go back to the view model
        // together with the picked times, so it can find the entry to update.
        adapter.onScheduleClickListener = { item, periodName, position ->
            showTimeRangePickerDialog(item) { startTime, endTime ->
                viewModel.updateScheduleTime(item, startTime, endTime, periodName, position)
            }
        }
    }

    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        rightText.setOnClickListener(this)
    }

    /**
     * 处理设置项点击
     */
    fun handleSettingClick(settingType: TimeTableSettingItem.SettingType) {
        // Only the two duration settings open a picker; any other setting type is ignored here.
        when (settingType) {
            TimeTableSettingItem.SettingType.CLASS_DURATION -> showClassDurationPicker()
            TimeTableSettingItem.SettingType.BREAK_DURATION -> showBreakDurationPicker()
            else -> {}
        }
    }

    /**
     * 处理课程节次数量变化
     */
    fun handleSectionCountChange(period: String, isIncrease: Boolean) {
        // The adapter reports periods by display name, which is mapped back to a PeriodType. An
        // unknown name returns without changing any count.
        val periodType = TimeTableConstants.PeriodType.fromDisplayName(period) ?: return

        if (isIncrease) {
            viewModel.increaseClassCount(periodType)
        } else {
            viewModel.decreaseClassCount(periodType)
        }
    }

    /**
     * 观察ViewModel数据变化
     */
    private fun observeViewModel() {
        // The title and each of the eight duration, count and schedule values in the list below
        // trigger a full rebuild. A single change therefore redraws every row.
        viewModel.timeTableName.observe(this) { name ->
            centerTitle.text = name
            updateAdapterItems()
        }

        // 统一监听配置和数据变化
        listOf(
            viewModel.classDuration,
            viewModel.breakDuration,
            viewModel.morningClassCount,
            viewModel.afternoonClassCount,
            viewModel.eveningClassCount,
            viewModel.morningScheduleList,
            viewModel.afternoonScheduleList,
            viewModel.eveningScheduleList
        ).forEach { liveData ->
            liveData.observe(this) { updateAdapterItems() }
        }

        // An empty message is skipped, so clearing toastMessage shows nothing.
        viewModel.toastMessage.observe(this) { message ->
            if (message.isNotEmpty()) {
                CourseToast.showToast(message)
            }
        }

        // Only a true result closes the screen; after a failed save the user stays here.
        viewModel.saveResult.observe(this) { success ->
            if (success) {
                finish()
            }
        }
    }

    /**
     * 更新适配器项目数据
     */
    fun updateAdapterItems() {
        // The list is rebuilt from the current LiveData values each time, rather than patched item
        // by item.
        adapter.updateItems(buildAdapterItems())
    }

    /**
     * 构建适配器项目列表
     */
    fun buildAdapterItems(): List<TimeTableSettingItem> {
        // The order is spacer, two duration rows, then morning, afternoon and evening blocks, with
        // a spacer before and after each block. For example, 4 morning, 4 afternoon and 2 evening
        // schedules give 5 spacers + 2 + 5 + 5 + 3 = 20 items.
        val items = mutableListOf<TimeTableSettingItem>()
        // One SpacerItem value is reused at every gap.
        val spacerItem = TimeTableSettingItem.SpacerItem

        items.add(spacerItem)
        // Each duration row shows the view model's value, or the default constant while that value
        // is still null, as text like "<n> min".
        items.addAll(buildSettingItems())
        items.add(spacerItem)
        items.addAll(buildPeriodItems(TimeTableConstants.PeriodType.MORNING))
        items.add(spacerItem)
        items.addAll(buildPeriodItems(TimeTableConstants.PeriodType.AFTERNOON))
        items.add(spacerItem)
        items.addAll(buildPeriodItems(TimeTableConstants.PeriodType.EVENING))
        items.add(spacerItem)

        return items
    }

    /**
     * 构建时间配置设置项
     */
    fun buildSettingItems(): List<TimeTableSettingItem> = listOf(
        TimeTableSettingItem.SettingItem(
            Resource.getString(R.string.set_class_duration),
            "${viewModel.classDuration.value ?: TimeTableConstants.DEFAULT_CLASS_DURATION} min",
            TimeTableSettingItem.SettingType.CLASS_DURATION
        ),
        TimeTableSettingItem.SettingItem(
            Resource.getString(R.string.set_break_duration),
            "${viewModel.breakDuration.value ?: TimeTableConstants.DEFAULT_BREAK_DURATION} min",
            TimeTableSettingItem.SettingType.BREAK_DURATION
        )
    )

    /**
     * 构建时间段节次项目
     */
    fun buildPeriodItems(periodType: TimeTableConstants.PeriodType): List<TimeTableSettingItem> {
        // A null count shows as 0 and a null list adds no schedule rows. Schedule rows come from
        // the list, not from the count.
        val (count, schedules, iconRes) = when (periodType) {
            TimeTableConstants.PeriodType.MORNING -> Triple(
                viewModel.morningClassCount.value ?: 0,
                viewModel.morningScheduleList.value ?: emptyList(),
                R.drawable.icon_morning
            )
            TimeTableConstants.PeriodType.AFTERNOON -> Triple(
                viewModel.afternoonClassCount.value ?: 0,
                viewModel.afternoonScheduleList.value ?: emptyList(),
                R.drawable.icon_afternoon
            )
            TimeTableConstants.PeriodType.EVENING -> Triple(
                viewModel.eveningClassCount.value ?: 0,
                viewModel.eveningScheduleList.value ?: emptyList(),
                R.drawable.icon_night
            )
        }

        // The header row carries periodType.displayName, the same key that
        // handleSectionCountChange later maps back with fromDisplayName.
        return mutableListOf<TimeTableSettingItem>().apply {
            add(
                TimeTableSettingItem.SectionCountItem(
                    when (periodType) {
                        TimeTableConstants.PeriodType.MORNING -> getString(R.string.morning_class_section)
                        TimeTableConstants.PeriodType.AFTERNOON -> getString(R.string.afternoon_class_section)
                        TimeTableConstants.PeriodType.EVENING -> getString(R.string.evening_class_section)
                    },
                    iconRes,
                    count,
                    periodType.displayName
                )
            )

            // The index counts from 0 within this period only. For example, the first evening row
            // gets 0, not its position in the whole list.
            schedules.forEachIndexed { index, item ->
                add(TimeTableSettingItem.ScheduleItem(item, periodType.displayName, index))
            }
        }
    }

    /**
     * 加载初始数据
     */
    fun loadInitialData() {
        // Without the extra nothing is loaded and the view model's starting values stay in place.
        intent.getParcelableExtra<CourseTimeTableWrapper>(KEY_TIME_TABLE)?.let { timeTable ->
            viewModel.loadTimeTableFromData(timeTable)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> handleBackAction()
            // Saving does not close the screen directly; closing waits for saveResult to become
            // true.
            R.id.tv_right_text -> viewModel.saveTimeTableSettings()
        }
    }

    /**
     * super is not called, so system back goes through the same change check as the back icon.
     */
    override fun onBackPressed() {
        handleBackAction()
    }

    /**
     * 处理返回操作
     */
    fun handleBackAction() {
        when {
            // An unchanged timetable closes at once; otherwise the user must choose between saving
            // and leaving.
            viewModel.isTimeTableChanged() -> showExitConfirmDialog()
            else -> finish()
        }
    }

    /**
     * 显示退出确认对话框
     */
    fun showExitConfirmDialog() {
        val saveText = Resource.getString(R.string.course_timetable_save_tooltips)
        val cancelText = Resource.getString(R.string.cancel_button)

        val dialog = NormalConfirmDialog.newInstance(
            content = saveText,
            positiveBtnText = Resource.getString(R.string.course_save_and_use),
            negativeBtnText = cancelText
        )
        // Confirming starts a save, and the screen closes only once it succeeds. A negative result
        // finishes at once and drops the edits.
        dialog.setOnDismissListener { isConfirmed ->
            when (isConfirmed) {
                true -> viewModel.saveTimeTableSettings()
                false -> finish()
            }
        }
        dialog.show(supportFragmentManager, null)
    }

    /**
     * 显示课程时长选择器
     */
    fun showClassDurationPicker() {
        // Class length ranges from MIN_CLASS_DURATION to 120 minutes; the current value falls back
        // to the default while unset.
        showMinutePicker(
            title = Resource.getString(R.string.set_class_duration),
            currentValue = viewModel.classDuration.value ?: TimeTableConstants.DEFAULT_CLASS_DURATION,
            minValue = TimeTableConstants.MIN_CLASS_DURATION,
            maxValue = 120
        ) { selectedMinutes ->
            viewModel.updateClassDuration(selectedMinutes)
            CourseToast.showToast(getString(R.string.class_duration_set_to_minutes, selectedMinutes.toString()))
        }
    }

    /**
     * 显示课间时长选择器
     */
    fun showBreakDurationPicker() {
        // Break length ranges from 1 to 60 minutes.
        showMinutePicker(
            title = Resource.getString(R.string.set_break_duration),
            currentValue = viewModel.breakDuration.value ?: TimeTableConstants.DEFAULT_BREAK_DURATION,
            minValue = 1,
            maxValue = 60
        ) { selectedMinutes ->
            viewModel.updateBreakDuration(selectedMinutes)
            CourseToast.showToast(getString(R.string.break_duration_set_to_minutes, selectedMinutes.toString()))
        }
    }

    /**
     * 通用分钟选择器对话框
     */
    fun showMinutePicker(
        title: String,
        currentValue: Int,
        minValue: Int,
        maxValue: Int,
        onConfirm: (Int) -> Unit
    ) {
        // The dialog is cancelable by back or outside touch, sits at the bottom with a transparent
        // background, and spans the full width.
        val dialog = Dialog(this).apply {
            setContentView(R.layout.dialog_minute_picker)
            setCancelable(true)
            setCanceledOnTouchOutside(true)

            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                attributes = attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
            }
        }

        dialog.findViewById<TextView>(R.id.tv_title).text = title
        val wheelPicker = dialog.findViewById<WheelPicker>(R.id.wp_minute_selector)

        // 生成数据列表
        val minutesList = (minValue..maxValue).map { value ->
            getString(R.string.minutes_unit_format, value.toString())
        }

        // Row i of the wheel stands for minValue + i minutes.
        wheelPicker.setData(minutesList)
        // The current value becomes a row index, clamped into range. With min 1 and max 60, a
        // current value of 10 gives index 9, 0 gives index 0 and 90 gives index 59.
        val initialIndex = (currentValue - minValue).coerceIn(0, minutesList.size - 1)
        // The selection is posted so that it runs after setData and the dialog setup have
        // finished.
        wheelPicker.post { wheelPicker.setSelectedItemPosition(initialIndex) }

        dialog.apply {
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                // The inverse of the index mapping: with min 1, wheel position 9 returns 10
                // minutes.
                val selectedMinutes = minValue + wheelPicker.currentItemPosition
                onConfirm(selectedMinutes)
                dismiss()
            }
            show()
        }
    }

    /**
     * 显示时间范围选择对话框
     */
    fun showTimeRangePickerDialog(
        item: CourseTimeTableItem,
        onConfirm: (String, String) -> Unit
    ) {
        // The title is built from the section number of the tapped schedule.
        val title = getString(R.string.section_class_title, item.sectionNO.toString())

        // 汇总所有节次数据
        val allSchedules = mutableListOf<CourseTimeTableItem>().apply {
            // Morning, afternoon and evening schedules are joined in that order. Unset lists are
            // skipped.
            viewModel.morningScheduleList.value?.let { addAll(it) }
            viewModel.afternoonScheduleList.value?.let { addAll(it) }
            viewModel.eveningScheduleList.value?.let { addAll(it) }
        }

        // onConfirm is passed through unchanged, so the dialog's start and end times go straight
        // to the caller's callback.
        TimeRangePickerDialog(
            context = this,
            sectionTitle = title,
            initialStartTime = item.startTime,
            initialEndTime = item.endTime,
            currentSectionNO = item.sectionNO,
            allScheduleList = allSchedules,
            onConfirm = onConfirm
        ).show()
    }
}
