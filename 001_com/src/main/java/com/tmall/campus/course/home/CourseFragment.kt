/*
 * Shows a course timetable as a ViewPager of 27 week pages, indexed 0 to 26, each a
 * CourseAreaFragment that pulls its courses and section times back from this fragment through the
 * CourseDataProvider methods. initView finds the views and wires clicks, the settings drawer, the
 * import overlay and event-bus subscriptions. startWork then registers the ViewModel observers,
 * loads data, works out the real week from the semester start date and installs the pager adapter.
 * Course edits, semester changes and AI import results reach the fragment either as bus events or
 * as LiveData emissions, and both end in the ViewModel recomputing data, every page reloading, or
 * the pager being rebuilt. The fields currWeekNo (real week) and currSelectWeekNo (page on screen)
 * are shared by the header, the week switcher and the week dialog.
 */
package com.tmall.campus.course.home

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.didi.drouter.api.DRouter
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.and.share.ShareUtils
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.course.CourseConstants
import com.tmall.campus.course.CourseOnlineConfigs
import com.tmall.campus.course.R
import com.tmall.campus.course.base.adapter.BaseFragmentAdapter
import com.tmall.campus.course.base.utils.CourseDateUtils
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.base.utils.SemesterDateUtils
import com.tmall.campus.course.base.widget.CourseGuideDialog
import com.tmall.campus.course.edit.week.WeekSwitchDialog
import com.tmall.campus.course.event.CourseDataChangeEvent
import com.tmall.campus.course.event.SemesterChangeEvent
import com.tmall.campus.course.event.SuperCourseImportEvent
import com.tmall.campus.course.menu.CourseMenuAdapter
import com.tmall.campus.course.menu.CourseMenuBean
import com.tmall.campus.course.remind.CourseRemindActivity
import com.tmall.campus.course.semester.SemesterInfoManager
import com.tmall.campus.course.semester.settings.SemesterSettingsActivity
import com.tmall.campus.course.timetable.TimeTableChangeEvent
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.route.share.ShareInfo
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.launch

/**
 * 课程页面
 */
