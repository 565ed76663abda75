/*
 * ShareView is a share panel that opens itself as a full-screen PopupWindow as soon as it is
 * constructed, slides its bottom sheet in, and closes with the reverse animation. Channel icons
 * are built from the share apps installed on the device, and a row of recent contacts is filled
 * asynchronously from IM contacts, follows, fans or a config fallback. Tapping a channel records
 * it in channalType, copies the share text and saves it. Once the popup has closed, the dismiss
 * listener reads channalType to show the follow-up view for that channel. The confirm button sends
 * the share to the selected contact through the message provider, so setShareInfo must be called
 * before the user acts.
 */
package com.tmall.campus.and.share

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnNextLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.and.share.user.ShareUserAvatarAdapter
import com.tmall.campus.and.share.user.ShareUserListActivity
import com.tmall.campus.and.share.user.api.ShareRepository
import com.tmall.campus.and.share.user.api.ShareUser
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.route.bean.ExtUserInfo
import com.tmall.campus.route.share.ShareInfo
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.FollowedUser
import com.tmall.campus.ui.bean.ShareResourceCode
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.ShareChannalEnum
import com.tmall.campus.ui.exposure.ExposureLayout
import com.tmall.campus.ui.exposure.IExposureCallback
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.ShareUtil
import com.tmall.campus.ui.widget.ShareCopiedView
import com.tmall.campus.ui.widget.ShareViewAdapter
import com.tmall.campus.ui.widget.dialog.IMessageProvider
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.InstallAppUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers

/**
 * The view itself never appears on screen: its layout is inflated with attachToRoot false and
 * shown only inside popupWindow.
 */
class ShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), SharePanelController, ShareBasePanelView {
    private lateinit var popupView: View
    private var popupWindow: PopupWindow? = null
    private lateinit var clCopyTip: ConstraintLayout
    private lateinit var rvShare: RecyclerView
    private lateinit var rvUsers: RecyclerView
    private lateinit var flShare: FrameLayout
    private lateinit var clShareBottom: ConstraintLayout
    private lateinit var ivShareOff: ImageView
    private lateinit var tvOk: TextView
    private lateinit var tvTitle: TextView
    private lateinit var exposureLayout: ExposureLayout

    private var adapter: ShareViewAdapter? = null
    private var usersAdapter: ShareUserAvatarAdapter? = null
    /**
     * Default channel rows built once by initData; setChannels sends its own list to the adapter
     * and leaves this list unchanged.
     */
    private val data: MutableList<ShareResourceCode> = mutableListOf()
    private val messageProvider = DRouter.build(IMessageProvider::class.java).getService() as? IMessageProvider
    private val userCenterService = DRouter.build(IUserCenter::class.java).getService() as? IUserCenter
    /**
     * Holds the most recent dismiss animation so its end listener can reach it.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Code of the last tapped channel. It stays set after the tap so the dismiss listener can
     * choose a follow-up from it.
     */
    private var channalType: Int? = null
    /**
     * Share token taken from setShareInfo, only when it is non-blank. It is copied to the
     * clipboard and saved on every channel tap.
     */
    private var text: String? = null
    /**
     * Tracking parameters sent with every log call. setShareInfo replaces the map, and exposure
     * adds a "duration" entry.
     */
    private var utMap = mutableMapOf<String, String>()
    /**
     * Maps a channel code to the action that the else branch of the click handler runs.
     */
    private var channelActions = mapOf<Int, ((SharePanelController) -> Unit)?>()

    @JvmField
    var shareInfo: ShareInfo? = null

    /**
     * Runs from init, so the popup is created and shown, and the animation started, before any
     * caller can pass share info.
     */
    private fun initView(context: Context) {
        popupView = LayoutInflater.from(context).inflate(R.layout.view_share, this, false)
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow?.isClippingEnabled = false
        clCopyTip = popupView.findViewById(R.id.cl_copy_tip)
        rvShare = popupView.findViewById(R.id.rv_share)
        rvUsers = popupView.findViewById(R.id.rv_users)
        flShare = popupView.findViewById(R.id.fl_share_background)
        clShareBottom = popupView.findViewById(R.id.cl_share_bottom)
        ivShareOff = popupView.findViewById(R.id.iv_share_off)
        tvOk = popupView.findViewById(R.id.tv_ok)
        tvTitle = popupView.findViewById(R.id.tv_share_panel_title)
        exposureLayout = popupView.findViewById(R.id.exposure)
        // The exposure layout gets a 0.5 show ratio and a 500 time limit. Its callback logs only
        // once shareInfo has been set.
        exposureLayout.setShowRatio(0.5f)
        exposureLayout.setTimeLimit(500)
        exposureLayout.exposureCallback = object : IExposureCallback {
            override fun show(duration: Long) {
                shareInfo?.let {
                    utMap["duration"] = duration.toString()
                    Logger.customExposure("Page_Share", BlockEnum.SHARE.block, "", utMap)
                }
            }
        }
        initRecyclerView()
        setPopupWindow()
        initAnimation()
        initData()
    }

