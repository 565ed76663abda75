/*
 * Lays out one week of a timetable: a seven-column weekday and date header, a 14-row column of
 * section times, and a grid where each course group is drawn as a block placed by day and sized by
 * its sections. Course groups and section times come from the parent fragment through
 * CourseDataProvider, which is captured in onAttach. Refreshes run only when that provider exists
 * and the course container is bound. Tapping an empty cell moves a single reusable add view onto
 * it and stores the day and section for CourseEditActivity. Tapping a course opens
 * CoursePreviewDialog, which allows editing unless the provider reports preview mode.
 */
package com.tmall.campus.course.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Constraints
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.didi.drouter.api.DRouter
import com.tmall.campus.course.CourseConstants
import com.tmall.campus.course.CoursePreviewDialog
import com.tmall.campus.course.CourseSectionNoAdapter
import com.tmall.campus.course.CourseSectionNoInfo
import com.tmall.campus.course.CourseWeekNoAdapter
import com.tmall.campus.course.CourseWeekNoBean
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseDateUtils
import com.tmall.campus.course.base.utils.SemesterDateUtils
import com.tmall.campus.course.base.widget.ClickableConstraintLayout
import com.tmall.campus.course.beautify.CourseColor
import com.tmall.campus.course.beautify.DrawableUtils
import com.tmall.campus.course.edit.CourseEditActivity
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.TimeUtils
import java.util.Calendar

/**
 * Expects a parent fragment that implements CourseDataProvider; without one, dataProvider stays
 * null, so no courses or section times are loaded and preview mode reads as false.
 */
class CourseAreaFragment : BaseFragment(), View.OnClickListener {

    /**
     * 课程数据提供者接口，由父Fragment实现
     */
    interface CourseDataProvider {
        /**
         * Each returned group's dayOfWeek, sectionStart and sectionEnd set where its block sits in
         * the grid and how tall it is.
         */
        fun getCourseGroupsForWeek(weekNo: Int): List<CourseGroup>
        /**
         * Called once for each section from 1 to SECTION_MAX_COUNT to fill the time column.
         */
        fun getTimeForSection(section: Int): String
        /**
         * When true, taps on grid cells and on section rows are ignored, and the course dialog
         * opens without editing.
         */
        fun isPreviewMode(): Boolean
    }

    private lateinit var weekTimeLineRv: RecyclerView
    private lateinit var sectionTimeLineRv: RecyclerView
    private lateinit var courseContainer: ClickableConstraintLayout
    private lateinit var weekContainer: View
    private lateinit var mouthTv: TextView
    
    private lateinit var weekTimeLineAdapter: CourseWeekNoAdapter
    private lateinit var sectionTimeLineAdapter: CourseSectionNoAdapter
    
    private val weekTimeLineList = mutableListOf<CourseWeekNoBean>()
    private val sectionList = mutableListOf<CourseSectionNoInfo>()
    
    /**
     * Placeholder over the last tapped empty cell; initCourseViews inflates a new one on each
     * rebuild, because removeAllViews drops the old one.
     */
    private var addLayout: View? = null
    /**
     * addWeek is the 1-based column (day), and addStart and addEnd are the 1-based section of the
     * last empty-cell tap; all three go to CourseEditActivity as extras.
     */
    private var addWeek = 0
    private var addStart = 0
    private var addEnd = 0
    
    /**
     * Replaced as a whole by refreshCourseData; initCourseViews draws whatever is stored here, so
     * a rebuild before the first refresh draws no courses.
     */
    private var courseGroups: List<CourseGroup> = emptyList()
    private var dataProvider: CourseDataProvider? = null
    
    // 辅助方法：检查是否为预览模式
    private fun isPreviewMode(): Boolean {
        return dataProvider?.isPreviewMode() ?: false
    }
    
    /**
     * 1-based week number; it drives the provider query, the header dates and isInCurrSemester.
     */
    private var weekNo = 1
    private var isCurrWeek = false
    
    companion object {
        const val TAG = "CourseAreaFragment"
        const val WEEK_NO = "weekNo"
        const val CURR_WEEK = "isCurrWeek"
        /**
         * Row count shared by the section list, the dividers and the fixed height of the time
         * column.
         */
        const val SECTION_MAX_COUNT = 14
    }

    override fun getPageName(): String? = null

