package com.tmall.common.community

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.bean.FlowerRankInfoEvent
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.getHostActivity
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.PostShareHelper
import com.tmall.campus.ui.widget.dialog.PublicAndDeletePostBottomDialog
import com.tmall.campus.ui.widget.dialog.ShareAndReportBottomDialog
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class FindPartnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var pageName: String? = null
    private var supportFragmentManager: FragmentManager? = null
    private var data: PostInfo? = null
    private var source: FindPartnerSource? = null
    private var isSystemPost: Boolean? = null
    private var isPaidGoodsPost = false

    fun registerFlowerUpdateEvent() {
        // The context must be a LifecycleOwner or the cast throws; observation ends with that
        // owner's lifecycle.
        LiveEventBus.on(FlowerRankInfoEvent::class.java)
            .observe(context as LifecycleOwner, getOwnerKey()) { event ->
                if (event.postId != data?.id) return@observe
                // Results are applied on the main dispatcher because the UI is touched; events for
                // other posts were dropped above.
                context.launch(Dispatchers.Main) {
                    updateFlowerUI(updateFlowerInfo(event))
                }
            }
    }

    /**
     * Keyed by this view's identity string, so each instance observes under its own key.
     */
    private fun getOwnerKey(): String = toString()

    fun observeLifecycle() {
        (context as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                ivMoreData = null
            }
        })
    }

    fun handleListener(data: PostInfo, userId: String? = null) {
        if (userId.isNullOrBlank()) {
            // Only the exact string "true" counts as the viewer's own post; null, blank or any
            // other text opens the share-and-report dialog.
            if (data.isOneself.isNullOrBlank() || data.isOneself?.toBooleanStrictOrNull() != true) {
                showShareAndReportDialog(data)
            } else {
                showPublicAndDeleteDialog(data)
            }
        } else {
            // A false isDisplay makes the call do nothing, for every instance at once, since the
            // flag lives in the companion object.
            if (!isDisplay) {
                return
            }
            // The stored author id is compared with the encrypted form of userId, so a plain id
            // passed here selects the share-and-report dialog.
            if (ivMoreData?.user?.id != DecryptUtil.encryptUserId(userId)) {
                showShareAndReportDialog(data)
            } else {
                showPublicAndDeleteDialog(data)
            }

            // Runs after either dialog is shown, only on the path where a userId was given and
            // isDisplay is true.
            onMoreLoginVerifyListener?.invoke()
        }
    }

    fun showPublicAndDeleteDialog(data: PostInfo) {
        PublicAndDeletePostBottomDialog.newInstance(data.isPublic).apply {
            setOnPublicListener {
                pageName?.let {
                    Logger.viewClick(
                        it,
                        BlockEnum.PERSON_HOMEPAGE_TEAMUP.block,
                        UTDataUtil.getArgsData(null, data)
                    )
                }
                onPublicPostListener?.invoke(ivMoreData?.id ?: data.id)
            }
            setOnDeleteListener {
                pageName?.let {
                    Logger.viewClick(
                        it,
                        BlockEnum.PERSON_HOMEPAGE_TEAMUP_DELETE.block,
                        UTDataUtil.getArgsData(null, data)
                    )
                }
                onDeletePostListener?.invoke(ivMoreData?.id ?: data.id)
            }
            setOnSharePostListener { onShare(ivMoreData ?: data) }

            // Status 0 or 1, or a teamStatus of "1", hides the first item; a non-numeric status
            // becomes null and falls through to the teamStatus check.
            val status = ivMoreData?.status?.toIntOrNull()
            if (status == 0 || status == 1) {
                setFirstItemVisibility(View.GONE)
            } else if (ivMoreData?.teamStatus == "1") {
                setFirstItemVisibility(View.GONE)
            }
        }.show(this.supportFragmentManager ?: return, "PublicAndDeletePostBottomDialog")
    }

    fun onShare(postInfo: PostInfo) {
        val hostFragmentActivity = getHostActivity().let {
            it as? FragmentActivity
        } ?: return
        PostShareHelper(hostFragmentActivity, postInfo).onSharePost()
    }

    fun showShareAndReportDialog(data: PostInfo) {
        // Paid-content posts pass false as the second flag.
        ShareAndReportBottomDialog.newInstance(data.isPublic, !isPaidGoodsPost).apply {
            setOnReportListener {
                pageName?.let {
                    Logger.viewClick(
                        it,
                        BlockEnum.COMMUNITY_ITEM_REPORT.block,
                        UTDataUtil.getArgsData(null, data)
                    )
                }
                this@FindPartnerView.onReportListener?.invoke(ivMoreData?.user?.id ?: data.user?.id, ivMoreData?.id ?: data.id)
            }

            setOnShareListener {
                onShare(ivMoreData ?: data)
            }
            setOnSendFlowerListener {
                pageName?.let {
                    Logger.viewClick(
                        it,
                        BlockEnum.PAGEDETAIL_SEND_FLOWER.block
                    )
                }
                // Nothing is sent when either the post id or the author id is missing; the click
                // is still logged.
                val id = data.id ?: return@setOnSendFlowerListener
                val receiver = data.user?.id ?: return@setOnSendFlowerListener
                this@FindPartnerView.onSendFlowerListener?.invoke(id, receiver)
            }
        }.show(this.supportFragmentManager ?: return, "ShareAndReportBottomDialog")
    }

    fun setAppPage(pageName: String) {
        this.pageName = pageName
    }

    fun setPostInfo(data: PostInfo?, source: FindPartnerSource) {
        this.data = data
        this.source = source

        // A missing or non-strict value ("True", "yes") leaves isSystemPost null rather than
        // false.
        val isSysPost: Boolean? = data?.isSystemPost.let { it?.toBooleanStrictOrNull() }
        this.isSystemPost = isSysPost
        // Any non-null paidContent marks the post as paid.
        isPaidGoodsPost = data?.paidContent != null

        data?.let { post ->
            updateViewData(post)

            initListener(post)

            val exposureParams: MutableMap<String, String>? =
                BeanUtils.beanListToMap(post)?.toMutableMap()?.apply {
                    // A null pageName is written as the text "null" because toString is used.
                    put("pageName", pageName.toString())
                }
            Logger.bindExposureTag(this, BlockEnum.COMMUNITY_POST_EXPOSURE.block, "0", exposureParams)

            // Called on every setPostInfo with non-null data, so each rebind registers again under
            // the same owner key.
            registerFlowerUpdateEvent()
            registerPostDetailRefreshEvent()
            handleRvBlankEvent(post)
            preloadImageResource(post)
        }
    }

    fun setFragmentManager(supportFragmentManager: FragmentManager) {
        this.supportFragmentManager = supportFragmentManager
    }

    var onPublicPostListener: ((String?) -> Unit)? = null
    var onDeletePostListener: ((String?) -> Unit)? = null
    var onSendFlowerListener: ((String, String) -> Unit)? = null
    var onReportListener: ((String?, String?) -> Unit)? = null
    private var onMoreLoginVerifyListener: (() -> Unit)? = null

    companion object {

        var isDisplay = true

        /**
         * Shared by every instance through the companion object; handleListener and the dialogs
         * prefer it over the post passed in, and it is cleared when the host lifecycle is
         * destroyed.
         */
        var ivMoreData: PostInfo? = null
    }
}
