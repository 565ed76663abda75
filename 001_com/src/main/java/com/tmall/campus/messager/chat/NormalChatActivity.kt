/*
 * Implements the one-to-one chat screen for the "/chat/details" route on top of BaseChatActivity.
 * It adds a follow button, a quick-reaction strip, flower sending and a received-flower animation.
 * initOther drives setup: it observes incoming message batches to append them and sometimes
 * scroll, observes the flower signal to play the PAG animation, and then calls initFollow and
 * initBoard. Follow state lives in selfUserInfo.followedStatus, and refreshFollow redraws tvFollow
 * from it. The quick strip is hidden or shown by the keyboard callbacks, the voice-recording hooks
 * and showSvIfNecessary.
 */
package com.tmall.campus.messager.chat

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.dingpaas.aim.AIMConversation
import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.ChatDetailsInterceptor
import com.tmall.campus.messager.R
import com.tmall.campus.route.bean.ExtUserInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.ViewPositionUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import org.libpag.PAGView

/**
 * Navigation to this path is routed through ChatDetailsInterceptor; the companion's start() builds
 * the same path with the extras this screen uses.
 */
@Router(
    path = "/chat/details",
    interceptor = [ChatDetailsInterceptor::class]
)
/**
 * keyBoardShow and keyBoardHide below implement the soft-keyboard listener and only toggle the
 * quick strip.
 */