    override fun getFragmentLayoutId(): Int = R.layout.fragment_course_area

    override fun onClick(v: View?) {

    }

    override fun initData() {
        super.initData()

        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when
        // arguments itself is null.
        weekNo = arguments?.getInt(WEEK_NO) ?: 1
        isCurrWeek = arguments?.getBoolean(CURR_WEEK) ?: false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 获取父fragment作为数据提供者
        dataProvider = parentFragment as? CourseDataProvider
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Guarded because courseContainer may not be bound yet; onResume repeats the same guarded
        // refresh.
        refreshCourseDataIfReady()
    }

    override fun onResume() {
        super.onResume()
        // 每次页面恢复时刷新课程数据
        refreshCourseDataIfReady()
    }

    /**
     * 数据提供者与课程容器都就绪时才刷新
     */
    fun refreshCourseDataIfReady() {
        // The isInitialized check avoids touching the lateinit container before initViewComponents
        // has assigned it.
        if (dataProvider != null && ::courseContainer.isInitialized) {
            refreshCourseData()
        }
    }

    /**
     * Order matters: the section list is rebuilt before the adapter is notified, and the grid is
     * redrawn last from the new groups. Without a provider nothing changes.
     */
    fun refreshCourseData() {
        dataProvider?.let { provider ->
            // 获取本周所有课程组
            courseGroups = provider.getCourseGroupsForWeek(weekNo)
            
            // 重新初始化section列表
            initSectionList()
            
            // 刷新节次适配器
            if (::sectionTimeLineAdapter.isInitialized) {
                // Skipped until initSectionTimeLines has created the adapter.
                sectionTimeLineAdapter.notifyDataSetChanged()
            }
            // 重新创建课程视图
            initCourseViews()
        }
    }
    
    /**
     * Always refills exactly SECTION_MAX_COUNT entries numbered from 1; with no provider, each
     * time text is empty.
     */
    fun initSectionList() {
        sectionList.clear()
        for (i in 1..SECTION_MAX_COUNT) {
            val time = dataProvider?.getTimeForSection(i) ?: ""
            sectionList.add(CourseSectionNoInfo(i, time))
        }
    }
    
    /**
     * 重新加载课程数据并刷新界面
     */
    fun reloadCourseData() {
        // Used as the dialog's dismiss action; it follows the same readiness check as the
        // lifecycle refreshes.
        refreshCourseDataIfReady()
    }

    /**
     * initViewComponents binds the header list and the month label, which initWeekTimeLines then
     * uses, so it must run first.
     */
    override fun initView(contentView: View) {
        initViewComponents(contentView)
        initSectionTimeLines(contentView)
        initWeekTimeLines()
    }

    fun initViewComponents(contentView: View) {
        weekTimeLineRv = contentView.findViewById(R.id.rv_week_dates)
        courseContainer = contentView.findViewById(R.id.ccl_course_view)
        weekContainer = contentView.findViewById(R.id.ll_week_container)
        mouthTv = contentView.findViewById(R.id.tv_month_number)
    }

    override fun startWork() {
        super.startWork()
        // Draws the grid from the current courseGroups; it needs courseContainer to be bound
        // already.
        initCourseViews()
    }

    fun initSectionTimeLines(contentView: View) {
        sectionTimeLineRv = contentView.findViewById(R.id.rv_time_slots)
        val sectionTimeLineLp = sectionTimeLineRv.layoutParams
        // Fixes the time column height to 14 rows of getColHeight, so its rows line up with the
        // grid dividers.
        sectionTimeLineLp.height = getColHeight() * SECTION_MAX_COUNT
        val sectionTimeLineLayoutManager = LinearLayoutManager(requireContext())
        sectionTimeLineLayoutManager.orientation = LinearLayoutManager.VERTICAL
        sectionTimeLineRv.layoutManager = sectionTimeLineLayoutManager
        sectionTimeLineAdapter = CourseSectionNoAdapter(requireContext(), sectionList)
        // Any section tap first hides the add placeholder, then opens the time-table route unless
        // preview mode is on.
        sectionTimeLineAdapter.setOnItemClickListener {
            addLayout?.let {
                it.visibility = View.GONE
            }
            
            // 预览模式禁止跳转到课表页面
            if (isPreviewMode()) {
                return@setOnItemClickListener
            }
            
            DRouter.build("/course/timeTable").start(requireContext())
        }
        sectionTimeLineRv.adapter = sectionTimeLineAdapter
    }

