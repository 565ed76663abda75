/*
 * Full-screen dialog that shows one course's details or a list of several courses sharing a time
 * slot. The companion factories set courseList, isMultipleCourses and isPreviewMode, and onCreate
 * reads them to choose between the single-course layout and the list layout. The single-course
 * layout is filled directly from the first course, and the list layout is backed by
 * CourseDetailAdapter. The edit callback must be assigned before the dialog is shown, because each
 * layout decides edit-button visibility once during setup. A click on edit passes the course to
 * the callback and then dismisses the dialog.
 */
package com.tmall.campus.course

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.course.base.utils.CourseUtils
import com.tmall.campus.course.detail.CourseDetailAdapter
import com.tmall.campus.course.home.CourseInfo

import kotlin.jvm.JvmOverloads

/**
 * 课程预览弹窗
 * 
 * 用于展示单个课程的详情，或同一时间段多个课程的汇总信息。
 * 支持可编辑和非编辑两种模式：
 * - 非编辑模式（isPreviewMode = true）：不显示编辑按钮
 * - 可编辑模式（isPreviewMode = false）：设置了编辑回调时显示编辑按钮
 * 
 * 使用方式：
 * 1. 单课程：CoursePreviewDialog.create(context, courseInfo, isPreviewMode)
 * 2. 多课程：CoursePreviewDialog.createMultiple(context, courseList, isPreviewMode)
 */
