/*
 * Shows a share panel for a post by creating a share link on the server. sharePanel runs on the IO
 * dispatcher and first puts up a loading dialog on the main thread. It then asks
 * ShareCipherService for the link and copies the response fields and the caller's post details
 * into ShareData and ShareInfo. Back on the main thread, it hands these to ShareUtils to open the
 * panel. A caught exception shows a generic server-error toast, and the dialog is dismissed on
 * every exit path.
 */
package com.tmall.campus.and.share

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.didi.drouter.annotation.Service
import com.tmall.campus.and.share.cipher.ShareCipherService
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.route.share.ICipherShare
import com.tmall.campus.route.share.PostVote
import com.tmall.campus.route.share.ShareData
import com.tmall.campus.route.share.ShareInfo
import com.tmall.campus.route.share.ShareType
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.BaseLoadingDialogFragment
import com.tmall.campus.utils.ToastUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Registered through DRouter as the ICipherShare implementation.
 */
@Service(function = [ICipherShare::class])
class ShareProvider : ICipherShare {

    override suspend fun sharePanel(
        activity: FragmentActivity,
        shareLinkBusinessType: String,
        jumpUrl: String?,
        businessParam: String?,
        shareSource: String?,
        coverType: String?,
        uid: String?,
        nickname: String?,
        avatar: String?,
        postId: String?,
        postVote: PostVote?
    ) {
        withContext(Dispatchers.IO) {
            // The dialog goes up before the request starts, and createLoadingDialogShow switches
            // to Main by itself.
            val loadingDialogFragment = createLoadingDialogShow(activity)
            try {
                val service = APICenter.get().create(ShareCipherService::class.java)
                // execute() blocks the calling thread, which is why the whole block runs on
                // Dispatchers.IO; a null call or null body skips the panel silently, with no
                // toast.
                service.cipherCreate(
                    shareLinkBusinessType,
                    jumpUrl,
                    businessParam
                )?.execute()?.body()?.let {
                    // The type is always ShareType.POST, whatever shareLinkBusinessType is passed.
                    val shareData = ShareData(
                        title = it.shareLinkTitle,
                        description = it.shareLinkDesc,
                        thumbImageUrl = it.shareLinkImage,
                        webpageUrl = it.shareLinkUrl,
                        token = it.cipher,
                        type = ShareType.POST.type,
                        extraInfo = null,
                        jumpUrl = jumpUrl
                    ).apply {
                        this.coverType = coverType
                        this.uid = uid
                        this.nickname = nickname
                        this.avatar = avatar
                        this.postVote = postVote
                        this.postId = postId
                    }
                    // The caller's shareSource is carried as the tracking log value.
                    val shareInfo = ShareInfo(
                        platform = PLATFORM_PANEL,
                        data = shareData,
                        utLog = shareSource
                    )
                    // The panel is UI, so it is opened on the main thread.
                    withContext(Dispatchers.Main) {
                        ShareUtils.shareTextPanel(
                            activity = activity,
                            shareInfo = shareInfo
                        )
                    }
                }
            } catch (e: Exception) {
                ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
            } finally {
                // Dismissing in finally closes the dialog after success, after a caught error and
                // after cancellation. It switches to Main because fragment transactions need the
                // main thread. A destroyed screen took the dialog with it, and its fragment can no
                // longer be dismissed.
                withContext(NonCancellable + Dispatchers.Main) {
                    if (!activity.supportFragmentManager.isDestroyed) loadingDialogFragment.dismiss()
                }
            }
        }
    }

    /**
     * Shows the dialog on the main thread under the tag "ShareLoading" and returns it, so the
     * caller can dismiss it later.
     */
    suspend fun createLoadingDialogShow(activity: FragmentActivity): DialogFragment {
        return withContext(Dispatchers.Main) {
            BaseLoadingDialogFragment.newInstance(
                Resource.getString(R.string.post_share_loading)
            ).also {
                it.show(
                    activity.supportFragmentManager,
                    "ShareLoading"
                )
            }
        }
    }

    companion object {
        const val PLATFORM_PANEL = "panel"
    }
}
