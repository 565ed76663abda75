/*
 * Opens a bottom sheet listing the post's already extracted files, with no network call. The
 * sheet's callback hands off to view.purchasedNotDownload for a fresh download.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.manager.DownloadManager
import com.tmall.campus.ui.widget.dialog.ResourceListDialog

/**
 * 「已购」与「下载」并存
 * 先直接弹出资源列表（不发网络），提供已下载的资源列表
 */
internal class FindPartnerViewPurchasedDownloadAction(
    private val data: PostInfo,
    private val title: String,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        // A post without an id does nothing.
        val postId = data.id ?: return
        val bottomSheet = ResourceListDialog.newInstance(
            postId, title, DownloadManager.getExtractedFileList(postId)
        ) {
            view.purchasedNotDownload(data)
        }
        // With no fragment manager, the sheet is not shown.
        view.supportFragmentManager?.let { bottomSheet.show(it, null) }
    }
}