class CoursePreviewDialog @JvmOverloads constructor(
    context: Context,
    @StyleRes themeResId: Int = androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar
) : Dialog(context, themeResId) {

    companion object {
        /**
         * 创建单课程预览弹窗
         * 
         * @param context 上下文
         * @param courseInfo 要展示的课程信息
         * @param isPreviewMode 是否为预览模式（不可编辑）
         * @return CoursePreviewDialog 实例
         */
        fun create(context: Context, courseInfo: CourseInfo, isPreviewMode: Boolean = false): CoursePreviewDialog {
            // The fields are set right after construction, and onCreate runs only when the dialog
            // is first shown, so they are in place before it reads them.
            val dialog = CoursePreviewDialog(context)
            dialog.courseList = listOf(courseInfo)
            dialog.isMultipleCourses = false
            dialog.isPreviewMode = isPreviewMode
            return dialog
        }
        
        /**
         * 创建多课程预览弹窗
         * 
         * @param context 上下文
         * @param courseList 课程列表
         * @param isPreviewMode 是否为预览模式（不可编辑）
         * @return CoursePreviewDialog 实例
         */
        fun createMultiple(
            context: Context, 
            courseList: List<CourseInfo>, 
            isPreviewMode: Boolean = false
        ): CoursePreviewDialog {
            val dialog = CoursePreviewDialog(context)
            dialog.courseList = courseList
            // A one-element list counts as single and gets the detail layout; an empty list also
            // takes that path, and binding then fills nothing.
            dialog.isMultipleCourses = courseList.size > 1
            dialog.isPreviewMode = isPreviewMode
            return dialog
        }
    }

    private var courseList: List<CourseInfo> = emptyList()
    private var isMultipleCourses: Boolean = false
    private var isPreviewMode: Boolean = false
    /**
     * This is read only during layout setup in onCreate, so assigning it after the dialog is shown
     * does not change the edit button.
     */
    var onEditCourseCallback: ((CourseInfo) -> Unit)? = null
    
    private var rvCourseList: RecyclerView? = null
    private var courseDetailAdapter: CourseDetailAdapter? = null
    
    // 单课程 UI 组件
    private var titleTv: TextView? = null
    private var editBtn: View? = null
    private var weekRangeTv: TextView? = null
    private var weekTimeTv: TextView? = null
    private var locationTv: TextView? = null
    private var teacherTv: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before setContentView in either setup method, which the platform requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        
        window?.apply {
            // A semi-transparent white background over a full-screen window; the outside_view
            // click handlers dismiss on taps beside the content.
            setBackgroundDrawable(ColorDrawable(context.getColor(com.tmall.campus.ui.R.color.white_70)))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            statusBarColor = Color.WHITE
        }
        setCanceledOnTouchOutside(true)

        if (isMultipleCourses) {
            setupMultipleCourseLayout()
        } else {
            setupSingleCourseLayout()
        }
    }
    
    /**
     * 设置单课程布局
     */
    private fun setupSingleCourseLayout() {
        setContentView(R.layout.dialog_edit_course_detail) 
        findViewById<View>(R.id.outside_view).setOnClickListener { dismiss() }
        
        // 绑定布局 XML 中的 ID
        titleTv = findViewById(R.id.tv_title)
        editBtn = findViewById(R.id.btn_edit)
        weekRangeTv = findViewById(R.id.week_range_tv)
        weekTimeTv = findViewById(R.id.week_time_tv)
        locationTv = findViewById(R.id.location_tv)
        teacherTv = findViewById(R.id.teacher_tv)
        
        // 根据预览模式和回调设置控制编辑按钮的显示
        if (!isPreviewMode && onEditCourseCallback != null) {
            editBtn?.visibility = View.VISIBLE
            editBtn?.setOnClickListener {
                // With an empty list the click does nothing and the dialog stays open.
                val course = courseList.firstOrNull() ?: return@setOnClickListener
                onEditCourseCallback?.invoke(course)
                dismiss()
            }
        } else {
            editBtn?.visibility = View.GONE
        }

        // 绑定数据
        bindSingleCourseUI()
    }
    
    /**
     * 设置多课程布局
     */
    private fun setupMultipleCourseLayout() {
        setContentView(R.layout.dialog_course_preview)
        findViewById<View>(R.id.outside_view).setOnClickListener { dismiss() }
        
        rvCourseList = findViewById(R.id.rv_course_list)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        rvCourseList?.layoutManager = LinearLayoutManager(context)
        // 根据预览模式构建编辑回调
        val editCallback: ((CourseInfo) -> Unit)? = if (!isPreviewMode && onEditCourseCallback != null) {
            { course ->
                onEditCourseCallback?.invoke(course)
                // The callback runs while the dialog is still showing, and the dialog is dismissed
                // afterwards.
                dismiss()
            }
        } else {
            null
        }
        courseDetailAdapter = CourseDetailAdapter(courseList, editCallback)
        rvCourseList?.adapter = courseDetailAdapter
        
        // 调整 RecyclerView 的高度：如果超过屏幕高度的2/3就设置最大高度
        rvCourseList?.let { recyclerView ->
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = context.resources.displayMetrics
            val screenHeight = displayMetrics.heightPixels
            // Example: a 2400-pixel screen gives a 1600-pixel cap; integer division truncates, so
            // 2401 also gives 1600.
            val maxHeight = (screenHeight * 2 / 3)
            
            // Only a wrap_content height is capped; a fixed or match_parent height from the layout
            // is left as it is.
            if (recyclerView.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // 如果是 wrap_content，需要测量实际高度
                recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                    // This runs on every layout pass; once the height is set to maxHeight it no
                    // longer exceeds the cap, so later passes change nothing.
                    override fun onGlobalLayout() {
                        val actualHeight = recyclerView.height
                        if (actualHeight > maxHeight) {
                            val layoutParams = recyclerView.layoutParams
                            layoutParams.height = maxHeight
                            recyclerView.layoutParams = layoutParams
                        }
                    }
                })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindSingleCourseUI() {
        // Only the first course is bound; an empty list leaves the views with their layout
        // defaults.
        val course = courseList.firstOrNull() ?: return
        
        // 1. 只有在 titleTv 存在时才设置
        titleTv?.text = course.name

        // 2. 调用 CourseUtils 生成周次文本
        weekRangeTv?.text = CourseUtils.getWeeks(course.weeks).toString()
        
        // 3. 星期与节次
        weekTimeTv?.text = "${getWeekStr(course.dayOfWeek)} | 第${course.sectionStart}-${course.sectionEnd}节"
        
        // 4. 教室和老师
        locationTv?.text = "教室: ${course.classroom}"

        teacherTv?.text = "老师: ${course.teacher}"


    }

    /**
     * Values 1 to 6 map to Monday through Saturday; 7 and any other value, including 0, fall to
     * Sunday.
     */
    private fun getWeekStr(day: Int) = when(day) {
        1 -> "星期一"
        2 -> "星期二"
        3 -> "星期三"
        4 -> "星期四"
        5 -> "星期五"
        6 -> "星期六"
        else -> "星期日"
    }
}