class NormalChatActivity : BaseChatActivity(), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    override fun getHeaderId(): Int {
        return R.layout.activity_chat_title_bar
    }

    override fun initOther() {
        // 设置聊天背景
        content.setBackgroundColor(getColor(R.color.color_f4))

        messageEditText.editText.hint = getString(com.tmall.campus.ui.R.string.message_input_hint)

        // title
        userHeaderAdapter = UserInfoAdapter()

        // 监听新消息列表变化
        chatViewModel.newData.observe(this) {
            // 判断是否接近底部，是的话，插入消息时滚动至最后一条
            val originCount = chatAdapter.itemCount
            // originCount is read before addAll, so originCount - 1 is the index of the last
            // message that existed before this batch.
            chatAdapter.addAll(it)
            // 如果有自己在本地发送的消息，直接滚动至最新
            val selfSend = it.firstOrNull {
                // One message in the batch that is both the user's own and locally created is
                // enough to force a scroll, whatever the current position.
                it.isSelf && it.origin.isLocal
            } != null
            if (selfSend) {
                chatViewModel.scrollToNewestMessage()
            } else {
                val lastVisible =
                    chatAdapter.recyclerView.layoutManager as LinearLayoutManager
                // The list scrolls only when the user was already viewing the former last item.
                // With 10 old items, a last visible position of 9 or more scrolls. With an empty
                // list, originCount - 1 is -1, so a NO_POSITION result of -1 still passes.
                if (lastVisible.findLastVisibleItemPosition() >= originCount - 1) {
                    chatViewModel.scrollToNewestMessage()
                }
            }
        }

        // 监听对方发来的接花信号
        chatViewModel.showFlowerAnim.observe(this) {
            // Only a true value plays the animation; false emissions are ignored.
            if (it) {
                showReceiveFlowerAnim()
            }
        }

        initFollow()
        initBoard()
    }

    fun initBoard() {
        svQuick.visible()
        // The helper is stored so showSvIfNecessary can read isKeyBoardShow; while it is null,
        // that check never shows the strip.
        softKeyBoardHelper = SoftKeyBoardHelper(this)
        // 语音录制时隐藏快捷小键盘
        messageEditText.onIMRecordingStart = {
            svQuick.gone()
        }
        // When recording stops, the strip comes back only if no keyboard or input board is open.
        messageEditText.onIMRecordingStop = {
            showSvIfNecessary()
        }

        // 小键盘
        clSendFlower.setOnThrottleClickListener {
            sendFlower()
        }
        // 呼呼
        clHuhu.setOnThrottleClickListener {
            // Each quick button sends a fixed bracketed token as an ordinary text message through
            // the view model.
            chatViewModel.sendTextMessage("[呼呼]", supportFragmentManager)
        }
        // 贴贴
        clStickYou.setOnThrottleClickListener {
            chatViewModel.sendTextMessage("[贴贴]", supportFragmentManager)
        }
        // 戳一戳
        clPokeFace.setOnThrottleClickListener {
            chatViewModel.sendTextMessage("[戳一戳]", supportFragmentManager)
        }
        // 功德+1
        clMuyu.setOnThrottleClickListener {
            chatViewModel.sendTextMessage("[功德+1]", supportFragmentManager)
        }
    }

    /**
     * 发送接花
     */
    fun sendFlower() {
        // The click is logged first, then checkSendFlower decides whether the lambda runs. If
        // postProvider is null, nothing happens after the log.
        this@NormalChatActivity.launch(Dispatchers.Main) {
            Logger.viewClick(
                "Page_chat", BlockEnum.ZDZ_CHAT_SEND_FLOWER_BUTTON.block
            )
            postProvider?.checkSendFlower(
                this@NormalChatActivity,
                FlowerBizType.DZ_CHAT.type,
                {
                    // Without the other user's uid, or if encryption returns null, the lambda
                    // returns and no dialog is shown; the same encrypted id is passed for both id
                    // arguments.
                    val userId = otherUserInfo?.uid ?: return@checkSendFlower
                    val encryptedId = DecryptUtil.encryptUserId(userId) ?: return@checkSendFlower
                    SendFlowerDialog.newInstance(
                        FlowerBizType.DZ_CHAT.type, encryptedId,
                        encryptedId
                    ).show(supportFragmentManager, null)
                }
            )
        }
    }

    /**
     * 收到接花动画
     */
    fun showReceiveFlowerAnim() {
        // A signal that arrives while the animation is playing is dropped, so the animation is
        // never restarted mid-play.
        if (!pagReceive.isPlaying) {
            pagReceive.visible()
            pagReceive.path = RECEIVE_FLOWER_PAG
            // Plays the file once per signal.
            pagReceive.repeatCount = 1
            pagReceive.safePlay()
            // A listener is added on every play that starts and removes itself when the
            // animation ends or is cancelled; it hides the view when the animation ends.
            pagReceive.addListener(object : PAGView.PAGViewListener {
                override fun onAnimationStart(pagView: PAGView?) {

                }

                override fun onAnimationEnd(pagView: PAGView?) {
                    pagReceive.gone()
                    pagReceive.removeListener(this)
                }

                override fun onAnimationCancel(pagView: PAGView?) {
                    pagReceive.removeListener(this)
                }

                override fun onAnimationRepeat(pagView: PAGView?) {

                }

                override fun onAnimationUpdate(pagView: PAGView?) {

                }
            })
        }
    }

    fun initFollow() {
        // Renders the current status before the click handler is attached, so the button is
        // correct on first display.
        refreshFollow()
        tvFollow.setOnThrottleClickListener {
            val userId = otherUserInfo?.uid ?: return@setOnThrottleClickListener
            // The current status is sent, defaulting to UNFOLLOW when unknown. The callback writes
            // back the status it receives and redraws. If encryptUserId returns null, the click
            // ends before the service is called.
            service?.postAttentionManager(
                this@NormalChatActivity,
                callback = object : AttentionCallback {
                    override fun updateFollowView(havanaId: String, followStatus: String) {
                        selfUserInfo?.followedStatus = followStatus
                        refreshFollow()
                    }
                },
                DecryptUtil.encryptUserId(userId) ?: return@setOnThrottleClickListener,
                selfUserInfo?.followedStatus ?: FollowStatus.UNFOLLOW.status,
                FollowChannal.POST_CHAT_DETAIL
            )
        }
    }

    fun refreshFollow() {
        // FOLLOWED and ALL_FOLLOWED share the grey "attentioned" style and differ only in text.
        // FANS_FOLLOWED shows the follow-back text in the highlighted style. UNFOLLOW and any
        // other value, including a null user or status, show the plain follow text.
        when (selfUserInfo?.followedStatus) {
            FollowStatus.FOLLOWED.status -> {
                // 关注
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attentioned)
                tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_post_attentioned)
                tvFollow.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_BFBFBF))
            }

            FollowStatus.FANS_FOLLOWED.status -> {
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_back)
                tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_post_attention)
                tvFollow.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_official_tag))

            }

            FollowStatus.ALL_FOLLOWED.status -> {
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_each_other)
                tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_post_attentioned)
                tvFollow.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_BFBFBF))

            }

            FollowStatus.UNFOLLOW.status -> {
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention)
                tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_post_attention)
                tvFollow.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_official_tag))
            }

            else -> {
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention)
                tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_post_attention)
                tvFollow.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_official_tag))

            }
        }
    }

    override fun updateUserTitleBar() {
        super.updateUserTitleBar()
        // Redraws the follow button after the base class has finished its title bar update.
        refreshFollow()
    }

    /**
     * These views are resolved on first access, so they must not be read before the layout is
     * inflated.
     */
    val tvFollow: TextView by lazy { findViewById(R.id.tv_follow) }

    private var softKeyBoardHelper: SoftKeyBoardHelper? = null

    val pagReceive: PAGView by lazy { findViewById(R.id.pag_receive) }
    val svQuick by lazy { findViewById<View>(R.id.sv_quick) }
    val clSendFlower by lazy { findViewById<View>(R.id.cl_send_flower) }
    val clHuhu by lazy { findViewById<View>(R.id.cl_huhu) }
    val clStickYou by lazy { findViewById<View>(R.id.cl_stick_you) }
    val clPokeFace by lazy { findViewById<View>(R.id.cl_poke_face) }
    val clMuyu by lazy { findViewById<View>(R.id.cl_muyu) }

    override fun getTrackPageName() = "Page_chat"

    override fun keyBoardShow(height: Int) {
        svQuick.gone()
    }

    override fun keyBoardHide(height: Int) {
        showSvIfNecessary()
    }

    fun showSvIfNecessary() {
        // Both conditions must hold: the system keyboard is known to be hidden, and the input's
        // own board is closed. A null helper makes the comparison false.
        if (softKeyBoardHelper?.isKeyBoardShow == false && !messageEditText.isShowingBoard()) {
            svQuick.visible()
        }
    }

    override fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Returns true only when the touch lands outside both the input and the quick strip, so
        // tapping a quick button is not treated as an outside touch.
        return !ViewPositionUtils.isClickInView(
            messageEditText,
            event
        ) && !ViewPositionUtils.isClickInView(svQuick, event)
    }

    companion object {
        fun start(
            context: Context, conv: AIMConversation, otherExtUserInfo: ExtUserInfo?,
            selfUserInfo: ExtUserInfo?, draft: String? = null
        ) {
            // The extra keys "session", "other", "self" and "draft" are the ones this screen is
            // started with; draft is null unless a draft is passed.
            DRouter.build("/chat/details")
                .putExtra("session", conv)
                .putExtra("other", otherExtUserInfo)
                .putExtra("self", selfUserInfo)
                .putExtra("draft", draft)
                .start(context)
        }

        const val RECEIVE_FLOWER_PAG = "assets://pag/receive_flower.pag"
    }

    private val service: ICommunityProvider? by lazy {
        // The same service interface is looked up here and in postProvider, each through its own
        // lazy lookup. This one serves the follow button; postProvider serves flower sending.
        DRouter.build(ICommunityProvider::class.java).getService() as ICommunityProvider?
    }

    val postProvider: ICommunityProvider? by lazy {
        DRouter.build(ICommunityProvider::class.java).getService() as ICommunityProvider?
    }

}
