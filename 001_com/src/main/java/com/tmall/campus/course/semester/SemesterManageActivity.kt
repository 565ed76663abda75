/*
 * Shows a screen for managing semesters grouped by year. It wires a SemesterViewModel to a
 * SemesterGroupAdapter and title-bar and button views. User actions from the adapter, the title
 * bar and the create button go through confirm or choose dialogs into view-model calls run in
 * coroutines. LiveData observers then push the view model's results back into the adapter, the
 * title, the loading state, toasts and page closing.
 */
package com.tmall.campus.course.semester

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SemesterManageActivity : BaseActivity() {

    /**
     * All these lateinit fields are assigned in initView; touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SemesterViewModel
    lateinit var adapter: SemesterGroupAdapter
    lateinit var actionBtn: TextView
    lateinit var groupRv: RecyclerView
    lateinit var titleTv: TextView
    lateinit var titleBar: CampusTitleBar

    override fun getLayoutId(): Int {
        return R.layout.activity_semester_manage
    }

    /**
     * Order matters: the adapter needs the view model, listeners need the found views, and
     * observers are registered before initializeData so the first results reach the adapter.
     */
    override fun initView() {
        initViewModel()
        initViewComponents()
        setupRecyclerView()
        setupClickListeners()
        observeViewModel()
        initializeData()
    }

    override fun getTrackPageName(): String {
        return "page_semester_manage"
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(SemesterViewModel::class.java)
    }

    private fun initViewComponents() {
        actionBtn = findViewById(R.id.createSemester)
        groupRv = findViewById(R.id.recyclerView)
        titleTv = findViewById(R.id.switchYear)
        titleBar = findViewById(R.id.title_bar)
    }

    private fun setupRecyclerView() {
        // The adapter receives the same view model instance that this activity observes.
        adapter = SemesterGroupAdapter(viewModel)
        adapter.setOnSemesterChangeListener { semester ->
            launch(Dispatchers.Main) {
                viewModel.switchSemester(semester)
            }
        }
        adapter.setOnSemesterDeleteListener { semester ->
            val dialog = NormalConfirmDialog.newInstance(
                Resource.getString(R.string.warm_tips_title),
                Resource.getString(R.string.semester_delete_no_course),
            )
            // Deletion runs only when the dismiss callback reports confirmation; any other
            // dismissal does nothing.
            dialog.setOnDismissListener { isConfirm ->
                if (isConfirm) {
                    // lifecycleScope cancels this call if the activity is destroyed first.
                    lifecycleScope.launch {
                        viewModel.deleteSemesters(semester)
                    }
                }
            }
            dialog.show(supportFragmentManager, null)
        }
        adapter.setOnSemesterCourseClearListener { semester ->
            val dialog = NormalConfirmDialog.newInstance(
                Resource.getString(R.string.warm_tips_title),
                Resource.getString(R.string.semester_clear_course_tooltips),
            )
            // As with deletion, courses are cleared only after the user confirms the dialog.
            dialog.setOnDismissListener { isConfirm ->
                if (isConfirm) {
                    lifecycleScope.launch {
                        viewModel.clearSemesterCourses(semester)
                    }
                }
            }
            dialog.show(supportFragmentManager, null)
        }
        groupRv.adapter = adapter
    }

    private fun setupClickListeners() {
        titleBar.setOnRightClickListener {
            // Edit mode can only be toggled while semesters exist; otherwise a toast explains why
            // and nothing changes.
            if (viewModel.isSemesterListEmpty()) {
                CourseToast.showToast(Resource.getString(R.string.no_semester_currently))
                return@setOnRightClickListener
            }
            viewModel.toggleEditMode()
        }

        actionBtn.setOnThrottleClickListener {
            showCreateSemesterDialog()
        }
    }

    private fun observeViewModel() {
        // Whole year-group lists replace the adapter data here, while updateSemesters below
        // changes only a range.
        viewModel.yearGroups.observe(this) { groups ->
            adapter.updateData(groups)
        }
        
        // Only a true value forces a full rebind; false is ignored.
        viewModel.listUpdateAll.observe(this) { updateAll ->
            if (updateAll) {
                adapter.notifyDataSetChanged()
            }
        }

        // A null semester leaves the title as it was, and null year or term fields are shown as
        // empty strings.
        viewModel.currentSemester.observe(this) { currentSemester ->
            currentSemester?.let {
                titleTv.text = Resource.getString(
                    R.string.semester_manage_title_tooltip,
                    it.startYear ?: "",
                    it.endYear ?: "",
                    it.term ?: "",
                )
            }
        }

        viewModel.closePage.observe(this) { shouldClose ->
            if (shouldClose) {
                finish()
            }
        }

        viewModel.rightButtonText.observe(this) { text ->
            titleBar.setRightTitleColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842))
            titleBar.setRightTitle(text)
        }

        viewModel.actionBtnVisible.observe(this) { visible ->
            if (visible) {
                actionBtn.visible()
            } else {
                actionBtn.gone()
            }
        }

        viewModel.isEditMode.observe(this) { isEditMode ->
            adapter.setEditMode(isEditMode)
        }

        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }

        // Empty messages are skipped, so an empty string shows no toast.
        viewModel.toastMessage.observe(this) { message ->
            if (message.isNotEmpty()) {
                CourseToast.showToast(message)
            }
        }

        // The create dialog can be opened by the view model as well as by the action button.
        viewModel.showCreateSemesterDialog.observe(this) { shouldShow ->
            if (shouldShow) {
                showCreateSemesterDialog()
            }
        }

        viewModel.showSetStartDateDialog.observe(this) { semester ->
            semester?.let {
                viewModel.showSetStartDateDialog.value = null // 重置状态
            }
        }

        // Null is skipped, so only a non-null semester list reaches updateDataRange.
        viewModel.updateSemesters.observe(this) { semesters ->
            if (semesters != null) {
                adapter.updateDataRange(semesters)
            }
        }
    }

    private fun initializeData() {
        // This runs after observeViewModel, so the data it loads is delivered to observers that
        // are already registered.
        lifecycleScope.launch {
            viewModel.initData()
        }
    }

    fun showCreateSemesterDialog() {
        SemesterManageDialog(this).apply {
            // The chosen year comes as "startYear-endYear"
            setOnChooseListener { yearStr, term ->
                val split = yearStr.split("-")
                // The text before the dash becomes startYear and the text after it becomes
                // endYear; if either part is not an integer, toInt throws NumberFormatException,
                // and if there is no dash, split[1] throws IndexOutOfBoundsException.
                val startYear = split[0].toInt()
                val endYear = split[1].toInt()
                // The coroutine is launched through the activity's own launch extension, so
                // createSemester runs against this page's view model.
                this@SemesterManageActivity.launch {
                    viewModel.createSemester(startYear, endYear, term)
                }
            }
        }.show()
    }
}
