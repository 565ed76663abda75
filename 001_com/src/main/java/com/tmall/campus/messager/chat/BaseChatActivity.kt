/*
 * Hosts a one-to-one chat screen that reads a conversation, both users' profiles, a draft, a
 * pending message and an optional post from the launching intent. initView builds the header,
 * list, input panel and ViewModel bindings. startWork binds the session and loads the first page.
 * The hasMore LiveData then drives list anchoring, the leading load-more state and the profile
 * header. Conversation-extension changes and onNewIntent replace the shared conv, sessionId and
 * user fields and refresh the UI from them. The draft is saved through the ViewModel when the
 * screen finishes or switches conversation.
 */
package com.tmall.campus.messager.chat

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.dingpaas.aim.AIMConversation
import com.didi.drouter.api.DRouter
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.MessagerTracker
import com.tmall.campus.messager.R
import com.tmall.campus.messager.chat.bean.ChatMessageInfo
import com.tmall.campus.messager.session.SessionUtils
import com.tmall.campus.messager.session.SimpleConvChangeListener
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.permission.PermissionScene
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.route.bean.ExtUserInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.leading.LeadingLoadStateAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.ViewPositionUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.scrollToBottom
import com.tmall.common.community.MessageEditText
import com.tmall.common.community.setExpressionText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Abstract base that subclasses complete with a title header layout, a page name for tracking, and
 * extra setup in initOther, which runs last in initView.
 */
