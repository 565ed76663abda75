/*
 * A bottom sheet for renaming a note and changing its linked course. Callers set the starting
 * names and a confirm callback through chained setters before it is shown, because initView copies
 * those fields into the two text fields only once. Confirm sends both trimmed texts to the
 * callback and closes the sheet. The link-course button opens a course picker fed from this
 * dialog's view model, and the picked name replaces the course text.
 */
package com.tmall.campus.ainote.detail

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider

import com.tmall.campus.ainote.AINoteViewModel
import com.tmall.campus.ainote.GroupFilterDialog
import com.tmall.campus.ainote.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseBottomDialog

import kotlinx.coroutines.launch

/**
 * 编辑笔记名弹窗
 */
class EditNoteNameDialog: BaseBottomDialog() {

    /**
     * Scoped to this dialog through ViewModelProvider(this), so the course list is loaded here
     * rather than read from the host's view model.
     */
    private val viewModel: AINoteViewModel by lazy { ViewModelProvider(this).get(AINoteViewModel::class.java) }

    private var onConfirm: ((String, String) -> Unit)? = null
    private var noteName: String = ""
    private var courseName: String = ""

    override fun getDialogLayoutId(): Int = R.layout.dialog_edit_note_name

    override fun initView(view: View) {
        // ADJUST_RESIZE lets the sheet shrink above the soft keyboard so the fields stay visible.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        val etNoteName = view.findViewById<EditText>(R.id.et_note_name)
        val etCourseName = view.findViewById<EditText>(R.id.et_course_name)
        val tvLinkCourse = view.findViewById<TextView>(R.id.tv_link_course)

        etNoteName.setText(noteName)
        // Puts the cursor at the end of the prefilled text; the course field below does the same.
        etNoteName.setSelection(noteName.length)
        etCourseName.setText(courseName)
        etCourseName.setSelection(courseName.length)

        ivClose.setOnThrottleClickListener { dismiss() }
        tvConfirm.setOnThrottleClickListener {
            // Both values are trimmed and may be empty. The sheet closes even when no listener was
            // set.
            onConfirm?.invoke(etNoteName.text.toString().trim(), etCourseName.text.toString().trim())
            dismiss()
        }
        tvLinkCourse.setOnThrottleClickListener {
            // The picker preselects whatever is in the course field, including typed text, and
            // writes its choice back into that field.
            val filterDialog = GroupFilterDialog.newInstance("create")
                .setCourses(viewModel.courseData)
                .setInitialSelected(etCourseName.text.toString())
                .setOnConfirmListener { selectedName ->
                    etCourseName.setText(selectedName)
                    etCourseName.setSelection(selectedName.length)
                }
            filterDialog.show(childFragmentManager, null)
        }

        // 加载课程数据并控制默认课程按钮显示：仅当列表只有一个"其他"或空列表时隐藏，其余情况显示
        lifecycleScope.launch {
            viewModel.loadCourseData("create")
            val othersName = resources.getString(R.string.course_others)
            val pList = viewModel.courseData
            // The button is hidden for an empty list or for a list holding only the "others"
            // string, and shown for anything else, such as one real course or a real course plus
            // "others".
            if (pList.isNotEmpty() && (pList.size == 1 && pList[0] == othersName).not()) {
                tvLinkCourse.visible()
            } else {
                tvLinkCourse.gone()
            }
        }
    }

    override fun initData() {}

    /**
     * Like the other setters, this must run before the view is created to have any effect.
     */
    fun setNoteName(name: String): EditNoteNameDialog {
        noteName = name
        return this
    }

    fun setCourseName(name: String): EditNoteNameDialog {
        courseName = name
        return this
    }

    fun setOnConfirmListener(listener: (newNoteName: String, newCourseName: String) -> Unit): EditNoteNameDialog {
        onConfirm = listener
        return this
    }
}
