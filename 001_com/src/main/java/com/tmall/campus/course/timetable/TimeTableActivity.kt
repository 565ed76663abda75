/*
 * Lists the saved timetables and opens the setting screen to create or edit one. initView builds
 * the views and the adapter, gets the ViewModel, attaches observers and an event-bus listener, and
 * then asks for the first load. The ViewModel's timeTableList LiveData feeds the adapter, while
 * its toast and use-result LiveData show messages and trigger reloads. A TimeTableChangeEvent
 * posted on LiveEventBus also triggers a reload.
 */
package com.tmall.campus.course.timetable

import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.didi.drouter.annotation.Router
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.StatusBarUtil

/**
 * 时间表设置页面
 * 展示已创建的时间表列表，支持使用、编辑等操作
 */
@Router(path = "/course/timeTable")
class TimeTableActivity : BaseActivity(), View.OnClickListener {

    private lateinit var viewModel: TimeTableViewModel
    private lateinit var timeTableAdapter: TimeTableAdapter

    // 视图组件
    private lateinit var centerTitle: TextView
    private lateinit var timeTableRecyclerView: RecyclerView

    override fun getLayoutId(): Int = R.layout.activity_time_table

    /**
     * The order matters: the views must exist before initRecyclerView uses timeTableRecyclerView,
     * and the ViewModel must exist before its LiveData is observed and loadData runs. The
     * item-click lambda reads viewModel only when an item is clicked, so it can be set up before
     * the ViewModel exists.
     */
    override fun initView() {
        initStatusBar()
        initViewComponents()
        initRecyclerView()
        initViewModel()
        setupClickListeners()
        observeViewModel()
        registerEvent()
        loadData()
    }

    // 监听刷新事件
    fun registerEvent() {
        // The observer is tied to this activity's lifecycle. Every event reloads the list,
        // whatever its message.
        LiveEventBus.on(TimeTableChangeEvent::class.java).observe(this) {
            loadData()
        }
    }

    /**
     * 初始化沉浸式状态栏
     */
    private fun initStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    /**
     * 初始化视图组件
     */
    private fun initViewComponents() {
        centerTitle = findViewById<TextView>(R.id.tv_center_title).apply {
            visibility = View.VISIBLE
            text = Resource.getString(R.string.time_table_settings)
        }

        timeTableRecyclerView = findViewById(R.id.rv_time_table_list)
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        timeTableAdapter = TimeTableAdapter(this)

        timeTableRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@TimeTableActivity)
            adapter = timeTableAdapter
        }

        setupAdapterListeners()
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        // With the activity as owner, the same ViewModel instance is returned again after a
        // configuration change.
        viewModel = ViewModelProvider(this)[TimeTableViewModel::class.java]
    }

    /**
     * 设置适配器监听器
     */
    fun setupAdapterListeners() {
        // 点击item直接编辑时间表
        timeTableAdapter.onItemClickListener = { _, _ ->
            val currentTimeTable = viewModel.currentTimeTable
            TimeTableSettingActivity.start(this, currentTimeTable)
        }
    }

    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // 返回按钮
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        // 新建时间表按钮
        findViewById<View>(R.id.tv_right_text)?.setOnClickListener(this)
    }

    /**
     * 观察ViewModel数据变化
     */
    private fun observeViewModel() {
        // 观察时间表列表
        viewModel.timeTableList.observe(this) { timeTableList ->
            timeTableAdapter.updateTimeTableList(timeTableList)
        }

        // 观察Toast消息
        viewModel.toastMessage.observe(this) { message ->
            if (message.isNotEmpty()) {
                // Empty strings are ignored, so an empty value emitted on toastMessage shows
                // nothing.
                CourseToast.showToast(message)
            }
        }
        viewModel.useTimeTableResult.observe(this) { success ->
            if (success) {
               // 选择当前表格使用成功
                CourseToast.showToast(Resource.getString(R.string.time_table_setting_success))
                // The list is reloaded so that the adapter redraws each item's using/use button
                // from fresh isUsing flags.
                loadData()
            }
        }
    }

    /**
     * 加载数据
     */
    fun loadData() {
        // Nothing is returned here; the result arrives through the timeTableList observer set up
        // in observeViewModel.
        viewModel.loadTimeTableList()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // 关闭按钮
            R.id.iv_back -> finish()
            // 新建时间表按钮
            R.id.tv_right_text -> {
                // Passing null opens the setting screen with no existing timetable, so a new one
                // is created.
                TimeTableSettingActivity.start(this, null)
            }

        }
    }

    override fun getTrackPageName(): String = "page_time_table"
}