    /**
     * Shows the popup at the bottom right away. Because the listener is attached here, every
     * dismissal path passes through it.
     */
    fun setPopupWindow() {
        popupWindow?.isFocusable = true
        popupWindow?.setBackgroundDrawable(ColorDrawable())
        popupWindow?.showAtLocation(popupView, Gravity.BOTTOM, 0, 0)
        popupWindow?.setOnDismissListener {
            // If channalType is null or is a code not listed here, nothing is shown after the
            // panel closes.
            when (channalType) {
                ShareChannalEnum.WECHAT.code -> text?.let { text ->
                    ShareCopiedView(context, text, ShareChannalEnum.WECHAT.code)
                }

                ShareChannalEnum.QQ.code -> text?.let { text ->
                    ShareCopiedView(context, text, ShareChannalEnum.QQ.code)
                }

                ShareChannalEnum.WEIBO.code -> text?.let { text ->
                    ShareCopiedView(context, text, ShareChannalEnum.WEIBO.code)
                }

                // The QR code dialog opens only after the panel is gone, so the two never overlap.
                ShareChannalEnum.QRCODE.code -> showQRCodeDialog()
            }
        }
    }

    private fun initRecyclerView() {
        adapter = ShareViewAdapter()
        rvShare.layoutManager = LinearLayoutManager(rvShare.context, RecyclerView.HORIZONTAL, false)
        rvShare.adapter = adapter
        rvShare.addItemDecoration(object : RecyclerView.ItemDecoration() {})

        // Every tap stores the channel, logs it, copies the text and saves the cipher, whichever
        // branch runs in between.
        adapter?.setOnShareItemClickListener { shareChannal ->
            channalType = shareChannal?.code
            ShareTracker.info("channel", shareChannal?.channal ?: "", text ?: "")
            copyToClipboard(text)
            when (channalType) {
                // Copying the link keeps the panel open and reveals the copied tip instead of
                // closing.
                ShareChannalEnum.LINKCOPY.code -> {
                    clCopyTip.visible()
                }

                ShareChannalEnum.SYSTEM.code -> {
                    // With no text, the system share sheet is not opened and the panel stays open.
                    text?.let {
                        ShareUtil.shareText(context, it)
                        dismissShareViewAnim(clShareBottom, flShare)
                    }
                }

                // These channels only close the panel here. Their follow-up runs in the dismiss
                // listener once the popup is gone.
                ShareChannalEnum.QRCODE.code,
                ShareChannalEnum.WECHAT.code,
                ShareChannalEnum.WEIBO.code,
                ShareChannalEnum.QQ.code -> {
                    dismissShareViewAnim(clShareBottom, flShare)
                }

                // A channel set through setChannels runs its own action with this panel.
                else -> channelActions[channalType]?.invoke(this)
            }
            saveCipher()
        }

        // 初始化用户列表适配器
        usersAdapter = ShareUserAvatarAdapter()
        rvUsers.layoutManager = LinearLayoutManager(rvUsers.context, RecyclerView.HORIZONTAL, false)
        rvUsers.adapter = usersAdapter
        rvUsers.addItemDecoration(object : RecyclerView.ItemDecoration() {})

        // 设置用户选择监听器
        usersAdapter?.setOnSelectionChangedListener { selectedUser ->
            // 控制确定按钮的显示
            tvOk.visibility = if (selectedUser != null) VISIBLE else GONE
        }

        // 设置确定按钮点击监听器
        tvOk.setOnThrottleClickListener {
            Logger.viewClick("Page_Share", BlockEnum.SHARE_CONFIRM.block, utMap)
            // 获取选中的用户（如果有）并分享
            context.launch {
                usersAdapter?.selectedUser?.let { selectedUser ->
                    performShare(selectedUser.uid, (context as? AppCompatActivity)?.supportFragmentManager)
                }
            }
            // 关闭分享弹窗
            dismissShareViewAnim(clShareBottom, flShare)
        }

        // 设置"更多"按钮点击监听器
        usersAdapter?.setOnMoreClickListener {
            Logger.viewClick("Page_Share", BlockEnum.SHARE_MORE.block, utMap)
            // 跳转到分享用户列表页面
            val intent = Intent(context, ShareUserListActivity::class.java)
            // Without share data the "more" click only logs and leaves the panel open.
            shareInfo?.data?.let {
                intent.putExtra(SHARE_DATA, it)
                context.startActivity(intent)
                dismissShareViewAnim(clShareBottom, flShare)
            }
        }
    }

