/*
 * Lists the downloaded resources of one post in a bottom sheet and lets the user share a file or
 * delete all of them. newInstance stores the post id, title and resource list in the arguments
 * Bundle and keeps the delete callback on the instance. initData copies the list into
 * resourceList, and initView binds the views, wires the listeners and builds the adapter over that
 * list after sorting it by file size. Deleting asks for confirmation in a child ConfirmDialog; on
 * success it notifies the caller and closes.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.manager.DownloadManager
import com.tmall.campus.ui.widget.dialog.adapter.ResourceListAdapter
import com.tmall.campus.ui.widget.dialog.bean.ResourceInfo
import com.tmall.campus.utils.ToastUtils

/**
 * @desc 资源列表dialog
 *
 */
class ResourceListDialog : BaseBottomDialog() {

    companion object {

        const val KEY_POST_ID = "postId"
        const val KEY_TITLE = "title"
        const val KEY_RESOURCES = "resources"

        /**
         * 创建资源列表弹窗，onFileDeleteListener 在文件删除成功后回调
         */
        fun newInstance(
            postId: String,
            title: String,
            resources: List<ResourceInfo>,
            onFileDeleteListener: (() -> Unit)? = null
        ): ResourceListDialog {
            return ResourceListDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_POST_ID, postId)
                    putString(KEY_TITLE, title)
                    // The list is copied into an ArrayList because putParcelableArrayList requires
                    // that type, and initData reads it back under the same key.
                    putParcelableArrayList(KEY_RESOURCES, ArrayList(resources))
                }

                // The callback is set directly on the instance rather than through the Bundle, and
                // it is invoked only after a confirmed, successful delete.
                this.onFileDeleteListener = onFileDeleteListener
            }
        }
    }

    private var onFileDeleteListener: (() -> Unit)? = null

    private lateinit var tvTitle: TextView
    private lateinit var ivClose: AppCompatImageView
    private lateinit var tvDel: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Holds the post id, which keys both sharing and deletion in DownloadManager; when it is null,
     * neither action does anything.
     */
    private var fileId: String? = null
    private var dialogTitle: String? = null
    private var resourceList: MutableList<ResourceInfo> = mutableListOf()
    private lateinit var adapter: ResourceListAdapter

    override fun canCancelableInSide(): Boolean {
        return false
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_download_resource
    }

    override fun initData() {
        arguments?.let { bundle ->
            fileId = bundle.getString(KEY_POST_ID)
            // Falls back to an empty title when the key is absent or maps to null.
            dialogTitle = bundle.getString(KEY_TITLE, "")
            val resources: ArrayList<ResourceInfo>? =
                bundle.getParcelableArrayList(KEY_RESOURCES)
            // The list is cleared before adding, so a repeated initData does not duplicate
            // entries.
            resources?.let {
                resourceList.clear()
                resourceList.addAll(it)
            }
        }
    }

    override fun initView(view: View) {
        tvDel = view.findViewById(R.id.tv_del)
        tvTitle = view.findViewById(R.id.tv_title)
        ivClose = view.findViewById(R.id.iv_close)
        recyclerView = view.findViewById(R.id.recycler_view)
        tvTitle.setExpressionText(dialogTitle)

        initListener()
        setupRecyclerView()
    }

    private fun initListener() {
        ivClose.setOnClickListener { dismiss() }
        tvDel.setOnClickListener { showDelFileDialog() }
    }

    private fun setupRecyclerView() {
        // Sorting happens in place before the adapter is created, so the adapter receives
        // resourceList already ordered.
        sortResourcesByFileSize()

        // The adapter reports a clicked file name. Sharing needs both an attached activity and a
        // post id; otherwise the click is ignored.
        adapter = ResourceListAdapter(resourceList) { fileName ->
            activity?.let { activity ->
                fileId?.let { postId ->
                    DownloadManager.shareFile(activity, postId, fileName)
                }
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    /**
     * Sort resources by fileSize in ascending order
     */
    fun sortResourcesByFileSize() {
        if (resourceList.size > 1) {
            // Sorts ascending by fileSize and keeps equal sizes in their original order; for
            // example, sizes 300, 50, 120 become 50, 120, 300.
            resourceList.sortBy { resource ->
                resource.fileSize
            }
        }
    }

    fun showDelFileDialog() {
        ConfirmDialog.create(
            getString(R.string.title_delete_file),
            getString(R.string.delete_file_message),
            getString(R.string.confirm_delete_file),
            getString(R.string.cancel_delete_file)
        ).setOnDismissListener { result ->
            if (result) {
                // Deletion runs only when the confirm dialog reports true, and then only if a post
                // id exists.
                fileId?.let { id ->
                    val success = DownloadManager.deleteAllFiles(id)

                    // On failure only the toast is shown, and this sheet stays open so the user
                    // can try again.
                    if (success) {
                        ToastUtils.showToast("删除成功")
                        onFileDeleteListener?.invoke()
                        dismiss()
                    } else {
                        ToastUtils.showToast("删除失败")
                    }
                }
            }
        }.show(childFragmentManager, "delFileDialog")
    }

}