class CourseFragment : BaseFragment(), View.OnClickListener, ViewPager.OnPageChangeListener,
    CourseAreaFragment.CourseDataProvider {

    /**
     * Week colours, the photo limit, the preference key and the fallback page index used by the
     * week computation and the drawer menu.
     */
    companion object {
        const val TAG = "CourseFragment"
        const val CURR_WEEK_COLOR = "#FF000000"       // 当前显示周的颜色
        const val NONE_CURR_WEEK_COLOR = "#F86344"    // 随意选择的周
        const val HOLIDAY_WEEK_COLOR = "#F86344"      // 假期显示颜色
        const val PHOTO_SELECTOR_MAX_COUNT = 1 // 图片选择器最大选择数量
        const val KEY_SHOW_BACK_BUTTON = "showBackButton" // showBackButton
        const val KEY_SEMESTER_START_TIME_SET = "semester_start_time_set" // 设置过课表开始时间的key
        const val FALLBACK_DISPLAY_WEEK = 0   // 当前周次不合法时的默认显示周次
    }
    
    /**
     * Read once when the fragment is constructed and defaulting to false. It only sets the initial
     * "new" badge on the first drawer item; later writes of the key take effect in a fragment
     * created afterwards.
     */
    private val semesterStartTimeSet: Boolean = KVPreferences.get(KEY_SEMESTER_START_TIME_SET, false)

    /**
     * 获取指定周的课程数据
     *
     * @param weekNo 周次号，1-25表示有效周次，超出范围使用特殊周次-1
     * @return 指定周的课程组列表，无数据时返回空列表
     */
    override fun getCourseGroupsForWeek(weekNo: Int): List<CourseGroup> {
        // The map comes from the ViewModel's LiveData, so it is null until the first grouping is
        // published, and the method then returns an empty list.
        val dataMap = viewModel.weeklyGroupedCourseData.value
        // 检查周次是否在简单缓存范围内
        val isCached = weekNo in 1..CourseConstants.MAX_WEEK_COUNT

        // Weeks 1..MAX_WEEK_COUNT look up their own key, and every other number falls back to the
        // shared key -1. For example, page 0 (the holiday page) reads key -1. A missing key also
        // gives an empty list.
        return dataMap?.get(if (isCached) weekNo else -1) ?: emptyList()
    }

    /**
     * 获取指定节次的时间
     *
     * @param sectionNo 节次编号
     * @return 节次对应的时间字符串，无数据时返回空字符串
     */
    override fun getTimeForSection(sectionNo: Int): String {
        // Section times are keyed by the section number as a string, so section 3 reads key "3".
        // An absent entry yields "".
        return viewModel.sectionTimeMap[sectionNo.toString()] ?: ""
    }


    // 指导弹窗 - 延迟初始化
    private val guideDialog: Dialog by lazy { CourseGuideDialog(requireActivity()) }

    // 导入选项弹窗 - 延迟初始化
    private val importOptionsPopup: ImportOptionsPopupWindow by lazy {
        // Created on first use, so requireActivity only runs once the popup is actually needed.
        // Photo import from this popup passes fromOther = false, unlike the bus-triggered path.
        ImportOptionsPopupWindow(requireActivity()).apply {
            setOnPhotoImportListener { handlePhotoImport(false) }
        }
    }

    private lateinit var homeShare: ImageView            // 右上角分享按钮
    private lateinit var addSemester: ImageView          // 右上角导入图片等按钮
    private lateinit var menuContainer: View              // 左上角课表设置按钮，容器
    private lateinit var semesterTv: TextView            // 左上角学期文案
    private lateinit var weekTv: TextView                // 当前周次显示
    private lateinit var currWeekSwitcher: TextView      // 当前周次切换
    private lateinit var switchWeekLinear: View         // 切换周次布局
    private lateinit var viewPager: ViewPager            // ViewPager控件
    private lateinit var drawLayout: DrawerLayout        // 抽屉样式的滑动菜单
    private lateinit var menusRv: RecyclerView           // 课表设置项展示Rv
    private lateinit var menusTitleTv: TextView          // 课表设置项标题
    private lateinit var menusBackIv: ImageView          // 返回

    private lateinit var homeBackIv: ImageView           // Activity的返回按钮

    private lateinit var contactTv: TextView           //  联系开发者

    /**
     * Overlay that guides import when there are no courses and reflects AI task progress. It is
     * internal rather than private, so it stays reachable within the module.
     */
    internal lateinit var importView: AIImportingView
    
    // 课表界面状态管理器
    private val uiStateManager = CourseUIStateManager()
    
    /**
     * Set only by observeAITaskStatus from the task's status code. It is null when the result
     * carried no code or the code was not mapped.
     */
    private var currentAITaskStatus: AITaskStatusResult.AITaskStatus? = null  // 当前AI任务状态

    /**
     * Clamped to 0..26 by startWork and rebuildCourseUI. A value of 0 means the date is outside
     * the teaching weeks and the holiday page is shown.
     */
    private var currWeekNo = 1           // 当前真实周号
    /**
     * Updated from onPageSelected and passed to WeekSwitchDialog as the highlighted week. It holds
     * the page index, which equals the week number.
     */
    private var currSelectWeekNo = 1     // 当前ViewPager选中的周

    // ViewModel
    internal val viewModel: CourseViewModel by lazy {
        // Scoped to this fragment, so every page and observer here shares one instance and its
        // data.
        ViewModelProvider(this)[CourseViewModel::class.java]
    }

    /**
     * findViews must run first because every later step dereferences the lateinit views. Reversing
     * the order would throw UninitializedPropertyAccessException.
     */
    override fun initView(contentView: View) {
        findViews(contentView)
        initComponents()
        updateInitialState()
    }

    /**
     * All lookups target ids in fragment_course_home, the layout returned by getFragmentLayoutId.
     */
    private fun findViews(contentView: View) {
        homeShare = contentView.findViewById(R.id.iv_home_share)
        addSemester = contentView.findViewById(R.id.iv_add_semester)
        menuContainer = contentView.findViewById(R.id.menu_container)
        semesterTv = contentView.findViewById(R.id.tv_semester)
        weekTv = contentView.findViewById(R.id.tv_week)
        currWeekSwitcher = contentView.findViewById(R.id.tv_current_week_switcher)
        switchWeekLinear = contentView.findViewById(R.id.ll_week_info)
        viewPager = contentView.findViewById(R.id.vp_week)
        drawLayout = contentView.findViewById(R.id.dl_drawer)
        menusRv = contentView.findViewById(R.id.rv_menu)
        menusTitleTv = contentView.findViewById(R.id.tv_course_settings)
        menusBackIv = contentView.findViewById(R.id.iv_back)

        homeBackIv = contentView.findViewById(R.id.iv_home_back)

        contactTv = contentView.findViewById(R.id.contact_tv)

        importView = contentView.findViewById(R.id.ai_importing_view)
    }

    /**
     * Click wiring and drawer setup need the views from findViews. The bus subscriptions come
     * last, so their handlers only touch views that are already bound.
     */
    fun initComponents() {
        setupClickListeners()
        initHomeBackButton()
        initSettingsDrawer()
        initImportView()
        registerEventListeners()
    }

    /**
     * 初始化首页返回按钮显示状态
     */
    fun initHomeBackButton() {
        // Any missing link (activity, intent, extras or key) yields true, so the back arrow shows
        // unless the caller explicitly passes false.
        val showBackButton = activity?.intent?.extras?.getBoolean(KEY_SHOW_BACK_BUTTON, true) ?: true
        homeBackIv.isVisible = showBackButton
    }

    private fun setupClickListeners() {
        // These six views share onClick, which dispatches on view id. The drawer's back icon and
        // contact text register in initSettingsDrawer instead.
        arrayOf(homeBackIv, homeShare, addSemester, menuContainer, currWeekSwitcher, switchWeekLinear).forEach {
            it.setOnClickListener(this)
        }
        // Page changes drive the header text and the switcher visibility through onPageSelected.
        viewPager.addOnPageChangeListener(this)
    }

    /**
     * Only the semester label is set here. The import overlay waits until course data arrives,
     * because its state depends on whether any course exists.
     */
    fun updateInitialState() {
        updateSemesterDisplay()
        // 导入界面状态将在课程数据加载后根据课程数量动态计算
    }

    fun updateSemesterDisplay() {
        // Runs in lifecycleScope, so a load still pending when the fragment is destroyed is
        // cancelled. The label and the drawer title receive the same text.
        lifecycleScope.launch {
            val semesterInfo = SemesterInfoManager.loadSemesterInfo()
            val displayText = SemesterInfoManager.getSemesterDisplayText(semesterInfo)
            semesterTv.text = displayText
            // 更新课程设置标题
            menusTitleTv.text = Resource.getString(R.string.semester_menus_title, displayText)
        }
    }
    
    /**
     * All four subscriptions use this fragment as lifecycle owner and the same owner key from
     * getOwnerKey.
     */
    private fun registerEventListeners() {
        // 注册各种事件监听器
        registerCourseDataChangeEvent()
        registerSemesterChangeEvent()
        registerSuperCourseImportEvent()
        registerTimeTableChangeEvent()
    }
    
    fun registerTimeTableChangeEvent() {
        // A timetable change regroups the existing courseData with the flag set to true, without
        // fetching new course lists.
        val timeTableChangeEvent = LiveEventBus.on<TimeTableChangeEvent>()
        timeTableChangeEvent.observe(this, getOwnerKey()) {
            lifecycleScope.launch {
                viewModel.updateCourses(viewModel.courseData, true)
            }
        }
    }
    
    fun registerCourseDataChangeEvent() {
        val courseDataChangeEvent = LiveEventBus.on<CourseDataChangeEvent>()
        courseDataChangeEvent.observe(this, getOwnerKey()) {
            handleCourseDataChangeEvent(it)
        }
    }
    
    fun registerSemesterChangeEvent() {
        val semesterChangeEvent = LiveEventBus.on<SemesterChangeEvent>()
        semesterChangeEvent.observe(this, getOwnerKey()) {
            handleSemesterChangeEvent(it)
        }
    }

    fun registerSuperCourseImportEvent() {
        val superCourseImportEvent = LiveEventBus.on<SuperCourseImportEvent>()
        superCourseImportEvent.observe(this, getOwnerKey()) {
            handleSuperCourseImportEvent(it)
        }
    }
    
    /**
     * CREATE and UPDATE ignore a null or empty list, and DELETE ignores a null or empty id, so
     * malformed events do nothing. REFRESH is posted to the view and is skipped entirely when the
     * view is null. Actions without a branch fall into the empty else.
     */
    fun handleCourseDataChangeEvent(event: CourseDataChangeEvent) {
        when (event.action) {
            CourseDataChangeEvent.CourseAction.CREATE,
            CourseDataChangeEvent.CourseAction.UPDATE -> {
                event.courseList?.takeIf { it.isNotEmpty() }?.let {
                    lifecycleScope.launch {
                        viewModel.updateCourses(event.courseList)
                    }
                }
            }
            CourseDataChangeEvent.CourseAction.DELETE -> {
                event.courseId?.takeIf { it.isNotEmpty() }?.let {
                    lifecycleScope.launch {
                        viewModel.removeCourseById(event.courseId)
                    }
                }
            }
            CourseDataChangeEvent.CourseAction.REFRESH -> {
                // Posting defers the reload until after the current frame, once the pager's pages
                // are attached.
                view?.post {
                    reloadAllCourseData(event.message ?: Resource.getString(R.string.course_data_updated_notification))
                }
            }
            CourseDataChangeEvent.CourseAction.AI_IMPORT -> {
                lifecycleScope.launch {
                    // Only starts polling. Results come back through aiTaskStatusResult and are
                    // handled in observeAITaskStatus.
                    viewModel.startAITaskPolling()
                }
            }
            else -> {}
        }
    }
    
    /**
     * SWITCH resets everything, including the guide flag. UPDATE and REFRESH refresh the label and
     * rebuild the pager. CLEAR keeps the pager and only regroups courses against the cleared
     * dates.
     */
    fun handleSemesterChangeEvent(event: SemesterChangeEvent) {
        when (event.action) {
            SemesterChangeEvent.SemesterAction.SWITCH -> {
                handleSemesterSwitch()
            }
            SemesterChangeEvent.SemesterAction.UPDATE,
            SemesterChangeEvent.SemesterAction.REFRESH -> {
                updateSemesterDisplay()
                rebuildCourseUI()
            }
            SemesterChangeEvent.SemesterAction.CLEAR -> {
                // 学期日期清除时，更新时间轴和课程显示
                lifecycleScope.launch {
                    viewModel.updateCourses(viewModel.courseData, true)
                }
            }
            else -> {}
        }
    }
    
    /**
     * 处理学期切换
     */
    fun handleSemesterSwitch() {
        // 重置指导弹窗判断
        viewModel.clearGuideDidShow()

        // 重新初始化数据，触发课程加载
        viewModel.initializeData()

        // 更新学期显示
        updateSemesterDisplay()

        // 重新构建课程UI
        rebuildCourseUI()
    }
    
    /**
     * Every subscription in this fragment uses the class name as its key, so all four share one
     * identity on the bus.
     */
    private fun getOwnerKey(): String {
        return CourseFragment::class.java.name
    }
    
    /**
     * 遍历ViewPager中的所有CourseAreaFragment
     */
    fun forEachCourseAreaFragment(action: (CourseAreaFragment) -> Unit) {
        // Returns without acting if no adapter is set yet, for example before startWork, or if the
        // adapter is of another type.
        val adapter = viewPager.adapter as? BaseFragmentAdapter ?: return

        repeat(adapter.count) { i ->
            val fragment = childFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:$i")
            if (fragment is CourseAreaFragment) {
                action(fragment)
            }
        }
    }

    /**
     * 重新加载所有课程数据
     */
    fun reloadAllCourseData(message: String) {
        // Each attached page re-queries getCourseGroupsForWeek for its own week.
        forEachCourseAreaFragment { it.reloadCourseData() }
    }
    
    
    fun initSettingsDrawer() {
        // The settings item must stay first, because the click handler clears its badge through
        // menus[0]. Its badge starts shown when the start time has never been set.
        val menus = listOf(
            CourseMenuBean(
                R.drawable.icon_semester_start_time,
                Resource.getString(R.string.semester_settings_menu_title),
                !semesterStartTimeSet
            ),
            CourseMenuBean(R.drawable.icon_semester_remind, Resource.getString(R.string.reminder_settings_menu_title), false),
        )
        menusRv.layoutManager = LinearLayoutManager(menusRv.context, LinearLayoutManager.VERTICAL, false)
        val adapter = CourseMenuAdapter(menusRv.context, menus)
        // Dispatch compares titles against the same string resources, so the two menu titles must
        // differ. Any click closes the drawer afterwards.
        adapter.setOnMenuClickListener { menuBean, _ ->
            when(menuBean.title) {
                Resource.getString(R.string.semester_settings_menu_title) -> {
                    startActivity(Intent(menusRv.context, SemesterSettingsActivity::class.java))
                    // Persisting the flag means a fragment created later starts without the badge,
                    // while the postDelayed block clears it in the current list after 50 ms.
                    KVPreferences.put(KEY_SEMESTER_START_TIME_SET, true)
                    menusRv.postDelayed({
                        menus[0].isHasNew = false
                        adapter.updateSetStartTimeItem()
                    }, 50)
                }
                Resource.getString(R.string.reminder_settings_menu_title) -> {
                    startActivity(Intent(menusRv.context, CourseRemindActivity::class.java))
                }
            }
            drawLayout.closeDrawers()
        }
        menusRv.adapter = adapter
        menusBackIv.setOnClickListener(this)

        // The contact entry shows only when the remote config returns a non-empty id, and
        // contactTech sends that same id.
        val contactId = CourseOnlineConfigs.getContactId()
        if (contactId.isNullOrEmpty()) {
            contactTv.gone()
        } else {
            contactTv.visible()
        }
        contactTv.setOnClickListener(this)
    }

    fun initImportView() {
        // The action button starts a photo import only while the overlay is visible in the
        // NO_COURSE_GUIDE state. In any other state the click does nothing here.
        importView.setActionButtonClickListener {
            // 进入导入界面时点击后触发图片导入
            if (importView.isShowing() && importView.currentState == AIImportingView.ImportState.NO_COURSE_GUIDE) {
                handlePhotoImport(false)
            }
        }
        
        importView.setCloseButtonClickListener {
            importView.hide()
        }
    }
    
    /**
     * The latest AI task result, which may be null, and whether any week has data are passed
     * together. The result is then cleared, so a later call does not replay the same result.
     */
    fun updateImportViewState() {
        val hasCourseData = hasAnyCourseData()
        val taskResult = viewModel.aiTaskStatusResult.value
        val status = taskResult

        // 更新导入界面状态并控制显示
        importView.updateState(status, hasCourseData)

        // 状态更新完毕后，清空AI任务状态结果
        viewModel.clearAITaskStatusResult()
    }
    
    /**
     * Checks only that the grouped map has entries. A map whose lists are all empty still counts
     * as having data.
     */
    fun hasAnyCourseData(): Boolean {
        val weeklyDataMap = viewModel.weeklyGroupedCourseData.value
        return !weeklyDataMap.isNullOrEmpty()
    }

    /**
     * Observers are registered before initializeData, so emissions from the first load are seen.
     * The real week is then clamped: a computed -3 becomes 0 and shows page FALLBACK_DISPLAY_WEEK,
     * 30 becomes 26, and 5 stays 5 and opens page 5.
     */
    override fun startWork() {
        lifecycleScope.launch {
            setupObservers()
            viewModel.initializeData()

            // 计算当前周次并设置为当前显示
            val semesterStartDate = SemesterDateUtils.getStartDate()
            currWeekNo = CourseDateUtils.getCurrentWeekNumber(semesterStartDate)
            // 确保currWeekNo在有效范围内，如果是负数（节假日）则使用0作为默认显示
            currWeekNo = currWeekNo.coerceIn(0, 26)
            // 如果当前周次小于1（即负数，节假日），则默认显示0周，否则显示当前周次
            val displayWeekNo = if (currWeekNo < 1) FALLBACK_DISPLAY_WEEK else currWeekNo

            // 创建并设置ViewPager适配器，直接在创建CourseAreaFragment实例时设置参数
            val courseAreaFragments = createCourseAreaFragments(displayWeekNo)

            val adapter = BaseFragmentAdapter(childFragmentManager, courseAreaFragments, null)
            viewPager.adapter = adapter
            // The page index equals the week number, because page i is created with weekNo i.
            viewPager.currentItem = displayWeekNo

            // 手动触发页面选中事件以更新当前周的UI
            uiStateManager.onWeekChanged(displayWeekNo, weekTv, currWeekSwitcher, currWeekNo)
            
            // 监听课程数据变化
            viewModel.weeklyGroupedCourseData.observe(this@CourseFragment) {
                // 只有在第一次加载数据且没有课程数据时才显示指引弹窗
                if (viewModel.courseData.isEmpty() && !viewModel.guideDidShow) {
                    // 显示指导弹窗
                    guideDialog.show()
                    // 标记已展示过弹窗
                    viewModel.markGuideDidShow()
                }
                // This observer is added alongside the one in observeCourseData, so each emission
                // runs both. The guide dialog still shows at most once, because guideDidShow is
                // set on the first showing.
                updateImportViewState()
                reloadAllCourseData(Resource.getString(R.string.course_data_updated_notification))
            }
        }
    }

    /**
     * 创建课程区域Fragment列表
     *
     * @param displayWeekNo 当前显示的周编号
     * @return CourseAreaFragment列表
     */
    fun createCourseAreaFragments(displayWeekNo: Int): ArrayList<CourseAreaFragment> {
        val courseAreaFragments = ArrayList<CourseAreaFragment>()
        // Creates 27 pages, weeks 0 through 26, which matches the clamp range for currWeekNo.
        // isCurrWeek is true only on the page for displayWeekNo.
        repeat(27) { weekIndex ->
            val courseAreaFragment = CourseAreaFragment().apply {
                arguments = bundleOf(
                    "weekNo" to weekIndex,
                    "isCurrWeek" to (weekIndex == displayWeekNo)
                )
            }
            courseAreaFragments.add(courseAreaFragment)
        }
        return courseAreaFragments
    }


    /**
     * Intentionally empty; only onPageSelected affects state.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // 页面滚动过程无需更新状态
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Callbacks arriving after the fragment is no longer alive are ignored, so detached views are
     * not touched.
     */
    override fun onPageSelected(position: Int) {
        if (!isAlive()) {
            return
        }
        currSelectWeekNo = position
        uiStateManager.onWeekChanged(position, weekTv, currWeekSwitcher, currWeekNo)
    }

    /**
     * 加载学期信息后显示导入选项弹窗
     */
    fun showImportOptionsPopup() {
        // Three guards run before loading: the fragment must be alive, the anchor must be attached
        // to a window (a PopupWindow needs its token), and the popup must not already be showing.
        if (!isAlive()) {
            return
        }
        // 检查窗口是否有效（视图是否已附加到窗口）
        if (addSemester.windowToken == null) {
            return
        }

        // 弹窗已显示时不再重复显示
        if (importOptionsPopup.isShowing()) {
            return
        }

        // The semester is reloaded each time the popup opens, so both the header and the popup
        // show the current text before it appears under the add button.
        lifecycleScope.launch {
            val semesterInfo = SemesterInfoManager.loadSemesterInfo()
            val displayText = SemesterInfoManager.getSemesterDisplayText(semesterInfo)
            // 更新学期显示UI
            semesterTv.text = displayText
            // 更新弹窗中的学期显示
            importOptionsPopup.updateSemester(displayText)
            importOptionsPopup.showBelowAnchor(addSemester)
        }
    }

    /**
     * Does nothing when there is no context. At most PHOTO_SELECTOR_MAX_COUNT images can be
     * picked, and fromOther is passed through unchanged to the upload.
     */
    fun handlePhotoImport(fromOther: Boolean) {
        context?.let { context ->
            PhotoSelector.openCameraAndGallery(
                context,
                PHOTO_SELECTOR_MAX_COUNT,
                false,
                listener = object : PhotoSelector.OnSelectResultListener {
                    override fun onResult(selectedMedias: List<LocalMedia>) {
                        handlePhotoSelectionResult(context, selectedMedias, fromOther)
                    }

                    override fun onCancel() {
                        // Do nothing
                    }
                }
            )
        }
    }

    fun handlePhotoSelectionResult(
        context: Context,
        selectedMedias: List<LocalMedia>,
        fromOther: Boolean
    ) {
        // Only the first resolved path is uploaded. An empty result, for example when no path can
        // be resolved, shows a toast instead.
        val imagePaths = PhotoSelector.getRealAbsolutePath(context, selectedMedias)
        if (imagePaths.isNotEmpty()) {
            val imagePath = imagePaths.first()
            // 根据参数决定触发方式
            lifecycleScope.launch {
                viewModel.uploadCourseImage(imagePath, fromOther)
            }
        } else {
            CourseToast.showToast(Resource.getString(R.string.no_image_selected))
        }
    }

    /**
     * The map is rebuilt on every click and keyed by view id. A click from an unlisted id finds no
     * entry and does nothing.
     */
    @SuppressLint("RtlHardcoded")
    override fun onClick(view: View) {
        // 点击事件映射表，使用Map减少圈复杂度
        val clickActions = mapOf<Int, () -> Unit>(
            homeBackIv.id to {
                activity?.finish()
            },

            menuContainer.id to {
                drawLayout.openDrawer(Gravity.START)
            },

            R.id.iv_home_share to {
                // Sharing is refused while courseData is empty. Otherwise the ViewModel produces
                // the result that observeCourseShare turns into a share panel.
                if (viewModel.courseData.isEmpty()) {
                    CourseToast.showToast(Resource.getString(R.string.no_courses_added_yet))
                } else {
                    viewModel.shareCourseSchedule()
                }
            },

            R.id.iv_add_semester to {
                showImportOptionsPopup()
            },

            R.id.tv_current_week_switcher to {
                // Jumps to the real week's page. When currWeekNo is 0 this is the holiday page.
                viewPager.currentItem = currWeekNo
            },

            menusBackIv.id to {
                drawLayout.closeDrawers()
            },

            switchWeekLinear.id to {
                showWeekSwitchDialog()
            },

            contactTv.id to {
                contactTech()
            }
        )

        // 执行对应的点击事件
        clickActions[view.id]?.invoke()
    }

    /**
     * 跳转聊天页面
     */
    fun contactTech() {
        // Opens the chat route with the configured contact id as uid and needDecode set to false.
        // A null context is handed to start as is.
        val contactId = CourseOnlineConfigs.getContactId()
        val route = DRouter.build("/chat/details")
            .putExtra("uid", contactId)
            .putExtra("needDecode", false)
        route.start(context)
    }

    fun showWeekSwitchDialog() {
        // The dialog highlights the selected and real weeks. The chosen weekNo is used directly as
        // the page index, relying on page i being week i.
        val dialog = WeekSwitchDialog(requireContext(), currSelectWeekNo, currWeekNo)
        dialog.setOnItemClickListener { weekNo, _ ->
            viewPager.currentItem = weekNo
        }
        dialog.show()
    }

    override fun getStateViewContainer(): ViewGroup? {
        // Returns null until the fragment's view exists.
        return view?.findViewById<FrameLayout>(R.id.fl_main_content)
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_course_home
    }

    override fun getPageName(): String? {
        // Returns no page name for this screen.
        return null
    }

    override fun isPreviewMode(): Boolean {
        return false
    }

    
    /**
     * 课表界面状态管理器
     * 集中管理周次显示、当前周切换器等界面状态
     */
    inner class CourseUIStateManager {
        
        /**
         * 周次变化时更新所有相关UI状态
         */
        fun onWeekChanged(weekNumber: Int, weekTv: TextView, currWeekSwitcher: TextView, currWeekNo: Int) {
            // updateWeekDisplay compares against the fragment's currWeekNo field, while the
            // switcher uses the passed value. Every caller passes that same field, so the two
            // agree.
            updateWeekDisplay(weekNumber, weekTv)
            updateCurrentWeekSwitcherVisibility(weekNumber, currWeekSwitcher, currWeekNo)
        }
        
        /**
         * 更新周次显示文本和颜色
         */
        @SuppressLint("SetTextI18n")
        fun updateWeekDisplay(weekNumber: Int, weekTv: TextView) {
            // Weeks 1..MAX_WEEK_COUNT show the week number, black if it is the real week and
            // orange otherwise; every other page shows the holiday text. With a real week of 5,
            // page 5 is black, page 7 is orange and page 0 is holiday.
            when {
                weekNumber in 1..CourseConstants.MAX_WEEK_COUNT -> {
                    if (weekNumber == currWeekNo) {
                        weekTv.text = Resource.getString(R.string.week_number_format, weekNumber.toString())
                        weekTv.setTextColor(Color.parseColor(CURR_WEEK_COLOR))
                    } else {
                        weekTv.text = Resource.getString(R.string.week_number_format, weekNumber.toString())
                        weekTv.setTextColor(Color.parseColor(NONE_CURR_WEEK_COLOR))
                    }
                }
                else -> {
                    weekTv.text = Resource.getString(R.string.holiday_period)
                    weekTv.setTextColor(Color.parseColor(HOLIDAY_WEEK_COLOR))
                }
            }
        }
        
        /**
         * 更新当前周切换按钮的显示状态
         */
        fun updateCurrentWeekSwitcherVisibility(weekNumber: Int, currWeekSwitcher: TextView, currWeekNo: Int) {
            // The switcher shows whenever the page differs from the real week. With currWeekNo 0
            // and page 0 it stays hidden.
            val shouldShowSwitcher = currWeekNo != weekNumber
            val isSwitcherCurrentlyVisible = currWeekSwitcher.isVisible
            
            // Animations run only when visibility actually changes, so repeated selections of the
            // same kind of page do not replay them.
            when {
                shouldShowSwitcher && !isSwitcherCurrentlyVisible -> {
                    showCurrentWeekSwitcher(currWeekSwitcher)
                }
                !shouldShowSwitcher && isSwitcherCurrentlyVisible -> {
                    hideCurrentWeekSwitcher(currWeekSwitcher)
                }
                // 当状态已正确时不执行任何操作
            }
        }
        
        /**
         * 显示当前周切换按钮
         */
        fun showCurrentWeekSwitcher(currWeekSwitcher: TextView) {
            // The context used here is the enclosing fragment's, which is reachable because this
            // is an inner class.
            val slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right)
            currWeekSwitcher.startAnimation(slideInAnimation)
            currWeekSwitcher.visible()
        }
        
        /**
         * 隐藏当前周切换按钮
         */
        fun hideCurrentWeekSwitcher(currWeekSwitcher: TextView) {
            // The slide-out starts and the view is set to gone in the same call.
            val slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right)
            currWeekSwitcher.startAnimation(slideOutAnimation)
            currWeekSwitcher.gone()
        }
    }
    
    /**
     * 设置ViewModel观察者
     */
    private fun setupObservers() {
        // Called from startWork before initializeData, so every observer is attached before the
        // first load.
        observeCourseShare()
        observeAITaskStatus()
        observeCourseData()
        observeToastMessage()
    }
    
    /**
     * 观察 Toast 消息
     */
    fun observeToastMessage() {
        // Null messages are dropped by returning from the lambda, so no empty toast is shown.
        viewModel.toastMessage.observe(this) { message ->
            CourseToast.showToast(message ?: return@observe)
        }
    }
    
    /**
     * 观察课程分享结果
     */
    fun observeCourseShare() {
        // SUCCESS opens the share panel; ERROR shows the prefix followed by the message or an
        // empty string. Other statuses are ignored.
        viewModel.courseShareResult.observe(this) { shareResult ->
            when (shareResult.status) {
                CourseViewModel.CourseShareResult.Status.SUCCESS -> {
                    handleCourseShareSuccess(shareResult.shareInfo)
                }
                CourseViewModel.CourseShareResult.Status.ERROR -> {
                    CourseToast.showToast(Resource.getString(R.string.share_failed_prefix, shareResult.message ?: ""))
                }
                else -> {
                    // 其他状态暂时不需要处理
                }
            }
        }
    }
    
    /**
     * 观察AI任务状态变化
     */
    fun observeAITaskStatus() {
        // A result is acted on only when it is non-null and isPop is true. When this handler does
        // act, it refreshes the overlay and, on SUCCESS, hides it.
        viewModel.aiTaskStatusResult.observe(this) { resultAiTaskStatus ->
            if (resultAiTaskStatus == null || !resultAiTaskStatus.isPop) {
                return@observe
            }

            // 将状态码转换为枚举
            currentAITaskStatus = resultAiTaskStatus.taskStatus?.let { AITaskStatusResult.AITaskStatus.fromCode(it) }

            // 更新导入界面
            updateImportViewState()

            // 当任务成功时，使用协程关闭AI导入弹窗
            if (currentAITaskStatus == AITaskStatusResult.AITaskStatus.SUCCESS) {
                lifecycleScope.launch {
                    // 关闭AI导入弹窗
                    importView.hide()
                }
            }
        }
    }
    
    /**
     * 观察课程数据变化
     */
    fun observeCourseData() {
        // Shows the guide once when the first load yields no courses, then refreshes the overlay
        // and reloads every attached page.
        viewModel.weeklyGroupedCourseData.observe(this) { courseMap ->
            // 显示指导弹窗（仅在第一次加载数据时）
            if (viewModel.courseData.isEmpty() && !viewModel.guideDidShow) {
                guideDialog.show()
                viewModel.markGuideDidShow()
            }
            // 更新导入界面状态
            updateImportViewState()
            reloadAllCourseData(Resource.getString(R.string.course_data_updated_notification))
        }
        // Posting to the view runs the loading toggle after layout, and it is skipped when the
        // view is null.
        viewModel.courseDataLoading.observe(this) { isLoading ->
            view?.post {
                if (isLoading) {
                    // 显示加载动画（遮盖当前页面内容）
                    showLoading()
                } else {
                    // 隐藏加载动画
                    hideLoading()
                }
            }
        }
    }
    
    /**
     * 处理课程分享成功
     */
    fun handleCourseShareSuccess(shareInfo: ShareInfo?) {
        // Needs both share info and an attached activity, and does nothing otherwise.
        shareInfo?.let { info ->
            activity?.let { activity ->
                ShareUtils.shareTextPanel(activity, info)
            }
        }
    }
    
    /**
     * 重新构建课表UI（用于学期切换等场景）
     */
    fun rebuildCourseUI() {
        // Repeats the week computation from startWork and replaces the adapter with 27 new pages.
        // Any Throwable is caught and discarded, so the pager keeps whatever state it had reached
        // when the failure happened.
        lifecycleScope.launch {
            try {
                val semesterStartDate = SemesterDateUtils.getStartDate()
                currWeekNo = CourseDateUtils.getCurrentWeekNumber(semesterStartDate)

                // 确保currWeekNo在有效范围内
                currWeekNo = currWeekNo.coerceIn(0, 26)
                val displayWeekNo = if (currWeekNo < 1) FALLBACK_DISPLAY_WEEK else currWeekNo

                // 重新创建ViewPager适配器
                val courseAreaFragments = createCourseAreaFragments(displayWeekNo)
                val adapter = BaseFragmentAdapter(childFragmentManager, courseAreaFragments, null)
                viewPager.adapter = adapter
                viewPager.currentItem = displayWeekNo

                // 更新UI状态
                uiStateManager.onWeekChanged(displayWeekNo, weekTv, currWeekSwitcher, currWeekNo)

            } catch (e: Throwable) {
                // 构建失败时忽略异常，避免崩溃
            }
        }
    }

    /**
     * 处理超级课程表导入事件
     */
    fun handleSuperCourseImportEvent(event: SuperCourseImportEvent) {
        // Only PHOTO_IMPORT is handled. It passes fromOther = true, which marks the upload as
        // started from outside this screen.
        when (event.action) {
            SuperCourseImportEvent.ImportAction.PHOTO_IMPORT -> {
                handlePhotoImport(true)
            }
            else -> {}
        }
    }

}
