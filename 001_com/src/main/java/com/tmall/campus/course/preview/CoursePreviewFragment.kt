/*
 * Shows a read-only preview of a semester timetable. It uses the CoursePreviewViewModel shared by
 * its host CoursePreviewActivity; LiveData observers keep the semester title, week label, apply
 * button, loading state and error toasts in step with it. The lifecycle order matters: initData
 * fills the fixed section list, initView binds views and takes the ViewModel from the activity,
 * and startWork builds the pages and only then asks the ViewModel to load. A ViewPager blocked
 * from swiping holds one CourseAreaFragment per week; it changes page only through code, and each
 * change rebuilds the seven-day date strip. Course-change events from LiveEventBus reload every
 * live week page, and the pages pull their course groups and section times back through
 * CourseDataProvider.
 */
package com.tmall.campus.course.preview

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.course.CourseConstants
import com.tmall.campus.course.CourseSectionNoAdapter
import com.tmall.campus.course.CourseSectionNoInfo
import com.tmall.campus.course.CourseWeekNoAdapter
import com.tmall.campus.course.CourseWeekNoBean
import com.tmall.campus.course.R
import com.tmall.campus.course.base.adapter.BaseFragmentAdapter
import com.tmall.campus.course.base.utils.CourseDateUtils
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.base.utils.SemesterDateUtils
import com.tmall.campus.course.base.widget.ClickableConstraintLayout
import com.tmall.campus.course.edit.week.WeekSwitchDialog
import com.tmall.campus.course.event.CourseDataChangeEvent
import com.tmall.campus.course.home.CourseAreaFragment
import com.tmall.campus.course.home.CourseGroup
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.extensions.isAlive
import kotlinx.coroutines.launch
import java.util.Calendar