    private fun saveCipher() {
        // The token is read back by getLastShareCipher. It is stored even when text is null.
        KVPreferences.put(LAST_SHARE_CIPHER, text)
    }

    /**
     * 弹出框动画初始化
     */
    private fun initAnimation() {
        // Starts the slide-in as soon as the popup is shown. Both the dimmed background and the
        // close icon dismiss the panel.
        showShareViewAnim(clShareBottom, flShare)
        flShare.setOnThrottleClickListener {
            dismissShareViewAnim(clShareBottom, flShare)
        }
        ivShareOff.setOnThrottleClickListener {
            dismissShareViewAnim(clShareBottom, flShare)
        }
    }

    /**
     * Channel order is WeChat, QQ, link copy, system, Weibo, with the optional ones present only
     * if their app is installed. For example, with only QQ Lite installed the list is QQ, link
     * copy, system. setShareInfo may later insert the QR code item at index 0.
     */
    private fun initData() {
        if (InstallAppUtil.isAppInstalled(Resource.getString(R.string.wechat_package_name))) {
            data.add(ShareResourceCode(R.drawable.ic_share_wx, resources.getString(R.string.share_title_wx), ShareChannalEnum.WECHAT))
        }
        if (InstallAppUtil.isAppInstalled(Resource.getString(R.string.qq_package_name)) ||
            InstallAppUtil.isAppInstalled(Resource.getString(R.string.qqlite_package_name))
        ) {
            data.add(ShareResourceCode(R.drawable.ic_share_qq, resources.getString(R.string.share_title_qq), ShareChannalEnum.QQ))
        }
        data.add(ShareResourceCode(R.drawable.ic_share_link, resources.getString(R.string.share_title_link), ShareChannalEnum.LINKCOPY))
        data.add(ShareResourceCode(R.drawable.ic_share_system, resources.getString(R.string.share_title_system), ShareChannalEnum.SYSTEM))
        if (InstallAppUtil.isAppInstalled(Resource.getString(R.string.sina_package_name))) {
            data.add(ShareResourceCode(R.drawable.ic_share_wb, resources.getString(R.string.share_title_wb), ShareChannalEnum.WEIBO))
        }
        adapter?.setData(data)
        loadRecentUsers()
    }

    /**
     * 加载最近联系人列表
     * 依次尝试：IM最近联系人、关注列表、粉丝列表（合计最多10个，使用uid去重），都为空时使用ben_mao配置
     */
    private fun loadRecentUsers() {
        // The follow and fans lookups suspend, so each source is tried in turn inside one
        // coroutine.
        context.launch(Dispatchers.Main) {
            val imRecentUsers = messageProvider?.getRecentUsers(USER_COUNT) ?: emptyList()
            val resultUsers = mutableListOf<ShareUser>()
            resultUsers.addAll(convertExtUserInfosToShareUsers(imRecentUsers))
            // Worked example: 4 IM contacts leave room for 6, so up to 6 follows are requested. If
            // 2 of those share a uid already listed, the list reaches 8 and fans are asked for 2.
            if (resultUsers.size < USER_COUNT) {
                val followUsers = getFollowUsers(USER_COUNT - resultUsers.size)
                followUsers.forEach { followUser ->
                    if (!resultUsers.any { it.uid == followUser.uid }) {
                        // Checked per item in case a response returns more users than requested.
                        if (resultUsers.size < USER_COUNT) {
                            resultUsers.add(followUser)
                        }
                    }
                }
            }
            if (resultUsers.size < USER_COUNT) {
                val fansUsers = getFansUsers(USER_COUNT - resultUsers.size)
                fansUsers.forEach { fansUser ->
                    if (!resultUsers.any { it.uid == fansUser.uid }) {
                        if (resultUsers.size < USER_COUNT) {
                            resultUsers.add(fansUser)
                        }
                    }
                }
            }

            // The "ben_mao" config entry is used only when all three sources yield nobody. It is
            // parsed as a single ShareUser, and a parse failure is logged and leaves the row
            // empty.
            if (resultUsers.isEmpty()) {
                val benMao = ConfigUtils.readStringConfig("ben_mao", "")
                if (benMao.isNotBlank()) {
                    try {
                        resultUsers.add(JSON.parseObject(benMao, ShareUser::class.java)!!)
                    } catch (e: Exception) {
                        Logger.e(TAG, "parse ben mao error ${e.message}")
                    }
                }
            }

            usersAdapter?.setData(resultUsers)
        }
    }

