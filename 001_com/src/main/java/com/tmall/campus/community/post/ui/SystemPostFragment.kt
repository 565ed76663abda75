/*
 * Shows system post categories in a three-column grid, lets the user pick one and then submits a
 * system post for it before closing the host activity. initRecyclerView creates the adapter and
 * wires its selection callback into selectedCategory, which drives whether the post button is
 * enabled. loadTemplateData fills the grid from the system publish template, but only if initView
 * has already created the adapter; while the adapter is null, the data is skipped. The submit
 * request combines the selected category, the current school id and the same-school checkbox.
 */
package com.tmall.campus.community.post.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.CheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostType
import com.tmall.campus.community.post.adapter.SystemPostAdapter
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.community.post.bean.SystemPostRequest
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.BlockEnum
import campus.core.common.ui.onClick
import campus.core.common.ui.res.ResourceHelper
import campus.core.common.school.SchoolManager
import campus.core.common.post.PostManager
import campus.core.common.post.PostTemplateManager
import campus.core.common.track.Tracker

internal class SystemPostFragment : BaseFragment() {
    private lateinit var rvSystemPost: RecyclerView
    private lateinit var btnPost: ConstraintLayout
    private lateinit var cbSamSchool: CheckBox

    private var adapter: SystemPostAdapter? = null
    /**
     * Null until the adapter reports a selection; gates both the post button and submitPost.
     */
    private var selectedCategory: PostTemplate.SystemCategory? = null
    private var publishTemplate: PostTemplate.SystemPublishTemplate? = null

    private val columnCount = 3
    private val itemSpacing = ResourceHelper.getDimension(R.dimen.dp_12)
    private val rowSpacing = ResourceHelper.getDimension(R.dimen.dp_32)

    override fun getPageName() = "Page_post_random"

    override fun getLayoutId() = R.layout.fragment_system_post

    override fun initView(contentView: View) {
        rvSystemPost = contentView.findViewById(R.id.rv_system_post)
        btnPost = contentView.findViewById(R.id.btn_post)
        cbSamSchool = contentView.findViewById(R.id.cb_same_school_visible)

        // selectedCategory is still null here, so the button starts disabled.
        refreshPostButton()
        initRecyclerView(contentView.context)

        btnPost.onClick {
            // Ignores clicks until a category has been selected.
            if (btnPost.isEnabled.not()) return@onClick

            Tracker.track("Page_post_random", BlockEnum.POST_FIND_NOW.block)
            submitPost()
        }
    }

    override fun loadTemplateData() {
        publishTemplate = PostTemplateManager.getSystemPublishTemplate()

        val categoryList = publishTemplate?.systemCategoryList
        if (categoryList != null) {
            // Null entries are dropped; a missing list leaves the adapter's current data
            // untouched.
            adapter?.setData(categoryList.filterNotNull())
        }
    }

    private fun refreshPostButton() {
        btnPost.isEnabled = selectedCategory != null
    }

    private fun initRecyclerView(context: Context) {
        adapter = SystemPostAdapter(context).apply {
            // Each selection replaces the previous one and re-evaluates the button state.
            onCategorySelected = {
                selectedCategory = it
                refreshPostButton()
            }
        }
        rvSystemPost.layoutManager = GridLayoutManager(context, columnCount)
        rvSystemPost.adapter = adapter
        rvSystemPost.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Share the horizontal spacing evenly between columns; rows after the first get top spacing
                val position = parent.getChildAdapterPosition(view)
                // Example for adapter position 7: column 1, row 2.
                val columnPosition = position % columnCount
                val lineNumber = position / columnCount
                // Column c gets left c*S/3 and right S-(c+1)*S/3. With S=12 this gives 0/8, 4/4
                // and 8/0, so every gap between columns is 12 and the outer edges are 0.
                outRect.left = (columnPosition * itemSpacing / columnCount).toInt()
                outRect.right =
                    (itemSpacing - (columnPosition + 1) * itemSpacing / columnCount).toInt()
                // The first row gets no top offset, so spacing appears only between rows.
                if (lineNumber != 0) {
                    outRect.top = rowSpacing.toInt()
                }
            }
        })
    }

    private fun submitPost() {
        // Without a selected category, nothing is posted and the activity stays open.
        val categoryId = selectedCategory?.id ?: return
        val request = SystemPostRequest(
            postButtonId = 1,
            categoryId = categoryId,
            schoolId = SchoolManager.schoolId?.toLongOrNull(),
            schoolVisible = cbSamSchool.isChecked
        )
        PostManager.post(PostType.SYSTEM_POST, request)
        // Closes the host activity right after the request is handed to PostManager.
        activity?.finish()
    }
}
