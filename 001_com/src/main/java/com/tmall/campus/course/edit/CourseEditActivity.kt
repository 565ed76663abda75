/*
 * Screen for adding or editing the time slots of a course. Every user edit goes to
 * CourseEditViewModel, and the views only mirror its LiveData. Edits in TimePeriodAdapter are sent
 * to the view model, and the courseList observer pushes the updated list back into the adapter.
 * Save and delete results show a toast and close the screen on success. A save conflict opens a
 * dialog whose confirmation calls forceSaveCourse. Semester data from SemesterInfoManager and from
 * the view model is written onto every course in courseList and shown in the semester label.
 */
package com.tmall.campus.course.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.detail.TimePeriodAdapter
import com.tmall.campus.course.home.CourseInfo
import com.tmall.campus.course.semester.SemesterInfoManager
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.StatusBarUtil
import kotlinx.coroutines.launch

/**
 * 课程编辑页面
 * 使用 CourseEditViewModel 管理编辑状态，支持新增和编辑模式
 */
class CourseEditActivity : BaseActivity(), View.OnClickListener {

    lateinit var viewModel: CourseEditViewModel
    lateinit var rightText: TextView
    lateinit var timePeriodAdapter: TimePeriodAdapter
    lateinit var courseTimeRecycler: RecyclerView
    lateinit var leftTitle: TextView
    lateinit var semester: TextView

    /**
     * Read once, on first access. It is null when the Intent has no "courseInfo" extra, and it is
     * passed as-is to viewModel.initializeData.
     */
    val courseInfo by lazy { intent.getParcelableExtra<CourseInfo>("courseInfo") }

    override fun getLayoutId(): Int = R.layout.activity_course_add

    /**
     * The order matters because the lateinit views and the view model must be assigned before they
     * are used. setupRecyclerView needs courseTimeRecycler, setupClickListeners needs rightText,
     * and the adapter listener calls viewModel. The semester step comes last because
     * updateCourseWithSemesterInfo does nothing while courseList is null or empty.
     */
    override fun initView() {
        initStatusBar()
        initViewModel()
        initViewComponents()
        setupRecyclerView()
        setupClickListeners()
        observeViewModel()
        initializeData()

        // 初始化学期信息
        initializeSemesterInfo()
    }
    /**
     * 初始化状态栏
     */
    fun initStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    override fun getTrackPageName(): String? {
        return Resource.getString(R.string.page_course_edit)
    }

    /**
     * 初始化 ViewModel
     */
    fun initViewModel() {
        viewModel = ViewModelProvider(this)[CourseEditViewModel::class.java]

        // This only records the Activity result: the deleted id and the action "delete". Closing
        // the screen is left to the deleteResult observer.
        viewModel.onCourseDeletedCallback = { courseId ->
            val intent = Intent().apply {
                putExtra("deleted_course_id", courseId)
                putExtra("action", "delete")
            }
            setResult(Activity.RESULT_OK, intent)
        }

    }

    /**
     * 初始化视图组件
     */
    fun initViewComponents() {
        // This view is made visible here, and its text is later set by the pageTitle observer.
        leftTitle = findViewById<TextView>(R.id.tv_center_title).apply {
            visibility = View.VISIBLE
        }

        // The same view is the save button: onClick matches it by R.id.tv_right_text, and the
        // saveResult observer enables or disables it.
        rightText = findViewById<TextView>(R.id.tv_right_text).apply {
            visibility = View.VISIBLE
            text = Resource.getString(R.string.save_button_text)
            setTextColor(Color.parseColor("#FF2842"))
        }

        courseTimeRecycler = findViewById(R.id.rv_course_time)
        semester = findViewById(R.id.tv_semester)
    }


    /**
     * 初始化学期信息
     */
    fun initializeSemesterInfo() {
        // 先从 SemesterInfoManager 获取当前学期信息
        SemesterInfoManager.getCurrentSemesterInfo()?.let { manager ->
            updateSemesterDisplay(manager)
            // Writes the current semester onto any courses already in the list, so they match the
            // label shown just above.
            updateCourseWithSemesterInfo(manager)
        } ?: run {
            // 如果没有学期信息，显示默认文本
            semester.text = Resource.getString(R.string.semester_not_selected)
        }

        // LiveData delivers its latest value when the activity starts, so the semester read above
        // may be applied a second time. Each course gets the same fields each time, so the repeat
        // changes nothing. Null values are skipped and leave the previous label in place.
        SemesterInfoManager.currentSemester.observe(this) { start ->
            start?.let { semesterInfo ->
                updateSemesterDisplay(semesterInfo)
                updateCourseWithSemesterInfo(semesterInfo)
            }
        }
    }