    /**
     * 获取每列课程的宽度（像素）
     *
     * @return 每列课程的宽度
     */
    fun getColWidth(): Int {
        // Seven day columns share the screen width minus the dp_47 left strip, using integer
        // division. Example: a 1080px screen with a 141px strip gives (1080-141)/7 = 134px per
        // column. The strip counts as 0 when detached.
        return (DeviceUtils.getScreenWidth() - (context?.resources?.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_47) ?: 0)) / 7
    }

    /**
     * 获取每节课高度（像素）
     *
     * @return 一节课课程的高度
     */
    fun getColHeight(): Int {
        // Returns 0 when there is no context, which collapses every row height and top margin
        // derived from it.
        return context?.resources?.getDimensionPixelSize(com.tmall.campus.ui.R.dimen.dp_65) ?: 0
    }

    /**
     * 创建分隔线
     */
    fun createDividerView(section: Int): View {
        // Placed at section × rowHeight from the top, which is the bottom edge of that section's
        // row. With 195px rows, section 3 gets a top margin of 585.
        val divider = View(requireContext())
        divider.setBackgroundColor(Color.parseColor("#E1E1E1"))
        val dividerHeight = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_0_5).toInt()
        // Half a dp truncates to 0 on low-density screens, so at least 1px keeps the line visible.
        val actualHeight = if (dividerHeight > 0) dividerHeight else 1
        
        val dividerParams = Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actualHeight)
        dividerParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        dividerParams.topMargin = getColHeight() * section
        dividerParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        dividerParams.leftMargin = Resource.getDimens(R.dimen.dp_12).toInt()
        dividerParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        dividerParams.rightMargin = Resource.getDimens(R.dimen.dp_12).toInt()
        divider.layoutParams = dividerParams
        return divider
    }

    /**
     * Rebuilds the grid from scratch: it clears the container, then adds the hidden placeholder,
     * the 14 dividers and one view per group. Children added later draw on top, so course blocks
     * cover the placeholder and the lines.
     */
    fun initCourseViews() {
        // The click callback captures these sizes, so tap-to-cell mapping uses the sizes from the
        // latest rebuild.
        val gWidth = getColWidth()
        val gHeight = getColHeight()
        
        courseContainer.setClickCallback(object : ClickableConstraintLayout.ClickCallback {
            override fun onChildViewClick(view: View, x: Float, y: Float) {
                // 预览模式禁止点击课程表容器
                if (isPreviewMode()) {
                    return
                }
                
                // Maps a tap to a cell by integer division. Example: with 134px columns and 195px
                // rows, a tap at (300, 500) gives column 2 and row 2. That sets addWeek=3 and
                // addStart=addEnd=3, and moves the placeholder to left 268, top 390.
                val position = (x / gWidth).toInt()
                val startSection = (y / gHeight).toInt()
                val startX = gWidth * position
                val startY = gHeight * startSection

                addWeek = position + 1
                addStart = startSection + 1
                // The placeholder always covers one section, so start and end are equal.
                addEnd = startSection + 1
                addLayout?.visibility = View.VISIBLE
                val lp = addLayout?.layoutParams as ConstraintLayout.LayoutParams
                lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                lp.topMargin = startY
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                lp.leftMargin = startX
                lp.height = gHeight
                lp.width = gWidth
                addLayout?.layoutParams = lp
            }
        })
        courseContainer.removeAllViews()
        // Inflated without a parent; addView then gives it the container's default layout params,
        // which the click callback rewrites.
        addLayout = View.inflate(context, R.layout.item_course_add, null)
        // Hides itself, then opens CourseEditActivity with the cell from the most recent tap.
        addLayout?.setOnClickListener {
            addLayout?.visibility = View.GONE
            val intent = Intent(requireContext(), CourseEditActivity::class.java)
            intent.putExtra("addWeek", addWeek)
            intent.putExtra("addStart", addStart)
            intent.putExtra("addEnd", addEnd)
            this@CourseAreaFragment.startActivity(intent)
        }
        addLayout?.visibility = View.GONE
        courseContainer.addView(addLayout)
        
        // 创建并添加分隔线
        for (i in 1..SECTION_MAX_COUNT) {
            val divider = createDividerView(i)
            courseContainer.addView(divider)
        }
        courseContainer.requestLayout()
        
        // 创建课程视图
        for (cour in courseGroups) {
            val courseView = createCourseView(cour)
            courseContainer.addView(courseView)
        }
    }

    /**
     * 创建一个课程View
     */
    fun createCourseView(courseGroup: CourseGroup): View {
        // displayCourse supplies the name and classroom. The group's own day, section span and
        // color control placement and style.
        val course = courseGroup.displayCourse  // 用于展示的课程信息
        val conflictCount = courseGroup.allCourses.size  // 获取重叠课程数量
        val courseView = View.inflate(context, R.layout.item_course_content, null)
        val classContainer = courseView.findViewById<LinearLayout>(R.id.class_container)
        val courseTitleView = courseView.findViewById<TextView>(R.id.tv_title)
        val courseContentView = courseView.findViewById<TextView>(R.id.tv_content)
        val badgeView = courseView.findViewById<TextView>(R.id.tv_badge)
        
        // 设置重叠课程标识
        if (conflictCount > 1) {
            badgeView.visible()
            badgeView.text = conflictCount.toString()
        } else {
            badgeView.gone()
        }
        
        // 设置点击事件 - 显示所有重叠课程的选择对话框
        courseView.setOnClickListener {
            showCourseDetailDialog(courseGroup.allCourses)
        }
        
        // 本周课程隐藏标题，非本周课程显示标题
        val isCurrentWeek = courseGroup.isCurrentWeek
        if (isCurrentWeek) {
            courseTitleView.gone()
        } else {
            courseTitleView.visible()
        }
        
        // 设置样式
        if (courseGroup.isCurrentWeek && isInCurrSemester()) {
            val themeColor: CourseColor = courseGroup.color
            courseContentView.setTextColor(Color.parseColor(themeColor.text))
            classContainer.background = DrawableUtils.createShapeDrawable(
                Color.parseColor(themeColor.background),
                resources.getDimensionPixelSize(R.dimen.dp_1),
                Color.parseColor(themeColor.border),
                resources.getDimension(R.dimen.dp_5)
            )
        } else {
            val unavailableBlock = Color.parseColor("#EAEEF3")
            val unavailableText = Color.parseColor("#9B9B9B")
            courseContentView.setTextColor(unavailableText)
            classContainer.background = DrawableUtils.createShapeDrawable(
                unavailableBlock,
                resources.getDimensionPixelSize(R.dimen.dp_1),
                unavailableBlock,
                resources.getDimension(R.dimen.dp_5)
            )
        }
        
        // 设置课程内容
        val name = if (courseGroup.displayName.isEmpty()) (course.name ?: "") else courseGroup.displayName
        // The @ separator appears only when there is a classroom. For example, Math in room A101
        // gives Math@A101, and Math with no room gives Math.
        val classroom = if (course.classroom.isNullOrEmpty()) "" else "@"
        courseContentView.text = "$name$classroom${course.classroom ?: ""}"
        
        // 设置布局参数
        val courseLength: Int = (courseGroup.sectionEnd - courseGroup.sectionStart) + 1
        
        val columnWidth = getColWidth()
        val rowHeight = getColHeight()
        
        val courseViewParams = ConstraintLayout.LayoutParams(columnWidth, rowHeight * courseLength)
        courseViewParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        courseViewParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        // Margins turn the 1-based section and day into 0-based offsets. With 195px rows and 134px
        // columns, sectionStart 3 and dayOfWeek 2 give top 390 and left 134.
        courseViewParams.topMargin = rowHeight * (courseGroup.sectionStart - 1)
        courseViewParams.leftMargin = columnWidth * (courseGroup.dayOfWeek - 1)
        courseView.layoutParams = courseViewParams
        
        return courseView
    }

    /**
     * 显示课程详情对话框（支持多课程选择）
     */
    fun showCourseDetailDialog(courses: List<CourseInfo>) {
        // 预览模式使用 CoursePreviewDialog
        if (isPreviewMode()) {
            // Sorted by start section, with ties broken by gmtCreate, so overlapping courses
            // always list in the same order.
            val sortedCourses = courses.sortedWith(
                compareBy<CourseInfo> { it.sectionStart }
                    .thenBy { it.gmtCreate }
            )
            
            // 使用多课程预览对话框，禁用编辑功能
            val dialog = CoursePreviewDialog.createMultiple(
                requireContext(),
                sortedCourses,
                isPreviewMode = true  // 禁用编辑功能
            )
            
            // 预览模式不需要监听编辑事件
            dialog.onEditCourseCallback = null
            dialog.show()
            
            
            return
        }
        
        // 正常模式使用 CoursePreviewDialog
        val sortedCourses = courses.sortedWith(
            compareBy<CourseInfo> { it.sectionStart }
                .thenBy { it.gmtCreate }
        )
        
        // 使用多课程预览对话框，启用编辑功能
        val dialog = CoursePreviewDialog.createMultiple(
            requireContext(),
            sortedCourses,
            isPreviewMode = false  // 启用编辑功能
        )
        
        // 设置编辑课程回调
        dialog.onEditCourseCallback = { courseInfo ->
            val intent = Intent(requireContext(), CourseEditActivity::class.java)
            intent.putExtra("courseInfo", courseInfo)
            this@CourseAreaFragment.startActivity(intent)
        }
        
        // On dismissal the grid is reloaded, so changes made through the editor appear.
        dialog.show()
        
        // 对话框关闭时刷新课表数据
        dialog.setOnDismissListener {
            reloadCourseData()
        }
    }

    /**
     * 处理重叠课程的显示关系 - 按创建时间排序，只处理真正的冲突
     */
    fun processConflictingCourses(courses: List<CourseInfo>): List<CourseDisplayData> {
        // 按创建时间排序
        val sortedCourses = courses.sortedBy { it.gmtCreate }
        // Groups courses greedily. The oldest unprocessed course leads a group, and every course
        // overlapping it (itself included) is marked so it cannot lead later. Overlap is checked
        // only against the leader. Example: if A overlaps B and B overlaps C, but A does not
        // overlap C, then A's entry counts A and B. C then leads its own entry, which counts B and
        // C, so B is counted twice.
        val result = mutableListOf<CourseDisplayData>()
        // Keyed by id, so a later course sharing an id with a processed one is skipped.
        val processedCourses = mutableSetOf<Long>()
        
        for (course in sortedCourses) {
            if (processedCourses.contains(course.id)) continue
            
            // 找到与当前课程真正冲突的所有课程
            val conflictingCourses = findAllConflictingCourses(course, sortedCourses)
            
            // The count includes the leader itself, so a course with no overlap gets 1.
            result.add(CourseDisplayData(course, conflictingCourses.size))
            conflictingCourses.forEach { conflictCourse ->
                processedCourses.add(conflictCourse.id)
            }
        }
        
        return result
    }
    
    /**
     * 找到与指定课程冲突的所有课程
     */
    fun findAllConflictingCourses(targetCourse: CourseInfo, allCourses: List<CourseInfo>): List<CourseInfo> {
        // The result includes targetCourse when it is in the list, since a course matches its own
        // day, weeks and sections. The exception is an empty weekArray, which matches nothing.
        return allCourses.filter { otherCourse ->
            isCoursesConflictBySection(targetCourse, otherCourse)
        }
    }
    
    /**
     * 判断两个课程是否在课表上冲突（基于节次重叠）
     */
    fun isCoursesConflictBySection(course1: CourseInfo, course2: CourseInfo): Boolean {
        // 必须在同一天
        if (course1.dayOfWeek != course2.dayOfWeek) return false
        
        // 必须有共同的周次
        val commonWeeks = course1.weekArray.toSet().intersect(course2.weekArray.toSet())
        // An empty weekArray on either side means no shared week, so no conflict.
        if (commonWeeks.isEmpty()) return false
        
        // 检查节次重叠
        return hasAnySectionOverlap(course1, course2)
    }
    
    /**
     * 判断两个课程是否有任何节次重叠
     */
    fun hasAnySectionOverlap(course1: CourseInfo, course2: CourseInfo): Boolean {
        // 如果课程1的结束节次 < 课程2的开始节次，或课程1的开始节次 > 课程2的结束节次，则不重叠
        return !(course1.sectionEnd < course2.sectionStart || course1.sectionStart > course2.sectionEnd)
    }

    /**
     * 课程显示数据类
     */
    @Keep
    data class CourseDisplayData(
        val course: CourseInfo,
        val conflictCount: Int
    )

    /**
     * Builds the header cells from the week's timestamps, then sets the month label and attaches a
     * fresh adapter. Rebuilding the list before the adapter is created keeps them in step.
     */
    fun initWeekTimeLines() {
        weekTimeLineList.clear()
        val nowCalendar = Calendar.getInstance()
        /**
         * Only seeds the calendar; each loop step below overwrites its time.
         */
        nowCalendar.timeInMillis = TimeUtils.getNowMills()
        val semesterStart = SemesterDateUtils.getStartDateSync()
        /**
         * weekDates comes from the semester start and weekNo; each entry becomes one header cell,
         * in order.
         */
        val weekDates = CourseDateUtils.getWeekTimestampsByNumber(semesterStart, weekNo)
        for ((index, mills) in weekDates.withIndex()) {
            nowCalendar.timeInMillis = mills
            val day = nowCalendar.get(Calendar.DAY_OF_WEEK)
            val date = nowCalendar.get(Calendar.DAY_OF_MONTH)
            // The label comes from the timestamp's own weekday, not from its position in the list.
            val timelineText = when (day) {
                Calendar.MONDAY -> Resource.getString(R.string.weekday_monday)
                Calendar.TUESDAY -> Resource.getString(R.string.weekday_tuesday)
                Calendar.WEDNESDAY -> Resource.getString(R.string.weekday_wednesday)
                Calendar.THURSDAY -> Resource.getString(R.string.weekday_thursday)
                Calendar.FRIDAY -> Resource.getString(R.string.weekday_friday)
                Calendar.SATURDAY -> Resource.getString(R.string.weekday_saturday)
                else -> Resource.getString(R.string.weekday_sunday)
            }
            // Pads single-digit days, so 5 becomes 05.
            val dateStr = if (date > 9) date.toString() else "0$date"
            // A 1st that is not in the first column shows the month label instead of the date,
            // marking a month change within the week. Example: a week starting on the 29th of a
            // 30-day month shows the label in the third column.
            val dateTip = if (date == 1 && index > 0) {
                val month = nowCalendar.get(Calendar.MONTH) + 1
                Resource.getString(R.string.month_format, month.toString())
            } else {
                dateStr
            }
            // Compared with the current time, so the flag moves to the next column at midnight
            // only after a rebuild.
            val isCurrentDay = CourseDateUtils.isSameDay(TimeUtils.getNowMills(), mills)
            weekTimeLineList.add(CourseWeekNoBean(timelineText, dateTip, isCurrentDay))
        }
        /**
         * When weekDates is empty, the month label keeps its previous text.
         */
        if (weekDates.isNotEmpty()) {
            // 取本周中天数最多的月份作为显示月份
            val monthCountMap = mutableMapOf<Int, Int>()
            for (mills in weekDates) {
                nowCalendar.timeInMillis = mills
                val month = nowCalendar.get(Calendar.MONTH) + 1
                monthCountMap[month] = monthCountMap.getOrDefault(month, 0) + 1
            }
            // Counts days per month and shows the month with the most days; for example, four days
            // in March and three in April shows 3. The map has at least one entry here, so the
            // fallback is not reached.
            val primaryMonth = monthCountMap.maxByOrNull { it.value }?.key ?: run {
                nowCalendar.timeInMillis = weekDates[0]
                nowCalendar.get(Calendar.MONTH) + 1
            }
            mouthTv.text = primaryMonth.toString()
        }
        weekTimeLineAdapter = CourseWeekNoAdapter(requireContext(), weekTimeLineList)
        /**
         * Seven fixed columns, matching the divide-by-seven in getColWidth.
         */
        weekTimeLineRv.layoutManager = GridLayoutManager(requireContext(), 7)
        weekTimeLineRv.adapter = weekTimeLineAdapter
    }

    /**
     * 根据当前周次判断其在不在当前学期
     */
    fun isInCurrSemester(): Boolean {
        // Week 0 or weeks past MAX_WEEK_COUNT count as outside the semester, so createCourseView
        // draws every block there in gray.
        return weekNo in 1..CourseConstants.MAX_WEEK_COUNT
    }
}