    /**
     * 获取关注列表用户
     */
    private suspend fun getFollowUsers(maxCount: Int): List<ShareUser> {
        // Requests page 1 with maxCount users for the current uid, which may be null. A null,
        // failed or data-less response gives an empty list.
        val response = ShareRepository.getFollowOrFans(1, maxCount, userCenterService?.getUID(), "FOLLOW", null)
        return if (response != null && response.isSuccessful() && response.data != null) {
            val followedUserResponse = response.data
            val followedUsers = followedUserResponse?.list?.filterNotNull() ?: emptyList()
            convertFollowedUsersToShareUsers(followedUsers)
        } else {
            emptyList()
        }
    }

    /**
     * 获取粉丝列表用户
     */
    private suspend fun getFansUsers(maxCount: Int): List<ShareUser> {
        // Same request as getFollowUsers with "FANS" as the list type.
        val response = ShareRepository.getFollowOrFans(1, maxCount, userCenterService?.getUID(), "FANS", null)
        return if (response != null && response.isSuccessful() && response.data != null) {
            val followedUserResponse = response.data
            val followedUsers = followedUserResponse?.list?.filterNotNull() ?: emptyList()
            convertFollowedUsersToShareUsers(followedUsers)
        } else {
            emptyList()
        }
    }

    /**
     * 将FollowedUser转换为ShareUser
     */
    private fun convertFollowedUsersToShareUsers(followedUsers: List<FollowedUser>): List<ShareUser> {
        return followedUsers.map { followedUser ->
            val decryptedUid = try {
                DecryptUtil.decryptUserId(followedUser.id)
            } catch (e: Exception) {
                null
            }

            ShareUser(
                uid = decryptedUid,
                nickname = followedUser.campusNickName,
                avatar = followedUser.avatarUrl
            )
        }
    }

    /**
     * 将ExtUserInfo转换为ShareUser
     */
    private fun convertExtUserInfosToShareUsers(extUserInfos: List<ExtUserInfo>): List<ShareUser> {
        // IM contacts already carry a plain uid and are mapped without decryption.
        return extUserInfos.map { extUserInfo ->
            ShareUser(
                uid = extUserInfo.uid,
                nickname = extUserInfo.nickname,
                avatar = extUserInfo.avatar
            )
        }
    }

    /**
     * A blank or missing token leaves the previous text in place. utMap is rebuilt from the bean's
     * fields each call.
     */
    fun setShareInfo(shareInfo: ShareInfo) {
        this.shareInfo = shareInfo
        utMap = BeanUtils.beanToMap(shareInfo).toMutableMap()
        shareInfo.data?.token?.takeIf { it.isNotBlank() }?.let {
            this.text = it
        }
        if (shareInfo.needQrCode) {
            adapter?.addData(generateQRCodeShareItem(), 0)
        }
    }

    /** Shows [bundle]'s channels in place of the default ones, and its title when it has one. */
    fun setChannels(bundle: ShareChannelBundle) {
        // If two bundle entries share a channel code, associate keeps the later one's action.
        channelActions = bundle.channels.associate { it.resource.type.code to it.action }
        adapter?.setData(bundle.channels.map { it.resource })
        bundle.title?.let {
            tvTitle.text = it
            tvTitle.visible()
        }
    }

    /**
     * Uses the same animated close as the panel's own controls, so the dismiss listener's
     * follow-up still runs.
     */
    override fun dismiss() = dismissShareViewAnim(clShareBottom, flShare)

    private fun generateQRCodeShareItem(): ShareResourceCode {
        return ShareResourceCode(
            R.drawable.ic_share_qrcode,
            resources.getString(R.string.share_title_qrcode),
            ShareChannalEnum.QRCODE
        )
    }

    /**
     * Nothing is shown unless the context is an AppCompatActivity and the share data has a
     * jumpUrl.
     */
    private fun showQRCodeDialog() {
        if (context is AppCompatActivity) {
            shareInfo?.data?.jumpUrl?.let {
                val dialog = ShareQrCodeDialog.newInstance(it)
                val fragmentManager = (context as AppCompatActivity).supportFragmentManager
                dialog.show(fragmentManager, "ShareQrCodeDialog")
            }
        }
    }