    /**
     * 设置 RecyclerView
     */
    fun setupRecyclerView() {
        // The adapter starts empty and is filled only by the courseList observer.
        timePeriodAdapter = TimePeriodAdapter(this, emptyList())
        courseTimeRecycler.apply {
            layoutManager = LinearLayoutManager(
                this@CourseEditActivity,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = timePeriodAdapter
        }
        setupAdapterListener()
    }

    /**
     * 设置 Adapter 监听器
     * 将用户的编辑操作传递给 ViewModel
     */
    fun setupAdapterListener() {
        timePeriodAdapter.setOnItemClickListener(object : TimePeriodAdapter.OnItemClickListener {
            // The row is removed through the view model first. The keyboard is then hidden,
            // because the removed row may have held focus. If no view has focus, a null token is
            // passed.
            override fun onRemoveClick(position: Int) {
                viewModel.removeCourseTime(position)
                // 隐藏软键盘
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    currentFocus?.windowToken,
                    0
                )
            }

            // Each text or schedule callback passes the adapter position, so the view model
            // updates the course at that index in courseList.
            override fun nameChange(name: String?, position: Int) {
                viewModel.updateCourseName(name, position)
            }

            override fun addressChange(address: String?, position: Int) {
                viewModel.updateCourseLocation(address, position)
            }

            override fun teacherChange(teacher: String?, position: Int) {
                viewModel.updateCourseTeacher(teacher, position)
            }

            override fun weeksChange(weeks: String?, position: Int) {
                viewModel.updateCourseWeeks(weeks, position)
            }

            override fun courseScheduleChange(
                dayOfWeek: Int,
                startLesson: Int,
                endLesson: Int,
                position: Int
            ) {
                viewModel.updateCourseSchedule(
                    dayOfWeek, startLesson, endLesson, position
                )
            }
        })
    }

    /**
     * 设置点击事件监听器
     */
    fun setupClickListeners() {
        // 删除按钮（仅编辑模式显示）
        findViewById<View>(R.id.tv_delete).setOnClickListener(this)

        findViewById<View>(R.id.iv_back).setOnClickListener(this)

        // 添加课程时间段
        findViewById<View>(R.id.tv_add_course_time).setOnClickListener(this)

        // 保存按钮
        rightText.setOnClickListener(this)
    }

    /**
     * 观察 ViewModel 数据变化
     */
    private fun observeViewModel() {
        // 观察课程列表变化
        viewModel.courseList.observe(this) { courses ->
            timePeriodAdapter.updateCourseList(courses)

            // 自动滚动到最后一项
            if (!courses.isNullOrEmpty()) {
                // The list is non-empty here, so the index is at least 0; for three courses it is
                // 2. Posting defers the scroll until the adapter update above has been laid out.
                val lastPosition = courses.size - 1
                courseTimeRecycler.post {
                    courseTimeRecycler.smoothScrollToPosition(lastPosition)
                }
            }
        }

        // 观察页面标题
        viewModel.pageTitle.observe(this) { title ->
            leftTitle.text = title
        }

        // 观察删除按钮可见性
        viewModel.deleteButtonVisible.observe(this) { visible ->
            findViewById<View>(R.id.tv_delete).visibility =
                if (visible) View.VISIBLE else View.GONE
        }

        // 观察保存结果
        viewModel.saveResult.observe(this) { result ->
            when (result.status) {
                // Disabling the button while saving blocks repeated taps. Both SUCCESS and ERROR
                // turn it back on, and other statuses leave it unchanged.
                CourseEditViewModel.SaveResult.Status.LOADING -> {
                    // 保存中禁用保存按钮
                    rightText.isEnabled = false
                }
                CourseEditViewModel.SaveResult.Status.SUCCESS -> {
                    rightText.isEnabled = true
                    // Shows the view model's message when it has one, otherwise the default text,
                    // then closes the screen.
                    CourseToast.showToast(result.data ?: Resource.getString(R.string.save_success_default))
                    finish()
                }
                CourseEditViewModel.SaveResult.Status.ERROR -> {
                    rightText.isEnabled = true
                    CourseToast.showToast(result.message ?: Resource.getString(R.string.save_failed_default))
                }
                else -> {}
            }
        }

        // 添加删除结果监听
        viewModel.deleteResult.observe(this) { result ->
            when (result.status) {
                // Delete results use the same SaveResult type, but only SUCCESS and ERROR are
                // handled. Nothing is disabled while a delete is in progress.
                CourseEditViewModel.SaveResult.Status.SUCCESS -> {
                    CourseToast.showToast(result.data ?: Resource.getString(R.string.delete_success_default))
                    finish()
                }
                CourseEditViewModel.SaveResult.Status.ERROR -> {
                    CourseToast.showToast(result.message ?: Resource.getString(R.string.delete_failed_default))
                }
                else -> {}
            }
        }

        // 观察课程冲突
        viewModel.courseConflict.observe(this) { conflictedCourses ->
            showConflictDialog()
        }

        // 监听 ViewModel 中学期信息的变化
        viewModel.semesterInfo.observe(this) { semesterInfo ->
            semesterInfo?.let {
                // Course fields are updated first and then the label, the same two steps used for
                // SemesterInfoManager updates.
                updateCourseWithSemesterInfo(it)
                updateSemesterDisplay(it)
            }
        }
    }

