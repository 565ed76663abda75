/*
 * Starts the normal download for a purchased post's paid file. The URL comes from the first paid
 * content item, and a missing URL shows a toast instead. Nothing happens while a download is
 * running or when the post has no id.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.manager.DownloadManager
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 「已购」但「未下载」
 * 正常下载资源流程
 */
internal class FindPartnerViewPurchasedNotDownloadAction(
    private val data: PostInfo,
    private val view: FindPartnerView
) : () -> Unit {
    override fun invoke() {
        if (DownloadManager.isDownloading) {
            return
        }
        val postId = data.id ?: return
        val url = data.paidContent?.content
            ?.firstOrNull()?.url
        if (url != null) {
            CoroutineScope(Dispatchers.Main).launch {
                val uid = view.userCenter?.isLogin()
                // A null userCenter or a logged-out user falls through to startLogin, which is
                // also skipped when userCenter is null.
                if (uid == true) {
                    view.startDownloadFile(url, postId)
                    return@launch
                }
                view.userCenter?.startLogin()
            }
        } else {
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.download_url_is_empty))
        }
    }
}
