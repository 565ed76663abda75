/*
 * Shows one editable course time slot per CourseInfo in courseList and forwards every user edit
 * (name, classroom, teacher, week range, weekday and section span) to OnItemClickListener with the
 * row position. It does not store those edits itself; the owner is expected to update its data and
 * push a new list through updateCourseList. Binding runs in a fixed order: focus-gated text
 * watchers are installed first, then data is written into the views, then click listeners and
 * remove-button visibility. Each EditText keeps its current watcher in its tag, so rebinding a
 * recycled row can detach the watcher that still reports the old position.
 */
package com.tmall.campus.course.detail

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.base.utils.CourseUtils
import com.tmall.campus.course.edit.section.SectionChooseDialog
import com.tmall.campus.course.edit.week.WeekRangeChooseDialog
import com.tmall.campus.course.home.CourseInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

/**
 * courseList is replaced as a whole by updateCourseList; bindCourseData writes weeks and a default
 * dayOfWeek back into its items.
 */
class TimePeriodAdapter(
    val context: Context,
    var courseList: List<CourseInfo> = emptyList()
) : RecyclerView.Adapter<TimePeriodAdapter.CourseTimeHolder>() {

    /**
     * Every callback goes through a safe call, so edits made while this is null are silently
     * dropped.
     */
    var itemClickListener: OnItemClickListener? = null
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Day and section numbers passed out are 1-based, and every position is the one captured when
     * the row was last bound.
     */
    interface OnItemClickListener {
        fun weeksChange(text: String?, position: Int)
        fun courseScheduleChange(dayOfWeek: Int, sectionStart: Int, sectionEnd: Int, position: Int)
        fun nameChange(text: String?, position: Int)
        fun onRemoveClick(position: Int)
        fun addressChange(text: String?, position: Int)
        fun teacherChange(text: String?, position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    /**
     * A null list becomes empty. A full refresh is used because each row's title number, name
     * field and remove button depend on its position and the list size, so removing one slot
     * changes the other rows too.
     */
    fun updateCourseList(newList: List<CourseInfo>?) {
        courseList = newList ?: emptyList()
        notifyDataSetChanged()
    }

    /**
     * removeTimeSlotButton and removeTimeSlotLayout both resolve ll_remove_time_slot, so the click
     * target and the view whose visibility is toggled are the same LinearLayout.
     */
    inner class CourseTimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val courseNameContainer: ConstraintLayout = itemView.findViewById(R.id.cl_course_name_container)
        val coursePeriodLayout: ConstraintLayout = itemView.findViewById(R.id.cl_course_period)
        val courseScheduleLayout: ConstraintLayout = itemView.findViewById(R.id.cl_course_schedule)
        val removeTimeSlotButton: LinearLayout = itemView.findViewById(R.id.ll_remove_time_slot)
        val removeTimeSlotLayout: LinearLayout = itemView.findViewById(R.id.ll_remove_time_slot)
        val courseNameInput: EditText = itemView.findViewById(R.id.et_course_name)
        val classroomInput: EditText = itemView.findViewById(R.id.et_course_location)
        val teacherInput: EditText = itemView.findViewById(R.id.et_course_teacher)
        val lessonCountDisplay: TextView = itemView.findViewById(R.id.tv_lesson_count)
        val weeksDisplay: TextView = itemView.findViewById(R.id.tv_course_weeks)
        val timeSlotTitle: TextView = itemView.findViewById(R.id.tv_time_slot_title)
        val timeSlotContainer: ConstraintLayout = itemView.findViewById(R.id.cl_time_slot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseTimeHolder {
        val view = inflater.inflate(R.layout.item_course_time, parent, false)
        return CourseTimeHolder(view)
    }

    /**
     * The lambdas installed below capture this position rather than reading the holder's position
     * later; the full rebind in updateCourseList keeps those captured values aligned with the
     * list.
     */
    override fun onBindViewHolder(holder: CourseTimeHolder, @SuppressLint("RecyclerView") position: Int) {
        val courseData = courseList[position]
        
        // 设置输入框监听器（先于绑定数据，绑定时的 setText 不会经旧位置的监听器上报）
        setupTextWatchers(holder, position)

        // 绑定课程数据
        bindCourseData(holder, courseData, position)
        
        // 设置点击监听器
        setupClickListeners(holder, position)
        
        // 设置删除按钮可见性
        setupRemoveButtonVisibility(holder)
    }

    fun bindCourseData(holder: CourseTimeHolder, courseData: CourseInfo, position: Int) {
        // 设置时间段标题
        holder.timeSlotTitle.text = context.getString(R.string.time_slot_prefix) + (position + 1)
        
        // 根据列表大小控制显示状态
        if (itemCount > 1) {
            // itemCount equals courseList.size, so with a single slot the title, remove button and
            // card background are all hidden.
            holder.timeSlotTitle.visible()
            holder.removeTimeSlotLayout.visible()
            holder.timeSlotContainer.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_f8f8f8_8)
        } else {
            holder.timeSlotTitle.gone()
            holder.removeTimeSlotLayout.gone()
            holder.timeSlotContainer.background = null
        }

        // 课程名称输入框只显示第一个
        if (position > 0) {
            // Only row 0 offers the name field, so in practice nameChange is reported with
            // position 0.
            holder.courseNameContainer.gone()
        } else {
            holder.courseNameContainer.visible()
        }
        
        // 从weekArray获取周数，使用空格分隔
        courseData.weeks = courseData.weekArray.joinToString(" ")
        // weeks is rebuilt from weekArray on every bind, overwriting any earlier value, e.g. an
        // array of 1, 2, 3 becomes "1 2 3" before CourseUtils formats it.
        holder.weeksDisplay.text = CourseUtils.getWeeks(courseData.weeks)

        // 确保课程数据有效性
        ensureValidCourseData(courseData)

        // 设置课程时间显示
        val weekDay = "星期" + CourseUtils.getWeekWithNum(courseData.dayOfWeek)
        
        // A section value of 0 means unset; e.g. dayOfWeek 3 with sections 1 and 2 shows the
        // weekday label, then prefix 1 suffix, the separator, and prefix 2 suffix.
        if (courseData.sectionStart != 0 && courseData.sectionEnd != 0) {
            // 格式化课程时间显示
            val formattedTime = "$weekDay ${context.getString(R.string.section_prefix)}${courseData.sectionStart}${context.getString(R.string.section_suffix)}${context.getString(R.string.section_range_separator)}${context.getString(R.string.section_prefix)}${courseData.sectionEnd}${context.getString(R.string.section_suffix)}"
            holder.lessonCountDisplay.text = formattedTime
        } else {
            holder.lessonCountDisplay.text = ""
        }

        // These calls skip setText when the text already matches, so a focused field's attached
        // watcher does not fire for an unchanged value.
        setEditTextWithCursorPosition(holder.courseNameInput, courseData.name)
        setEditTextWithCursorPosition(holder.teacherInput, courseData.teacher)
        setEditTextWithCursorPosition(holder.classroomInput, courseData.classroom)
    }

    /**
     * Mutates the shared CourseInfo so an unset day (0) becomes Monday (1), both for the label
     * built after it and for the dialog's 0-based index.
     */
    fun ensureValidCourseData(courseData: CourseInfo) {
        // 确保星期几数据有效性，未设置时默认为星期一
        if (courseData.dayOfWeek == 0) {
            courseData.dayOfWeek = 1
        }
    }

    /**
     * Listeners are replaced on every bind so they carry the row's current position.
     */
    fun setupClickListeners(holder: CourseTimeHolder, position: Int) {
        // 周数选择
        holder.coursePeriodLayout.setOnClickListener {
            showWeekPeriodSelector(holder, position)
        }

        // 课程时间段选择
        holder.courseScheduleLayout.setOnClickListener {
            showCourseScheduleSelector(holder, position)
        }

        // 删除时间段
        holder.removeTimeSlotButton.setOnClickListener {
            // Removal is left to the owner; this adapter does not change courseList here.
            itemClickListener?.onRemoveClick(position)
        }
    }

    /**
     * Fresh watchers are created per bind because each closes over this bind's position.
     */
    fun setupTextWatchers(holder: CourseTimeHolder, position: Int) {
        // 课程名称监听器
        val nameWatcher = createTextWatcher { text ->
            itemClickListener?.nameChange(text, position)
        }
        
        // 课程地点监听器
        val addressWatcher = createTextWatcher { text ->
            itemClickListener?.addressChange(text, position)
        }
        
        // 授课老师监听器
        val teacherWatcher = createTextWatcher { text ->
            itemClickListener?.teacherChange(text, position)
        }

        // 设置焦点监听器
        setupFocusListener(holder.courseNameInput, nameWatcher)
        setupFocusListener(holder.classroomInput, addressWatcher)
        setupFocusListener(holder.teacherInput, teacherWatcher)
    }

    /**
     * Only afterTextChanged forwards, passing the whole current text; a null Editable is ignored.
     */
    fun createTextWatcher(onTextChanged: (String) -> Unit): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(editable: Editable?) {
                editable?.toString()?.let { text ->
                    onTextChanged(text)
                }
            }
        }
    }

    /**
     * The tag holds the watcher from the previous bind, which is removed first so watchers for
     * earlier positions do not pile up on a recycled field.
     */
    fun setupFocusListener(editText: EditText, textWatcher: TextWatcher) {
        (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        editText.tag = textWatcher
        // A field that is already focused during rebind will not get a new focus event, so its
        // watcher is attached right away.
        if (editText.hasFocus()) {
            editText.addTextChangedListener(textWatcher)
        }
        // Setting this replaces the previous bind's focus listener, which held the old watcher.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The watcher is attached only while the field has focus, so setText during
                // binding of an unfocused field does not echo back through nameChange/
                // addressChange/teacherChange (a focused one echoes its own slot's value); a
                // rebound holder's old watcher is removed on rebind or when it loses focus.
                editText.addTextChangedListener(textWatcher)
            } else {
                editText.removeTextChangedListener(textWatcher)
            }
        }
    }

    fun setupRemoveButtonVisibility(holder: CourseTimeHolder) {
        // Runs after bindCourseData and applies the same list-size rule, so it decides the final
        // visibility of the remove button.
        holder.removeTimeSlotLayout.visibility = if (courseList.size <= 1) View.GONE else View.VISIBLE
    }

    /**
     * On confirm the row's week text is updated at once and the raw weeks string is reported for
     * the owner to store.
     */
    fun showWeekPeriodSelector(holder: CourseTimeHolder, position: Int) {
        val courseData = courseList[position]
        val weekRangeChooseDialog = WeekRangeChooseDialog(context, courseData)
        weekRangeChooseDialog.setOnItemClickListener(object : WeekRangeChooseDialog.OnItemClickListener {
            override fun onClick(weeks: String?, weekList: List<String?>?) {
                holder.weeksDisplay.text = CourseUtils.getWeeks(weeks)
                itemClickListener?.weeksChange(weeks, position)
            }
        })
        weekRangeChooseDialog.show()
    }

    fun showCourseScheduleSelector(holder: CourseTimeHolder, position: Int) {
        val courseData = courseList[position]

        // The dialog works with 0-based indices, e.g. dayOfWeek 3 becomes 2; an unset section (0)
        // becomes -1.
        val week = courseData.dayOfWeek - 1
        val startSection = courseData.sectionStart - 1
        val endSection = courseData.sectionEnd - 1

        val sectionChooseDialog = SectionChooseDialog(context, week, startSection, endSection)
        sectionChooseDialog.setOnItemClickListener(object : SectionChooseDialog.OnItemClickListener {
            override fun onItemClick(
                strDayOfWeek: String,
                strSectionStart: String,
                sectionEnd: String,
                dayOfWeek: Int,
                sectionStart: Int,
                sectionEndValue: Int
            ) {
                // The check uses the values just picked in the dialog.
                if (sectionEndValue - sectionStart < 0) { // 结束节比开始节小
                    // An end section before the start, e.g. start index 4 and end index 2 giving
                    // -2, shows a toast and returns without updating the row or calling the
                    // listener.
                    CourseToast.showToast(context.getString(R.string.end_time_error))
                    return
                }
                
                // Built from the dialog's own label strings, so it can differ from the format
                // bindCourseData uses until the row is rebound.
                val formattedTime = "$strDayOfWeek$strSectionStart-$sectionEnd"
                holder.lessonCountDisplay.text = formattedTime
                // Indices are converted back to 1-based, e.g. 0, 1, 2 becomes Monday with sections
                // 2 to 3.
                itemClickListener?.courseScheduleChange(dayOfWeek + 1, sectionStart + 1, sectionEndValue + 1, position)
            }
        })
        sectionChooseDialog.show()
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    /**
     * 设置EditText的文本内容，并保持光标位置
     * @param editText 要设置文本的EditText
     * @param newText 新的文本内容，如果为null或空字符串，则清空EditText
     */
    fun setEditTextWithCursorPosition(editText: EditText, newText: String?) {
        // The caret is restored by position, clamped to the new length: cursor 5 with new text
        // "ab" ends at 2.
        val currentText = editText.text.toString()
        val newTextToSet = newText ?: ""
        
        if (currentText != newTextToSet) {
            // selectionStart can be -1 when there is no selection; minOf keeps -1, which fails the
            // range check, so setSelection is skipped.
            val cursorPosition = editText.selectionStart
            editText.setText(newTextToSet)
            
            // 确保光标位置不会超出文本长度
            val adjustedCursorPosition = minOf(cursorPosition, newTextToSet.length)
            if (adjustedCursorPosition in 0..newTextToSet.length) {
                editText.setSelection(adjustedCursorPosition)
            }
        }
    }
}