    /**
     * A height of 0 means the sheet has not been laid out yet, since the popup was only just
     * shown. The method waits for the next layout and retries so the slide distance is real. For
     * example, a 600 px sheet moves from translationY 600 to 0 while the background fades from 0
     * to 1 over 200 ms.
     */
    private fun showShareViewAnim(view: View, bgView: View) {
        if (view.height == 0) {
            view.doOnNextLayout { showShareViewAnim(view, bgView) }
            return
        }
        // Property names are read from string resources and must match the animated View
        // properties.
        val alphaAnimator = ObjectAnimator.ofFloat(bgView, Resource.getString(R.string.alpha), 0f, 1f)
        val translationYAnimator = ObjectAnimator.ofFloat(
            view, Resource.getString(R.string.translation_y), view.height.toFloat(), 0f)
        val animSet = AnimatorSet()
        animSet.setDuration(200)
        animSet.playTogether(alphaAnimator, translationYAnimator)
        animSet.start()
    }

    /**
     * The popup is dismissed only when this animation ends, so channel follow-ups appear after the
     * sheet has slid out. Each call starts a new set.
     */
    private fun dismissShareViewAnim(view: View, bgView: View) {
        val alphaAnimator = ObjectAnimator.ofFloat(bgView, Resource.getString(R.string.alpha), 1f, 0f)
        val translationYAnimator = ObjectAnimator.ofFloat(
            view, Resource.getString(R.string.translation_y), 0f, view.height.toFloat())

        val animSet = AnimatorSet()
        animSet.setDuration(200)
        animSet.playTogether(alphaAnimator, translationYAnimator)
        animSet.start()
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animatorSet?.cancel()
                popupWindow?.dismiss()
            }
        })
        animatorSet = animSet
    }

    private fun copyToClipboard(text: String?) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clipData = ClipData.newPlainText("text", text)
        clipboardManager?.setPrimaryClip(clipData)
    }

    private fun imageTranslateUri(context: Context, resId: Int): String? {
        val r = context.resources
        val uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + r.getResourcePackageName(resId)
                + '/' + r.getResourceTypeName(resId)
                + '/' + r.getResourceEntryName(resId))
        return uri.path
    }

    /**
     * 执行分享操作的suspend函数
     * @param targetUserId 目标用户ID
     * @param fragmentManager 用于显示Dialog的FragmentManager
     */
    private suspend fun performShare(targetUserId: String?, fragmentManager: FragmentManager?) {
        // Without share info or share data the share returns silently, with no toast.
        val shareInfo = this.shareInfo ?: return
        val shareData = shareInfo.data ?: return
        // Empty or digits-only ids are used as they are; any other id is treated as encrypted and
        // decrypted. For example, "12345" passes straight through.
        val targetUid = if(targetUserId.isNullOrEmpty() || TextUtils.isDigitsOnly(targetUserId)) {
            targetUserId
        } else {
            DecryptUtil.decryptUserId(targetUserId)
        }
        // 检查uid是否有效
        if (targetUid.isNullOrBlank()) {
            ToastUtils.showToast(Resource.getString(R.string.common_server_error_toast))
            return
        }

        // 复制shareData对象，确保有正确的跳转链接
        val newShareData = shareData.copy(
            jumpUrl = shareData.jumpUrl ?: shareData.webpageUrl
        ).apply {
            coverType = shareData.coverType
            uid = shareData.uid
            nickname = shareData.nickname
            avatar = shareData.avatar
            postId = shareData.postId
            postVote = shareData.postVote
        }

        // 使用IM接口直接发送消息
        val result = messageProvider?.let {
            ShareMessageSender.performShare(
                messageProvider = it,
                targetUserId = targetUid,
                fragmentManager = fragmentManager ?: return,
                shareData = newShareData
            )
        } ?: return

        if (result) {
            ToastUtils.showToast(Resource.getString(R.string.share_suc))
        } else {
            ToastUtils.showToast(Resource.getString(R.string.share_fail))
        }
    }


    companion object {
        const val TAG = "ShareView"
        const val SHARE_DATA = "share_data"
        /**
         * Upper bound on contacts shown in the recent-users row, shared by every stage of
         * loadRecentUsers.
         */
        const val USER_COUNT = 10
        const val LAST_SHARE_CIPHER = "last_share_cipher"

        /**
         * Returns an empty string when no token has been saved yet.
         */
        fun getLastShareCipher(): String = KVPreferences.get(LAST_SHARE_CIPHER, "")
    }

    /**
     * Placed after all property initializers, because Kotlin runs initializers in order.
     * messageProvider, data and the other fields are therefore ready before initView uses them.
     */
    init {
        initView(context)
    }
}
