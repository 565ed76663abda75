/*
 * Lets the user pick a semester start date on year, month and day wheel pickers and saves it
 * through SemesterSettingsViewModel. initView wires the views, wheel listeners and LiveData
 * observers, and startWork then loads data in a coroutine and fills the wheels. Each wheel change
 * sends all three positions to the view model. The view model publishes positions, week text,
 * button state and messages, which the observers copy into the views. A non-empty success message
 * shows a toast and closes the screen.
 */
package com.tmall.campus.course.semester.settings

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.base.wheelpicker.WheelPicker
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.StatusBarUtil
import kotlinx.coroutines.launch

class SemesterSettingsActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val TAG = "SemesterSettingsActivity"
    }

    // UI组件
    lateinit var centerTitle: TextView
    lateinit var weekNumberTextView: TextView
    lateinit var yearPicker: WheelPicker
    lateinit var monthPicker: WheelPicker
    lateinit var dayPicker: WheelPicker
    lateinit var confirmButton: TextView

    // ViewModel
    lateinit var viewModel: SemesterSettingsViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_semester_settings
    }

    /**
     * Order matters here: the view model must exist before observeViewModel registers observers,
     * and initializeViews must assign the pickers before setupDatePickers attaches listeners to
     * them.
     */
    override fun initView() {
        initStatusBar()
        initViewModel()
        setupTitleBar()
        initializeViews()
        setupDatePickers()
        observeViewModel()
    }

    override fun getTrackPageName(): String? {
        return "page_semester_settings"
    }

    private fun initStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this)[SemesterSettingsViewModel::class.java]
    }

    /**
     * setupPickerData runs only after the suspending initializeData returns, so the wheels get
     * their lists only once loading has finished. lifecycleScope cancels the coroutine if the
     * activity is destroyed.
     */
    override fun startWork() {
        lifecycleScope.launch {
            viewModel.initializeData()
            setupPickerData()
        }
    }

    fun setupTitleBar() {
        centerTitle = findViewById(R.id.tv_center_title)
        centerTitle.visibility = (View.VISIBLE)
        centerTitle.text = getString(R.string.semester_start_date)
    }

    fun initializeViews() {
        // 初始化UI组件
        weekNumberTextView = findViewById(R.id.tv_week_num)
        yearPicker = findViewById(R.id.wp_year_selector)
        monthPicker = findViewById(R.id.wp_month_selector)
        dayPicker = findViewById(R.id.wp_day_selector)
        confirmButton = findViewById(R.id.tv_confirm)
        confirmButton.setOnClickListener(this)

        // 设置返回按钮点击事件
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
    }

    fun setupDatePickers() {
        // 设置WheelPicker的监听器
        setupPickerListeners()
    }

    /**
     * This is called only from startWork, after the view model's lists have been loaded.
     */
    fun setupPickerData() {
        // 设置数据源
        yearPicker.data = viewModel.yearData
        monthPicker.data = viewModel.monthData
        dayPicker.data = viewModel.dayData
    }



    /**
     * All three wheels share one handler, so a change on any wheel reports the full year, month
     * and day triple.
     */
    fun setupPickerListeners() {
        yearPicker.setOnItemSelectedListener { _, _, _ ->
            onPickerPositionChanged()
        }

        monthPicker.setOnItemSelectedListener { _, _, _ ->
            onPickerPositionChanged()
        }

        dayPicker.setOnItemSelectedListener { _, _, _ ->
            onPickerPositionChanged()
        }
    }

    /**
     * The 100 ms delay lets the wheel settle before currentItemPosition is read. Each selection
     * posts its own read, so quick changes on two wheels produce two reports, each with all three
     * positions as they were at that moment.
     */
    fun onPickerPositionChanged() {
        // 延迟100毫秒后读取三个选择器的当前位置
        Handler(Looper.getMainLooper()).postDelayed({
            val yearPos = yearPicker.currentItemPosition
            val monthPos = monthPicker.currentItemPosition
            val dayPos = dayPicker.currentItemPosition
            viewModel.onPickerPositionChanged(yearPos, monthPos, dayPos)
        }, 100)
    }

    /**
     * Each position update is posted to the picker's own message queue, so it runs after work
     * already queued on that view, such as applying newly set data.
     */
    private fun observeViewModel() {
        // 观察年份位置
        viewModel.yearPosition.observe(this) { position ->
            yearPicker.post { yearPicker.setSelectedItemPosition(position, true) }
        }

        // 观察月份位置
        viewModel.monthPosition.observe(this) { position ->
            monthPicker.post { monthPicker.setSelectedItemPosition(position, true) }
        }

        // 观察日期位置
        viewModel.dayPosition.observe(this) { position ->
            dayPicker.post { dayPicker.setSelectedItemPosition(position, true) }
        }

        // 观察周数显示
        viewModel.weekDisplayText.observe(this) { text ->
            weekNumberTextView.text = text
        }

        // 观察按钮状态
        viewModel.isConfirmButtonEnabled.observe(this) { enabled ->
            confirmButton.isEnabled = enabled
        }

        // 观察按钮文本
        viewModel.confirmButtonText.observe(this) { text ->
            confirmButton.text = text
        }

        // 观察加载状态
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }

        // 观察错误消息
        viewModel.errorMessage.observe(this) { message ->
            if (message.isNotEmpty()) {
                CourseToast.showToast(message)
            }
        }

        // 观察成功消息
        viewModel.successMessage.observe(this) { message ->
            if (message.isNotEmpty()) {
                CourseToast.showToast(message)
                finish()
            }
        }
    }



    /**
     * Only the confirm and back views register this listener; clicks on any other id fall through
     * the when and do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_confirm -> viewModel.saveSettings()
            R.id.iv_back -> finish()
        }
    }
}
