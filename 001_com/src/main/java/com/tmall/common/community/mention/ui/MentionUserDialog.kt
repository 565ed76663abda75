/*
 * A full-height bottom sheet lets the user pick up to five users to mention and returns them in
 * the order they were picked. newInstance stores the preselected havanaIds in the arguments, and
 * initData copies them into selectedOrder, subscribes to the view model and starts loading. When
 * the list arrives, preselected entries are marked checked. Taps then keep isChecked,
 * selectedOrder and the adapter's checkedCount in step. Confirm passes the ordered result to
 * onConfirmListener; any other dismissal fires onCancelListener instead.
 */
package com.tmall.common.community.mention.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.common.community.R
import com.tmall.common.community.mention.MentionUserInfo

class MentionUserDialog : BaseBottomDialog() {

    var onConfirmListener: ((List<MentionUserInfo>) -> Unit)? = null
    var onCancelListener: (() -> Unit)? = null

    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var rvMentionUser: RecyclerView

    private val adapter = MentionUserAdapter()
    /**
     * Set before dismiss() in onConfirmClick so onDismiss can tell a confirm from a cancel; it is
     * never reset.
     */
    private var isConfirmed = false

    val viewModel: MentionUserViewModel by lazy {
        ViewModelProvider(this).get(MentionUserViewModel::class.java)
    }

    /**
     * 预选的 havanaId 列表
     */
    private var preSelectedUserIds: List<String> = emptyList()

    /**
     * 记录选中顺序的 havanaId 列表
     */
    private val selectedOrder: MutableList<String> = mutableListOf()

    override fun getDialogLayoutId(): Int
        = R.layout.dialog_mention_user

    override fun canCancelableInSide(): Boolean {
        return false
    }

    override fun initData() {
        preSelectedUserIds = arguments?.getStringArray("pre_selected_user_ids")?.toList() ?: emptyList()
        selectedOrder.addAll(preSelectedUserIds)
        // The observer is bound to viewLifecycleOwner, which is only available once the fragment's
        // view has been created.
        addObserver()
        launch {
            viewModel.loadMentionUsers()
        }
    }

    override fun initView(view: View) {
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvConfirm = view.findViewById(R.id.tv_confirm)
        rvMentionUser = view.findViewById(R.id.rv_mention_user)
        rvMentionUser.layoutManager = LinearLayoutManager(context)
        rvMentionUser.adapter = adapter
        tvCancel.setOnThrottleClickListener {
            dismiss()
        }
        tvConfirm.setOnThrottleClickListener {
            onConfirmClick()
        }
        adapter.setOnItemClickListener { _, _, position ->
            onItemClick(position)
        }
    }

    private fun addObserver() {
        viewModel.mentionUserList.observe(viewLifecycleOwner) { resource ->
            if (resource.isSuccessful()) {
                val mentionUserList = resource.data ?: return@observe
                mentionUserList.forEach {
                    if (preSelectedUserIds.contains(it.havanaId)) {
                        it.isChecked = true
                    }
                }
                // Preselected ids missing from the loaded list are dropped, so the count only
                // includes checked items that are shown.
                selectedOrder.retainAll { id -> mentionUserList.any { it.havanaId == id } }
                adapter.checkedCount = selectedOrder.size
                adapter.submitList(mentionUserList)
            }
        }
    }

    /**
     * Rows without a havanaId are ignored. Unchecking frees a slot. Checking is refused with a
     * toast once checkedCount reaches 5, so a sixth tap leaves the selection unchanged.
     */
    fun onItemClick(position: Int) {
        val item = adapter.getItem(position) ?: return
        val havanaId = item.havanaId ?: return
        if (item.isChecked) {
            // 取消选中
            item.isChecked = false
            selectedOrder.remove(havanaId)
            adapter.checkedCount = adapter.checkedCount - 1
            // The item was changed in place rather than replaced by a new list, so the whole list
            // is rebound to show the new state.
            adapter.notifyDataSetChanged()
        } else {
            // 尝试选中，先检查是否已达上限（最多 5 个）
            if (adapter.checkedCount >= 5) {
                ToastUtils.showToast(Resource.getString(R.string.mention_max_toast))
                return
            }
            item.isChecked = true
            selectedOrder.add(havanaId)
            adapter.checkedCount = adapter.checkedCount + 1
            adapter.notifyDataSetChanged()
        }
    }

    fun onConfirmClick() {
        isConfirmed = true
        // 按照选中顺序构建结果列表
        val allItems = adapter.items
        val checkedMap = allItems.filter { it.isChecked }
        // The result follows selectedOrder, not list position: picking C and then A yields [C, A].
        // Ids that have no checked item in the loaded list are dropped.
        val result = selectedOrder.mapNotNull { havanaId ->
            checkedMap.firstOrNull { it.havanaId == havanaId }
        }
        onConfirmListener?.invoke(result)
        dismiss()
    }

    /**
     * This runs for every dismissal, including the one triggered by confirm, which is why
     * isConfirmed is checked first.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isConfirmed) {
            onCancelListener?.invoke()
        }
    }

    override fun onStart() {
        super.onStart()
        // 弹框高度为屏幕高度
        val screenHeight = resources.displayMetrics.heightPixels

        // 设置 BottomSheet 展开并铺满屏幕高度
        view?.let { v ->
            val parent = v.parent as View
            // The content view's parent is taken as the bottom-sheet container, so it is expanded
            // and stretched to the full screen height.
            val behavior = BottomSheetBehavior.from(parent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val layoutParams = parent.layoutParams
            layoutParams.height = screenHeight
            parent.layoutParams = layoutParams
            // 布局完成后再设置 peekHeight
            v.post {
                behavior.peekHeight = screenHeight
            }
        }
        // The window is also sized to the screen height and anchored at the bottom, so the sheet
        // fills the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            screenHeight,
        )
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    companion object {
        fun newInstance(preSelectedUsers: List<MentionUserInfo>): MentionUserDialog {
            val dialog = MentionUserDialog()
            val args = Bundle()
            // Users without a havanaId are left out, so they cannot be preselected.
            val preSelectedIds = preSelectedUsers.mapNotNull { it.havanaId }.toTypedArray()
            args.putStringArray("pre_selected_user_ids", preSelectedIds)
            dialog.arguments = args
            return dialog
        }
    }
}
