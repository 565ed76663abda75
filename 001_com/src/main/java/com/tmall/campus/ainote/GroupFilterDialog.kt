/*
 * Bottom sheet to pick one course from a list ("filter" mode starts with the "all" entry, "create"
 * mode lists the courses only); confirming hands the chosen name to the listener.
 */
package com.tmall.campus.ainote

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

class GroupFilterDialog : BaseBottomDialog() {

    private var courses: List<String> = emptyList()
    private var initialSelected: String? = null
    private var onConfirm: ((String) -> Unit)? = null
    private val adapter = GroupFilterAdapter()

    fun setCourses(list: List<String>): GroupFilterDialog = apply { courses = list }

    fun setInitialSelected(name: String?): GroupFilterDialog = apply { initialSelected = name }

    fun setOnConfirmListener(listener: (String) -> Unit): GroupFilterDialog = apply { onConfirm = listener }

    override fun getDialogLayoutId(): Int = R.layout.dialog_group_filter

    override fun canCancelableInSide(): Boolean = false

    override fun initData() = Unit

    override fun initView(view: View) {
        val all = Resource.getString(com.tmall.campus.ui.R.string.all_group)
        val items = if (arguments?.getString(KEY_MODE) == MODE_FILTER) listOf(all) + courses.filter { it != all } else courses
        val recycler = view.findViewById<RecyclerView>(R.id.rv_courses)
        recycler.layoutManager = LinearLayoutManager(view.context)
        recycler.adapter = adapter
        adapter.submitList(items)
        adapter.setSelectedIndex(items.indexOf(initialSelected).coerceAtLeast(0))
        view.findViewById<View>(R.id.tv_confirm).setOnThrottleClickListener {
            items.getOrNull(adapter.getSelectedIndex())?.let { onConfirm?.invoke(it) }
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val KEY_MODE = "mode"
        private const val MODE_FILTER = "filter"

        fun newInstance(mode: String): GroupFilterDialog = GroupFilterDialog().apply {
            arguments = Bundle().apply { putString(KEY_MODE, mode) }
        }
    }
}