class CoursePreviewFragment : BaseFragment(), View.OnClickListener, ViewPager.OnPageChangeListener,
    CourseAreaFragment.CourseDataProvider {

    // 核心组件
    private lateinit var viewModel: CoursePreviewViewModel

    // UI 组件
    private lateinit var ivBack: ImageView
    private lateinit var semesterTv: TextView // 学期信息
    private lateinit var weekTv: TextView // 周次信息
    private lateinit var switchWeekLinear: View // 切换周布局
    private lateinit var viewPager: ViewPager // 课程表内容主要展示区域
    private lateinit var applyBtn: Button // 应用按钮
    private lateinit var courseContainer: ClickableConstraintLayout
    private lateinit var mouthTv: TextView // 月份信息

    // 时间线相关
    private lateinit var weekTimeLineRv: RecyclerView // 周时间线
    /**
     * Emptied and refilled with the seven days of the shown week on every initWeekTimeLines call.
     */
    private val weekTimeLineList = mutableListOf<CourseWeekNoBean>() // 周数据集合
    private lateinit var weekTimeLineAdapter: CourseWeekNoAdapter // 周数据适配器
    private lateinit var sectionTimeLineRv: RecyclerView // 节课时间线
    /**
     * Fixed rows 1..SECTION_MAX_COUNT, filled once in initData and never changed afterwards.
     */
    private val sectionList = mutableListOf<CourseSectionNoInfo>() // 时间段数据集合

    private var addLayout: View? = null // 添加课程布局
    /**
     * Holds the entry for weekNo from the ViewModel's weekly map, or the -1 entry when that week
     * has no key.
     */
    private var courseGroups: List<CourseGroup> = emptyList() // 时间段对应课数据

    // 状态相关
    private var isCurrWeek = false // 是否为当前周
    private var isPreviewMode = true // 是否为预览模式 (默认为true)
    /**
     * Once the pager is set up this holds the pager's 0-based position, so week 1 is stored as 0.
     */
    private var weekNo = 1 // 当前周次

    companion object {
        const val TAG = "CoursePreviewFragment"
        const val SECTION_MAX_COUNT = 14 // 最大课程节数
        const val CURR_WEEK_COLOR = "#FF000000" // 当前周颜色 - 黑色
        const val NONE_CURR_WEEK_COLOR = "#F86344" // 非当前周颜色（橙红色）
        const val KEY_IS_PREVIEW_MODE = "is_preview_mode"

        /**
         * 创建课表预览Fragment实例
         * @param isPreviewMode 是否为预览模式 (默认为true)
         * @return CoursePreviewFragment实例
         */
        fun newInstance(isPreviewMode: Boolean = true): CoursePreviewFragment {
            return CoursePreviewFragment().apply {
                // Only the mode flag is put in the bundle, so initData finds no weekNo or
                // isCurrWeek key.
                arguments = bundleOf(
                    KEY_IS_PREVIEW_MODE to isPreviewMode
                )
            }
        }
    }

    override fun getFragmentLayoutId(): Int = R.layout.fragment_course_preview

    override fun initData() {
        super.initData()
        // 从参数中获取初始周次，默认为第1周
        weekNo = arguments?.getInt("weekNo") ?: 1
        // Likewise getBoolean gives false for a missing key, so true is used only without
        // arguments.
        isCurrWeek = arguments?.getBoolean("isCurrWeek") ?: true
        // 获取预览模式参数
        isPreviewMode = arguments?.getBoolean(KEY_IS_PREVIEW_MODE) ?: true
        // Runs before initView, so the section adapter built there already has all 14 rows.
        initSectionList()
    }

    override fun getStateViewContainer(): ViewGroup? {
        // Returns null until the fragment has a view.
        return view?.findViewById<FrameLayout>(R.id.fl_main_content)
    }

    private fun initSectionList() {
        (1..SECTION_MAX_COUNT).forEach { sectionList.add(CourseSectionNoInfo(it)) }
    }

    override fun initView(contentView: View) {
        // 初始化各个组件
        initViewComponents(contentView)
        // 获取 ViewModel 实例
        viewModel = (activity as CoursePreviewActivity).viewModel
        // ViewModel LiveData 观察者注册
        setupObservers()
        // 初始化时间轴列表
        initSectionTimeLines(contentView)
        // 初始化周时间轴
        initWeekTimeLines()
        // 观察按周分组的课程数据
        observeViewModel()
        // 根据预览模式设置UI状态
        setupPreviewModeUI()
    }

    /**
     * 根据预览模式设置UI状态
     */
    fun setupPreviewModeUI() {
        // The isInitialized checks let this run safely before initViewComponents has bound
        // courseContainer.
        if (isPreviewMode) {
            // 预览模式：设置空白区域（ccl_course_view）不可点击
            if (::courseContainer.isInitialized) {
                courseContainer.isClickable = false
                courseContainer.isFocusable = false
            }
        } else {
            // 编辑模式：空白区域可点击
            if (::courseContainer.isInitialized) {
                courseContainer.isClickable = true
                courseContainer.isFocusable = true
            }
        }
    }

    /**
     * 初始化所有UI组件
     */
    private fun initViewComponents(contentView: View) {
        // 初始化基础组件
        ivBack = contentView.findViewById(R.id.iv_back)
        semesterTv = contentView.findViewById(R.id.tv_semester)
        weekTv = contentView.findViewById(R.id.tv_week)
        switchWeekLinear = contentView.findViewById(R.id.ll_week_info)

        // 设置点击事件
        ivBack.setOnClickListener { requireActivity().finish() }
        switchWeekLinear.setOnClickListener { showWeekSwitchDialog() }

        // 初始化ViewPager
        viewPager = contentView.findViewById<ViewPager>(R.id.vp_week)?.apply {
            visibility = View.VISIBLE
            addOnPageChangeListener(this@CoursePreviewFragment)
            isEnabled = false
            setOnTouchListener { _, _ -> true }
        } ?: ViewPager(requireContext())

        // 初始化应用按钮
        applyBtn = contentView.findViewById<Button>(R.id.btn_apply)
            ?: Button(requireContext())
        // Only the apply button is routed to onClick; the back icon has its own lambda above.
        applyBtn.setOnClickListener(this)
        weekTimeLineRv =
            contentView.findViewById(R.id.rv_week_dates) ?: RecyclerView(requireContext())
        courseContainer = contentView.findViewById(R.id.ccl_course_view)
            ?: ClickableConstraintLayout(requireContext())
        mouthTv = contentView.findViewById(R.id.tv_month_number) ?: TextView(requireContext())
        // Registered here, after initData, so the owner key includes the weekNo read from the
        // arguments.
        registerCourseDataChangeEvent()
    }

    /**
     * 设置ViewModel LiveData观察者
     */
    private fun setupObservers() {
        // 观察当前周次变化
        viewModel.currentWeekNo.observe(this) { week ->
            if (::viewPager.isInitialized) {
                // Jumps without animation only when the pager is elsewhere; when onPageSelected
                // caused the change, the pager is already there and nothing moves. The label is
                // refreshed either way.
                if (viewPager.currentItem != week) {
                    viewPager.setCurrentItem(week, false)
                    weekNo = week
                }
            }
            updateWeekDisplay(week)
        }

        // 观察应用按钮是否可用
        viewModel.isApplyEnabled.observe(this) { isEnabled ->
            if (::applyBtn.isInitialized) {
                applyBtn.isEnabled = isEnabled
            }
        }

        // 观察课程数据是否正在加载
        viewModel.courseDataLoading.observe(this) { isLoading ->
            view?.post {
                // Posting to the view runs the change on the view's message queue; if the view is
                // already gone, the update is dropped.
                if (isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
        }

        // 观察错误消息
        viewModel.errorMessage.observe(this) { error ->
            if (error.isNotEmpty()) {
                CourseToast.showToast(error)
            }
        }

        // 观察学期信息
        viewModel.semesterTitle.observe(this) { title ->
            semesterTv.text = title
        }
    }

    /**
     * 观察ViewModel中按周分组的课程数据
     */
    private fun observeViewModel() {
        // Example: with a map of {-1: A, 3: B}, weekNo 3 selects B and any other week selects A.
        viewModel.weeklyGroupedCourseData.observe(this) { weeklyData ->
            // 默认使用键-1对应的课程数据
            courseGroups = weeklyData[-1] ?: emptyList()

            // 当前周有数据时优先使用当前周的数据
            courseGroups = weeklyData[weekNo] ?: courseGroups
        }
    }

    private fun getOwnerKey(): String {
        // Example: weekNo 2 gives the class name followed by "_2"; the key is fixed when the
        // observer is registered.
        return CoursePreviewFragment::class.java.name + "_$weekNo"
    }

    /**
     * 初始化节课时间轴
     */
    private fun initSectionTimeLines(contentView: View) {
        sectionTimeLineRv = contentView.findViewById(R.id.rv_time_slots)
        // Fixes the list height to one dp_67 row per section, 14 rows in all; if the context is
        // null, getColHeight returns 0 and the height collapses.
        sectionTimeLineRv.layoutParams.height = getColHeight() * SECTION_MAX_COUNT
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        sectionTimeLineRv.layoutManager = layoutManager
        val adapter = CourseSectionNoAdapter(requireContext(), sectionList).apply {
            setOnItemClickListener {
                // Tapping a section hides addLayout, if one has been set.
                addLayout?.visibility = View.GONE
            }
        }
        sectionTimeLineRv.adapter = adapter
    }

    /**
     * 显示周切换对话框
     */
    private fun showWeekSwitchDialog() {
        // The ViewModel's week is 0-based while the dialog is 1-based: week 4 is shown as 5, and
        // picking 7 moves the pager to item 6. The move fires onPageSelected, which passes it on
        // to the ViewModel.
        val currentWeek = viewModel.currentWeekNo.value ?: 0
        val dialog = WeekSwitchDialog(requireContext(), currentWeek + 1, -1).apply {
            confirmButton.visibility = View.GONE
            setOnItemClickListener { weekNumber, _ ->
                // 切换周 -> 跳转到对应页面
                viewPager.setCurrentItem(weekNumber - 1)
            }
        }
        dialog.show()
    }

    /**
     * 获取列高度像素
     */
    private fun getColHeight(): Int {
        return context?.resources?.getDimensionPixelSize(R.dimen.dp_67) ?: 0
    }

    override fun startWork() {
        super.startWork()
        // The pager is built before initializeData, so the page fragments exist when data starts
        // loading.
        setupViewPagerWithFragments()
        viewModel.initializeData()
    }

    /**
     * 设置ViewPager并创建CourseAreaFragment列表
     */
    fun setupViewPagerWithFragments() {
        // 在协程中创建各周的Fragment并设置ViewPager
        lifecycleScope.launch {
            // 创建每周的Fragment
            val fragmentList = createCourseAreaFragments()

            // 设置ViewPager
            viewPager.apply {
                // The pages are built from childFragmentManager, so they are tagged under this
                // fragment's view pager and found again in forEachCourseAreaFragment.
                adapter = BaseFragmentAdapter(childFragmentManager, fragmentList, null)

                // 设置初始状态
                post {
                    setCurrentItem(0, false)
                    // The post runs after the adapter is attached; weekNo is set to 0 directly so
                    // that later onPageSelected calls compare against the first page.
                    this@CoursePreviewFragment.weekNo = 0
                }
            }
        }
    }

    /**
     * 创建周CourseAreaFragment列表
     */
    fun createCourseAreaFragments(): ArrayList<CourseAreaFragment> {
        return ArrayList<CourseAreaFragment>().apply {
            // The destructured value equals its index, so i runs 0..24 and the 25 pages get weekNo
            // 1..25.
            for ((_, i) in IntRange(0, 24).withIndex()) {
                add(CourseAreaFragment().apply {
                    arguments = bundleOf(
                        "weekNo" to i + 1,
                        "isCurrWeek" to false,
                        KEY_IS_PREVIEW_MODE to isPreviewMode
                    )
                })
            }
        }
    }

    /**
     * 更新周显示信息
     */
    fun updateWeekDisplay(weekNo: Int) {
        // The argument is the 0-based week, so 0 is shown as week 1. The colour is always
        // NONE_CURR_WEEK_COLOR, whatever isCurrWeek holds.
        weekTv.text = Resource.getString(R.string.week_number_format, (weekNo + 1).toString())
        weekTv.setTextColor(Color.parseColor(NONE_CURR_WEEK_COLOR))
    }

    /**
     * ViewPager页面滑动状态回调
     */
    override fun onPageScrollStateChanged(state: Int) {
        // 实现必要的接口方法，但可以保持空实现
    }

    /**
     * ViewPager页面滑动回调
     */
    override fun onPageScrolled(
        position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {
        // 实现必要的接口方法，但可以保持空实现
    }

    /**
     * ViewPager页面切换回调
     */
    override fun onPageSelected(position: Int) {
        // The guard skips repeat callbacks for the page already recorded. Otherwise it tells the
        // ViewModel, records the position and rebuilds the date strip for that week.
        if (weekNo != position) {
            if (::viewPager.isInitialized) {
                viewPager.setCurrentItem(position, false)
            }
            viewModel.onWeekChanged(position)
            weekNo = position
            initWeekTimeLines()
        }
    }

    /**
     * 初始化周时间轴
     */
    private fun initWeekTimeLines() {
        // lifecycleScope runs on the main thread, so the list and the views are touched on the UI
        // thread.
        lifecycleScope.launch {
            weekTimeLineList.clear()
            val calendar = Calendar.getInstance().apply {
                timeInMillis = TimeUtils.getNowMills()
            }
            val semesterStartDate = SemesterDateUtils.getStartDate()
            // weekNo here is the pager's 0-based position.
            val timestamps = CourseDateUtils.getWeekTimestampsByNumber(semesterStartDate, weekNo)

            timestamps.forEachIndexed { index, timestamp ->
                calendar.timeInMillis = timestamp
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
                val date = when (dayOfWeek) {
                    Calendar.MONDAY -> "一"
                    Calendar.TUESDAY -> "二"
                    Calendar.WEDNESDAY -> "三"
                    Calendar.THURSDAY -> "四"
                    Calendar.FRIDAY -> "五"
                    Calendar.SATURDAY -> "六"
                    else -> "日"
                }
                // Pads single-digit days to two digits, so 5 becomes "05".
                val day = if (dayOfMonth > 9) dayOfMonth.toString() else "0$dayOfMonth"
                // 跨月时每月1号显示为月份
                val dayText = if (dayOfMonth == 1 && index > 0) {
                    val nextMonth = calendar.get(Calendar.MONTH) + 1
                    "${nextMonth}月"
                } else {
                    day
                }
                weekTimeLineList.add(
                    CourseWeekNoBean(
                        date,
                        dayText,
                        CourseDateUtils.isSameDay(TimeUtils.getNowMills(), timestamp)
                    )
                )
            }
            // Counts the days of each month in the week and shows the month with the most. For
            // example, Jan 29–31 and Feb 1–4 give {1:3, 2:4}, so 2 is shown.
            if (timestamps.isNotEmpty()) {
                // 取本周天数最多的月份作为显示月份
                val monthCounts =
                    timestamps.groupingBy { timestamp ->
                        calendar.timeInMillis = timestamp
                        calendar.get(Calendar.MONTH) + 1
                    }.eachCount()
                val mainMonth = monthCounts.maxByOrNull { it.value }?.key ?: run {
                    calendar.timeInMillis = timestamps[0]
                    calendar.get(Calendar.MONTH) + 1
                }
                mouthTv.text = mainMonth.toString()
            }

            // A new adapter and a seven-column grid are set on every rebuild, so each call lays
            // out the week as one row of seven cells.
            weekTimeLineAdapter = CourseWeekNoAdapter(requireContext(), weekTimeLineList)
            val layoutManager = GridLayoutManager(requireContext(), 7)
            weekTimeLineRv.layoutManager = layoutManager
            weekTimeLineRv.adapter = weekTimeLineAdapter
        }

    }

    // 注册课程数据变更事件，当课程信息发生变化时如新增、编辑、删除等，刷新课程表
    private fun registerCourseDataChangeEvent() {
        // The observer is bound to this fragment's lifecycle and keyed by getOwnerKey.
        LiveEventBus
            .on(CourseDataChangeEvent::class.java)
            .observe(
                this, getOwnerKey()
            ) { event -> handleCourseDataChangeEvent(event) }

    }

    /**
     * 处理课程数据变更事件
     *
     * @param event 课程数据变更事件
     */
    private fun handleCourseDataChangeEvent(event: CourseDataChangeEvent) {
        // All five actions lead to the same full reload; any other action is ignored.
        when (event.action) {
            // 新建课程
            CourseDataChangeEvent.CourseAction.CREATE,
            // 修改课程
            CourseDataChangeEvent.CourseAction.UPDATE,
            // 删除课程
            CourseDataChangeEvent.CourseAction.DELETE,
            // 刷新课表
            CourseDataChangeEvent.CourseAction.REFRESH,
            // AI批量新建课程
            CourseDataChangeEvent.CourseAction.AI_IMPORT -> {
                // The reload is posted to the view, and isAlive is checked again inside, because
                // the fragment may be gone by the time the posted code runs.
                if (isAlive()) {
                    // 确保在主线程中执行UI操作
                    view?.post {
                        if (isAlive()) {
                            reloadAllCourseData()
                        }
                    }
                }
            }

            else -> {

            }
        }

    }

    /**
     * 重新加载所有课程数据
     * 当需要刷新整个课表数据时调用
     */
    fun reloadAllCourseData() {
        // Only reloads pages whose fragments currently exist; it does not refetch the ViewModel
        // data.
        if (!isAlive()) {
            return
        }
        forEachCourseAreaFragment { fragment ->
            fragment.reloadCourseData()
        }

    }

    /**
     * 遍历所有有效的CourseAreaFragment实例并执行指定操作
     *
     * @param action 要对每个有效的CourseAreaFragment执行的操作
     */
    private fun forEachCourseAreaFragment(action: (CourseAreaFragment) -> Unit) {
        if (!isAlive()) {
            return
        }
        if (!::viewPager.isInitialized) {
            return
        }
        // Returns quietly if the pager has no BaseFragmentAdapter, for example before
        // setupViewPagerWithFragments has set one.
        val adapter = viewPager.adapter as? BaseFragmentAdapter ?: return
        for (i in 0 until adapter.count) {
            // Finds each page by the "android:switcher:<pagerId>:<position>" tag. Pages not yet
            // created or already removed come back null and are skipped.
            val fragment = childFragmentManager.findFragmentByTag(
                "android:switcher:${viewPager.id}:$i"
            ) as? CourseAreaFragment
            if (fragment?.isAlive() == true) {
                action(fragment)
            }
        }

    }

    /**
     * 实现CourseDataProvider接口方法
     */
    override fun getCourseGroupsForWeek(weekNo: Int): List<CourseGroup> {
        val weeklyData = viewModel.weeklyGroupedCourseData.value ?: emptyMap()
        // Weeks inside 1..MAX_WEEK_COUNT use their own key, and anything else, such as 0, uses -1.
        // A missing key or a map not yet loaded gives an empty list.
        return weeklyData[if (weekNo in 1..CourseConstants.MAX_WEEK_COUNT) weekNo else -1] ?: emptyList()
    }

    override fun getTimeForSection(section: Int): String {
        // Section times are keyed by the section number as a string, and a missing entry gives "".
        return viewModel.sectionTimeMap[section.toString()].orEmpty()
    }

    override fun isPreviewMode(): Boolean {
        // Child pages are told preview mode whatever isPreviewMode holds.
        return true
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> activity?.onBackPressed()

            R.id.btn_apply -> {
                // The button's enabled state comes from the isApplyEnabled observer; the apply
                // action itself belongs to the ViewModel.
                viewModel.onApplyClicked()
            }
        }
    }

    override fun getPageName(): String {
        return "CoursePreview"
    }
}