    /**
     * 初始化数据
     * 根据 Intent 参数决定是编辑模式还是新建模式
     */
    fun initializeData() {
        intent.getStringExtra("course_id")
        val addWeek = intent.getIntExtra("addWeek", 0)
        val addStart = intent.getIntExtra("addStart", 0)
        val addEnd = intent.getIntExtra("addEnd", 0)

        // 初始化 ViewModel
        viewModel.initializeData(courseInfo, addWeek, addStart, addEnd)
    }

    /**
     * Save runs inside lifecycleScope so its work is tied to the activity. Delete goes through a
     * confirmation dialog first.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> finish()

            R.id.tv_add_course_time -> viewModel.addNewCourseTime()

            R.id.tv_right_text -> {
                lifecycleScope.launch {
                    viewModel.saveCourse()
                }
            }

            R.id.tv_delete -> showDeleteConfirmDialog()
        }
    }

    /**
     * 显示课程冲突对话框
     */
    fun showConflictDialog() {
        // Opened on every courseConflict emission; the list of conflicting courses is not shown to
        // the user.
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(R.string.conflict_dialog_title),
            Resource.getString(R.string.conflict_dialog_content),
            Resource.getString(R.string.conflict_dialog_confirm)
        )

        // The listener receives a Boolean. Only true (the user confirmed) triggers
        // forceSaveCourse, whose result arrives through the same saveResult observer as a normal
        // save.
        dialog.setOnDismissListener {
            if (it) {
                // 用户确认后，使用 ViewModel 方法强制保存
                lifecycleScope.launch {
                    viewModel.forceSaveCourse()
                }
            }
        }
        dialog.show(supportFragmentManager, null)
    }

    /**
     * 显示删除确认对话框
     */
    fun showDeleteConfirmDialog() {
        val dialog = NormalConfirmDialog.newInstance(
            Resource.getString(R.string.warm_tips_title),
            Resource.getString(R.string.delete_course_dialog_content),
            Resource.getString(R.string.delete_dialog_confirm),
            Resource.getString(R.string.delete_dialog_cancel)
        )

        dialog.setOnDismissListener {
            if (it) {
                // Called directly rather than in a coroutine; the outcome is reported through
                // deleteResult.
                viewModel.deleteCourse()
            }
        }

        dialog.show(supportFragmentManager, null)
    }

    /**
     * 用学期信息更新课程的学年和学期
     */
    fun updateCourseWithSemesterInfo(semesterInfo: SemesterInfo) {
        // Reads the view model's list directly, so a null or empty list means nothing needs
        // updating.
        val currentCourses = viewModel.courseList.value
        if (!currentCourses.isNullOrEmpty()) {
            // Each course is copied with the semester's years and term, and null semester fields
            // become empty strings. For example, if term is null, every course gets term = ""
            // while its other fields stay the same.
            val updatedCourses = currentCourses.map { course ->
                course.copy(
                    startYear = semesterInfo.startYear ?: "",
                    endYear = semesterInfo.endYear ?: "",
                    term = semesterInfo.term ?: ""
                )
            }.toMutableList()
            // Assigning the value triggers the courseList observer, which refreshes the adapter
            // and scrolls to the last item.
            viewModel.courseList.value = updatedCourses
        }
    }

    fun updateSemesterDisplay(semesterInfo: SemesterInfo) {
        // The label text is built by SemesterInfoManager rather than here.
        val semesterText = SemesterInfoManager.getSemesterDisplayText(semesterInfo)
        semester.text = semesterText
    }
}