abstract class BaseChatActivity : BaseActivity(), View.OnClickListener,
    LeadingLoadStateAdapter.OnLeadingListener, ChatAdapter.OnMessageResendListener,
    View.OnLayoutChangeListener, ChatAdapter.OnUserAvatarClickListener,
    ChatAdapter.OnImageClickListener, ChatAdapter.OnVideoClickListener,
    BaseQuickAdapter.OnItemLongClickListener<ChatMessageInfo>,
    BaseQuickAdapter.OnItemChildLongClickListener<ChatMessageInfo>,
    ChatAdapter.OnFlowerThanksListener {

    val backIv: ImageView by lazy { findViewById(R.id.back_iv) }
    val nickNameTv: TextView by lazy { findViewById(R.id.nick_name_tv) }
    val officialAuthIv: ImageView by lazy { findViewById(R.id.iv_official_auth) }
    val campusTv: TextView by lazy { findViewById(R.id.campus_tv) }
    val root: View by lazy { findViewById(R.id.root) }
    val chatRv: RecyclerView by lazy { findViewById(R.id.chat_rv) }
    val content by lazy { findViewById<View>(R.id.content) }
    val messageEditText: MessageEditText by lazy { findViewById(R.id.et_message) }
    val tvNewMessage: TextView by lazy { findViewById(R.id.tv_new_message) }
    val flTitle: FrameLayout by lazy { findViewById(R.id.cl_title) }
    val llPostCard by lazy { findViewById<View>(R.id.ll_root) }
    val ivPostImage: ImageView by lazy { findViewById(R.id.iv_image) }
    val tvPostMessage: TextView by lazy { findViewById(R.id.tv_message) }
    val tvPostSend: TextView by lazy { findViewById(R.id.tv_send) }
    val ivPostClose: ImageView by lazy { findViewById(R.id.iv_post_close) }

    //Route Data
    private var sessionId: String? = null
    /**
     * Current conversation; stays null when the intent lacks one, and is then replaced by
     * SessionChangeListener when the matching conversation's extension changes.
     */
    var conv: AIMConversation? = null
    /**
     * Draft text from the intent, compared against the editor content in updateDraft to decide
     * whether a save is needed.
     */
    private var currentDraft: String? = null
    /**
     * Message text from the intent, sent automatically once the first page has loaded; see
     * processStackFromEnd.
     */
    private var currentMessage: String? = null
    var otherUserInfo: ExtUserInfo? = null
    var selfUserInfo: ExtUserInfo? = null
    var fromPostInfo: PostInfo? = null

    //Data
    private var isLoadFirstPage: Boolean = true

    abstract fun getHeaderId(): Int
    abstract fun initOther()
    abstract override fun getTrackPageName(): String

    lateinit var chatAdapter: ChatAdapter

    private lateinit var linearLayoutManager: LinearLayoutManager

    lateinit var adapterHelper: QuickAdapterHelper

    val chatViewModel by lazy {
        ViewModelProvider(this).get(ChatViewModel::class.java)
    }

    val sessionChangeListener by lazy { SessionChangeListener() }
    /**
     * Profile header shown above the messages; while it is null, addUserInfoHeader,
     * clearUserHeader and updateUserRelatedUI skip the header work.
     */
    var userHeaderAdapter: UserInfoAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_chat

    override fun initData() {
        super.initData()
        // sessionId is derived from conv, so a missing conversation leaves both null and
        // SessionChangeListener can never match a conversation by id.
        conv = intent.getSerializableExtra(KEY_SESSION) as? AIMConversation
        sessionId = conv?.cid
        currentDraft = intent.getStringExtra(KEY_DRAFT)
        currentMessage = intent.getStringExtra(KEY_MESSAGE)
        otherUserInfo = intent.getSerializableExtra(KEY_OTHER_USER) as? ExtUserInfo
        selfUserInfo = intent.getSerializableExtra(KEY_SEL_USER) as? ExtUserInfo
        fromPostInfo = intent.getSerializableExtra("postInfo") as? PostInfo
        // Reset here so that a conversation switch through updateUserRelate repeats the first-page
        // handling.
        isLoadFirstPage = true
        if (null == conv) {
            MessagerTracker.trackMessage(false, "AIMConversation is null")
        }
    }

    override fun initView() {
        super.initView()
        // initHeader inflates the header before backIv is looked up, and initRecyclerView must
        // create chatAdapter before initChatViewModel binds it to the ViewModel.
        initHeader()
        updateUserTitleBar()
        initRecyclerView()
        initSendPanel()
        initChatViewModel()
        initPostMaySend()
        initOther()
    }

    private fun initHeader() {
        layoutInflater.inflate(getHeaderId(), flTitle, true)
        backIv.setOnClickListener(this)
    }

    fun initChatViewModel() {
        chatViewModel.bindAdapter(chatAdapter)
        val hasMoreLiveData = chatViewModel.hasMoreLiveData
        // Each emission reports whether older history remains; the first one also triggers the
        // first-page handling.
        hasMoreLiveData.observe(this) { hasMore ->
            processStackFromEnd(hasMore)
            processLoadMoreHeaderState(hasMore)
        }
        // Listeners are registered here and the session listener is removed in onDestroy.
        chatViewModel.registerMessageListeners()
        registerSessionChangeListener()
    }

    private fun initRecyclerView() {
        chatAdapter = ChatAdapter()
        linearLayoutManager = LinearLayoutManager(this)
        chatRv.layoutManager = linearLayoutManager
        // Registering this activity as the leading load-state listener makes onLoad fire when the
        // leading state allows loading at the top of the list.
        adapterHelper = QuickAdapterHelper.Builder(chatAdapter)
            .setLeadingLoadStateAdapter(this)
            .build()
        chatRv.adapter = adapterHelper.adapter
        // Layout changes of the list drive the scroll-to-bottom behavior in onLayoutChange.
        chatRv.addOnLayoutChangeListener(this)
        chatAdapter.resendListener = this
        chatAdapter.userAvatarClickListener = this
        chatAdapter.imageClickListener = this
        chatAdapter.videoClickListener = this
        chatAdapter.flowerThanksListener = this
        chatAdapter.setOnItemLongClickListener(this)
        chatAdapter.addOnItemChildLongClickListener(R.id.content_iv, this)
        // Reads conv at this point, so conv must already be set by initData.
        chatAdapter.conv = conv
    }

    fun initSendPanel() {
        messageEditText.onSendClick = { text ->
            chatViewModel.sendTextMessage(text, supportFragmentManager)
            Logger.viewClick(getTrackPageName(), BlockEnum.MESSAGE_SEND_TEXT.block)
        }
        messageEditText.onImageClick = {
            onImageSelect()
        }

        // Receives the recorded file path and its duration in milliseconds from the input widget
        // and forwards both to the ViewModel.
        messageEditText.onAudioSend = { path, durationMs ->
            chatViewModel.sendAudioMessage(path, durationMs, supportFragmentManager)
            Logger.viewClick(getTrackPageName(), BlockEnum.MESSAGE_SEND_AUDIO.block)
        }

        messageEditText.outContentView = content
        initConvDraft()
    }

    fun initConvDraft() {
        // An empty draft is treated like a missing one, so the editor is left untouched.
        currentDraft?.let {
            if (it.length > 0) it else null
        }?.let {
            messageEditText.setExpressionText(it)
        }
    }


    fun initPostMaySend() {
        fromPostInfo?.let { postInfo ->
            llPostCard.visible()
            // Image source priority is the first media item's URL, then the first resized image;
            // if both are missing, no image is loaded.
            var image = postInfo.mediaList?.firstOrNull()?.imgUrl
            if (null == image) {
                image = postInfo.resizeImages?.firstOrNull()
            }
            image?.let { loadUrl ->
                ivPostImage.load(loadUrl)
            }
            // Voice posts get a voice label appended to their text, so a voice post with null
            // content shows only the label.
            tvPostMessage.setExpressionText(
                if (postInfo.isVoicePost == true || postInfo.audioMediaInfo != null) {
                    "${postInfo.content.orEmpty()}${getString(R.string.session_voice_text)}"
                } else {
                    postInfo.content
                }
            )
            // Sending the post also hides the card, so it can be sent at most once per screen
            // instance.
            tvPostSend.setOnThrottleClickListener {
                chatViewModel.sendPostToChat(postInfo, supportFragmentManager)
                llPostCard.gone()
                Logger.viewClick("Page_chat", BlockEnum.MESSAGE_SEND_POST.block)
            }

            ivPostClose.setOnClickListener {
                llPostCard.gone()
            }
        } ?: llPostCard.gone()
    }

    override fun startWork() {
        super.startWork()
        // The session and user info are bound before the first page loads.
        updateViewModel()
        loadFirstPage()
        updateUserSession()
    }

    fun updateUserSession() {
        chatViewModel.updateUserSession(sessionId)
    }

    fun updateViewModel() {
        chatViewModel.bindSession(conv)
        chatViewModel.updateUserExt(selfUserInfo, otherUserInfo)

        // With the config flag on, the current user's live profile drives the avatars of messages
        // sent by this user; it defaults to off.
        val readBoolConfig = ConfigUtils.readBoolConfig(CONFIG_USE_LOCAL_USER, false)
        chatViewModel.useLocalUserAvatar = readBoolConfig
        if (readBoolConfig) {
            val userLiveData = UserCenter.getUserLiveData()
            userLiveData.observe(this) { info ->
                updateChatListAvatar(info?.avatarUrl)
            }
        }
    }

    fun loadFirstPage() {
        chatViewModel.loadFirstPage()
    }

    /**
     * Only the first emission counts. stackFromEnd is set to hasMore, so the list is anchored at
     * the bottom only when older history exists. Any pending intent message is then sent once.
     */
    fun processStackFromEnd(hasMore: Boolean) {
        if (isLoadFirstPage) {
            isLoadFirstPage = false
            linearLayoutManager.stackFromEnd = hasMore
            currentMessage?.let {
                // An empty pending message is skipped like a null one.
                if (it.length > 0) it else null
            }?.let { message ->
                launch {
                    chatViewModel.sendTextMessage(message, supportFragmentManager)
                }
            }
        }
    }

    private fun processLoadMoreHeaderState(hasMore: Boolean) {
        // With no more history, the profile header is added and the leading state is set to None,
        // which stops further load-more calls. Otherwise NotLoading(false) leaves loading enabled.
        if (!hasMore) {
            addUserInfoHeader()
            adapterHelper.leadingLoadState = LoadState.None

        } else {
            adapterHelper.leadingLoadState = LoadState.NotLoading(false)
        }
    }

    open fun updateUserTitleBar() {
        // Without the other user's info, the title bar keeps whatever it showed before.
        val userInfo = otherUserInfo ?: return
        userInfo.nickname?.takeIf { it.isNotEmpty() }?.let {
            nickNameTv.text = it
            nickNameTv.visible()
        } ?: nickNameTv.gone()
        userInfo.campus?.takeIf { it.isNotEmpty() }?.let {
            campusTv.text = it
            campusTv.visible()
        } ?: campusTv.gone()
        val vipType = getActiveVipType(userInfo)

        //   处理鉴权和vip图标展示
        if (userInfo.isSocial()) {
            //社交鉴权，不需要Vip昵称
            nickNameTv.paint.shader = null
            nickNameTv.setTextColor(0xFF191919.toInt())
            officialAuthIv.visible()
            SocialAuthMarkUtil.setImageConfig(officialAuthIv, userInfo.socialAuthType)
        } else if (vipType == "PREMIUM") {
            nickNameTv.applyVipNicknameStyle(vipType)
            officialAuthIv.visible()
            SocialAuthMarkUtil.setImageConfig(officialAuthIv, "PAID_SVIP")
        } else if (vipType == "BASIC") {
            nickNameTv.applyVipNicknameStyle(vipType)
            officialAuthIv.visible()
            SocialAuthMarkUtil.setImageConfig(officialAuthIv, "PAID_VIP")
        } else {
            nickNameTv.applyVipNicknameStyle(null)
            officialAuthIv.gone()
        }
    }

    /**
     * Returns the VIP type only while expireAt, read as epoch milliseconds, is not in the past.
     * For example, expireAt equal to the current time still counts as active, and a null vipInfo
     * or expireAt yields null.
     */
    fun getActiveVipType(userInfo: ExtUserInfo): String? {
        val vipInfo = userInfo.vipInfo ?: return null
        val expire = vipInfo.expireAt?.toLong() ?: return null
        if (expire >= System.currentTimeMillis()) return vipInfo.vipType
        return null
    }

    override fun onClick(v: View?) {
        if (v == backIv) {
            finish()
        }
    }

    open fun onImageSelect() {
        // 弹出图片选择
        PhotoSelector.openCameraAndGallery(this,
            9,
            false,
            reason = getString(R.string.chat_camera_storage_permission_content),
            scene = PermissionScene.CHAT_SEND_IMAGE,
            listener = object : PhotoSelector.OnSelectResultListener {
                override fun onResult(medias: List<LocalMedia>) {
                    chatViewModel.sendImageMessage(medias, supportFragmentManager)
                }

                override fun onCancel() {
                }

            })

        Logger.viewClick(
            pageName = getTrackPageName(),
            viewName = BlockEnum.MESSAGE_SEND_PIC.block
        )
    }


    fun addUserInfoHeader() {
        val userInfo = otherUserInfo ?: return
        // Common labels are the self user's labels that the other user also has, in the self
        // user's order. For example, self [a, b, c] and other [b, c, d] give [b, c]. The result is
        // null if either list is missing or the self list is empty, and null entries become empty
        // strings.
        val commonLabelList = userInfo.labels?.let { labels ->
            selfUserInfo?.labels?.takeIf { it.isNotEmpty() }?.intersect(labels.toSet())?.toList()
        }?.map { it ?: "" }
        userHeaderAdapter?.commonLabelList = commonLabelList
        userHeaderAdapter?.setItem(userInfo, null)
        adapterHelper.addBeforeAdapter(userHeaderAdapter ?: return)
    }

    /**
     * Triggered by the leading load state when the user reaches the top, and asks the ViewModel
     * for older messages.
     */
    override fun onLoad() {
        chatViewModel.loadMore()
    }


    /**
     * Saves only real changes. New non-empty text that differs from the draft is written. Emptied
     * text is written only when a draft existed, so draft "hi" and empty text writes "", while no
     * draft and empty text writes nothing.
     */
    fun updateDraft() {
        val content = messageEditText.editText.text.toString()

        if (content.isNotEmpty() && content != currentDraft) {
            chatViewModel.updateDraft(content)
        } else if (content.isEmpty() && !currentDraft.isNullOrEmpty()) {
            chatViewModel.updateDraft(content)
        }
    }

    override fun onResend(message: ChatMessageInfo, position: Int) {
        // The resend happens only when the dialog is dismissed with a true result, meaning the
        // confirm button.
        ConfirmDialog.create(
            getString(R.string.message_resend_title),
            getString(R.string.message_resend_content),
            getString(com.tmall.campus.ui.R.string.confirm),
            getString(R.string.cancel)
        ).setOnDismissListener {
            if (it) {
                chatViewModel.resendMessage(message, supportFragmentManager)
                Logger.viewClick(
                    pageName = getTrackPageName(),
                    viewName = BlockEnum.CHAT_PAGE_RESEND.block
                )
            }
        }.show(supportFragmentManager, CONFIRM)
    }

    /**
     * Audio stops on every pause, but the draft is saved only when the activity is actually
     * finishing.
     */
    override fun onPause() {
        super.onPause()
        chatAdapter.stopAudioPlayback()
        if (isFinishing) {
            updateDraft()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the same lazily created listener instance that was added in
        // registerSessionChangeListener.
        unregisterSessionChangeListener()
        chatAdapter.releaseAudioPlayer()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, and the event is always passed on, so hiding the keyboard
        // never consumes a touch.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isShouldHideInput(view, ev)) {
                val imm: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
                messageEditText.clearFocus()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The base version ignores the focused view and hides input for any press outside
     * messageEditText; subclasses may widen the area.
     */
    open fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        return !ViewPositionUtils.isClickInView(messageEditText, event)
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // A shrinking bottom edge, as when the keyboard opens, keeps the latest message visible.
        // The 50 ms delay lets the new layout settle before scrolling.
        if (bottom < oldBottom) {
            chatRv.postDelayed({
                chatRv.scrollToBottom()
            }, 50)
        }
    }

    //消息item点击事件
    override fun onAvatarClick(message: ChatMessageInfo, position: Int) {
        // AI thinking and reply messages have no profile to open.
        if (message.isAIThinkingMessage || message.isAIReplyMessage) return
        // The encrypted id is what the profile route receives; if encryption throws, a generic
        // error toast is shown and no navigation happens.
        val uId = try {
            DecryptUtil.encryptUserId(message.origin.sender.uid)
        } catch (e: Exception) {
            val error = getString(com.tmall.campus.ui.R.string.common_server_error_toast)
            ToastUtils.showToast(error)
            return
        }
        DRouter.build("/user/profile")
            .putExtra("uid", uId)
            .putExtra("postScene", "CHAT")
            .start(this)
    }

    //图片点击
    override fun onImageClick(path: String) {
        // Builds the gallery from every image message in list order. Each entry prefers a
        // non-empty local path, then the thumbnail URL, then an empty string.
        val pictureList = chatAdapter.items.filter { it.isImageMessage }.map {
            it.imageLocal?.takeIf { local -> local.isNotEmpty() }
                ?: it.imageThumb?.toStringUrl()
                ?: ""
        }
        if (pictureList.isEmpty()) {
            return
        }
        // An unknown path gives index -1, which is clamped to 0. For example, for [a, b, c],
        // clicking b opens at 1 and clicking x opens at 0.
        val position = pictureList.indexOf(path).coerceAtLeast(0)
        PhotoPreviewUtil.previewPicture(
            this, position, pictureList, false
        )
    }

    //视频点击
    override fun onVideoClick(path: String) {
        PhotoPreviewUtil.previewVideo(this, path, false)
    }

    fun registerSessionChangeListener() {
        // If the service is unavailable, no listener is added, and unregistering also does
        // nothing.
        val sessionConvService = DingPaaS.getSessionConvService() ?: return
        sessionConvService.addConvChangeListener(sessionChangeListener)
    }

    fun unregisterSessionChangeListener() {
        val sessionConvService = DingPaaS.getSessionConvService() ?: return
        sessionConvService.removeConvChangeListener(sessionChangeListener)
    }

    inner class SessionChangeListener : SimpleConvChangeListener() {
        override fun onConvExtensionChanged(convs: ArrayList<AIMConversation>?) {
            // Only the conversation with this screen's sessionId is handled; changes to other
            // conversations are ignored.
            convs?.firstOrNull { it.cid == sessionId }?.let { conv ->
                val otherUserInfo = SessionUtils.getOtherInfo(conv)
                val selfUserInfo = SessionUtils.getSelfInfo(conv)

                this@BaseChatActivity.selfUserInfo = selfUserInfo
                this@BaseChatActivity.otherUserInfo = otherUserInfo

                // The refreshed users are stored before the UI update is launched so the coroutine
                // reads the new values. The conversation is then rebound to the ViewModel.
                updateUserRelatedUI()
                this@BaseChatActivity.conv = conv
                chatViewModel.bindSession(conv)
            }
        }
    }

    fun updateUserRelatedUI(): Job {
        // Runs on the main dispatcher, so callers from listener callbacks can trigger view
        // updates; the Job is returned for callers that need to wait or cancel.
        return launch(Dispatchers.Main) {
            updateUserTitleBar()
            chatViewModel.updateUserExt(selfUserInfo, otherUserInfo)
            otherUserInfo?.let { userHeaderAdapter?.setItem(it, null) }
            updateChatListAvatar()
        }
    }

    fun updateChatListAvatar(selfAvatar: String? = null) {
        // With an empty list there is nothing to update, so no list is submitted.
        val messageList = chatAdapter.items.takeIf { it.isNotEmpty() } ?: return
        val mapNotNull = messageList.map { message ->
            message.apply {
                // Messages are changed in place. Self messages use the passed avatar if it is
                // non-empty, otherwise the self user's avatar. Other messages use the other user's
                // avatar, falling back to the default avatar.
                avatar = if (isSelf) {
                    if (selfAvatar.isNullOrEmpty().not()) selfAvatar else selfUserInfo?.avatar
                } else otherUserInfo?.avatar ?: UserCenter.defaultAvatar
            }
        }

        chatAdapter.submitList(mapNotNull)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come before updateUserRelate, because initData reads the new extras from
        // intent.
        setIntent(intent)
        val newConv = intent?.getSerializableExtra(KEY_SESSION) as? AIMConversation ?: return
        // Reopening the same conversation keeps the current state; a new intent without a
        // conversation is also ignored.
        if (newConv.cid == sessionId) {
            return
        }
        updateUserRelate()
    }

    /**
     * The order matters. The old draft is saved before initData replaces the conversation, and the
     * header and editor are cleared before the new draft is shown. The ViewModel is rebound before
     * the first page loads; isLoadFirstPage, reset by initData, makes the new page repeat the
     * first-page handling.
     */
    fun updateUserRelate() {
        updateDraft()
        initData()
        updateUserTitleBar()
        clearUserHeader()
        messageEditText.editText.setText("")
        initConvDraft()
        updateViewModel()
        loadFirstPage()
    }

    fun clearUserHeader() {
        userHeaderAdapter?.commonLabelList = null
        userHeaderAdapter?.setItem(null, null)
    }

    override fun onLongClick(
        adapter: BaseQuickAdapter<ChatMessageInfo, *>,
        view: View,
        position: Int
    ): Boolean {
        // The dialog is offered only with a bound conversation, a message with text, and at least
        // one available operation; returning false otherwise lets the long click pass through.
        val ac = conv ?: return false
        val message = adapter.getItem(position) ?: return false
        if (message.text == null) return false
        if (message.getMessageOp(ac.isService).isEmpty()) return false
        MessageLongClickDialog.newInstance(message, ac.cid, ac.isService)
            .show(supportFragmentManager, "ActionDialog")
        return true
    }

    override fun onItemLongClick(
        adapter: BaseQuickAdapter<ChatMessageInfo, *>,
        view: View,
        position: Int
    ): Boolean = onLongClick(adapter, view, position)

    /**
     * 花环回复点击回调
     */
    override fun onFlowerThanksClick(message: String) {
        messageEditText.requestFocus()
        // The suggested reply fills the editor only when it is empty or blank, so typed text is
        // kept. In either case the cursor moves to the end and the keyboard is requested.
        if (messageEditText.editText.text?.isBlank() != false)
            messageEditText.setExpressionText(message)
        messageEditText.editText.setSelection(messageEditText.editText.text?.length ?: 0)
        // show keyboard
        (getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onBackPressed() {
        // The first back press closes an open expression board instead of leaving the screen.
        if (messageEditText.isShowingBoard()) {
            messageEditText.hideExpressionBoard(true)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Intent extra keys read in initData; callers starting this screen must use the same keys.
         */
        const val KEY_SESSION = "session"
        const val KEY_DRAFT = "draft"
        const val KEY_MESSAGE = "message"
        const val KEY_OTHER_USER = "other"
        const val KEY_SEL_USER = "self"
        const val KEY_POST_SCENE = "postScene"
        const val CONFIRM = "confirm"
        const val TIPS_NUM_THRESHOLD = 990
        /**
         * Config key for the local-avatar switch read in updateViewModel.
         */
        const val CONFIG_USE_LOCAL_USER = "im_use_local_user_info"
    }

}
