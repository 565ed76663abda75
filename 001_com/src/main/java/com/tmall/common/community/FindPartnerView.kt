/*
 * Renders one community post as a card: author header, content, media grid, vote, audio, coupon
 * and paid-material blocks, a like/comment/chat bar and a flower leaderboard, and routes taps to
 * the owner's callbacks. Construction inflates the layout, binds every child view, sets up the
 * photo grid and registers a user-info event observer and a lifecycle observer on the context,
 * which therefore must be a LifecycleOwner. setPostInfo is the per-post entry point: it stores the
 * post and its source, drives every update method through updateViewData, wires click listeners,
 * binds exposure logging and registers post-scoped event observers. Click handlers call back into
 * the same update methods, so likes, downloads and flowers change the card in place. Dialogs need
 * setFragmentManager, click logs need setAppPage, and the companion's ivMoreData and isDisplay are
 * shared by every instance.
 */
package com.tmall.common.community

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.CircleProgressView
import com.tmall.campus.ui.widget.FlowerCountView
import com.tmall.campus.ui.widget.PostVoteView
import com.tmall.campus.ui.widget.TripleAvatarView
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.ui.widget.community.PostPhotoAdapter
import org.libpag.PAGView
import android.view.LayoutInflater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.didi.drouter.api.DRouter
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.ui.getHostActivity
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.community.PostDetailRefreshEvent
import com.tmall.campus.ui.widget.dialog.AiPostBottomDialog
import com.tmall.campus.utils.extensions.launch
import androidx.lifecycle.DefaultLifecycleObserver
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.bean.FlowerRankInfoEvent
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.community.PostShareHelper
import com.tmall.campus.ui.widget.dialog.PublicAndDeletePostBottomDialog
import com.tmall.campus.ui.widget.dialog.ShareAndReportBottomDialog
import com.tmall.campus.utils.DecryptUtil
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.taobao.orange.util.MD5Util
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.widget.community.CommunityResManager
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.ui.widget.community.setPostContent
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle
import com.alibaba.fastjson.JSON
import com.tmall.campus.ui.R
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.manager.DownloadManager
import kotlin.math.roundToInt
import com.tmall.campus.utils.FileSizeUtils
import android.view.MotionEvent
import com.tmall.campus.ui.bean.FlowerRankInfo
import com.tmall.campus.ui.bean.FollowStatus
import kotlin.math.min
import android.graphics.Rect
import androidx.recyclerview.widget.GridLayoutManager
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.util.PostImageUrlUtils
import android.graphics.LinearGradient
import android.graphics.Shader
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.util.CommunityFirstLikeUtil
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.dialog.PAGAnimationDialog
import com.tmall.campus.utils.NetworkUtils

class FindPartnerView : LinearLayout {

    // 帖子
    lateinit var clPost: ConstraintLayout

    lateinit var flContent: FrameLayout

    lateinit var tvPostContent: TextView

    lateinit var rvPhoto: RecyclerView

    lateinit var audioPlayView: PostAudioView

    lateinit var postVote: PostVoteView

    lateinit var tvSchool: TextView

    lateinit var clComment: ConstraintLayout

    lateinit var clPhoto: ConstraintLayout

    lateinit var clTopping: ConstraintLayout

    lateinit var tvComment: TextView

    lateinit var clLike: ConstraintLayout

    lateinit var pagLike: PAGView

    lateinit var ivLike: ImageView

    lateinit var tvLike: TextView

    lateinit var groupChat: Group

    lateinit var progressView: CircleProgressView

    lateinit var tvPurchased: TextView

    lateinit var flLinkTag: FrameLayout

    lateinit var flowerCountView: FlowerCountView

    lateinit var llFlowerList: View

    lateinit var llFlowerGuide: View

    lateinit var tvFlowerSend: TextView

    lateinit var tvFlowerNickname: TextView

    lateinit var clChat: ConstraintLayout

    lateinit var clMore: ConstraintLayout

    lateinit var flRightContent: FrameLayout

    lateinit var ivPostStatus: ImageView

    lateinit var clRetract: ConstraintLayout

    lateinit var llTail: LinearLayout

    lateinit var ivAvatar: ImageView

    lateinit var tvNickName: TextView

    lateinit var ivGender: ImageView

    lateinit var clAttention: ConstraintLayout

    lateinit var tvAttention: TextView

    lateinit var ivMore: ImageView

    lateinit var clVerCompatibility: ConstraintLayout

    lateinit var ivOfficialAuth: ImageView

    lateinit var clSameSchoolTag: ConstraintLayout

    lateinit var tripleAvatarView: TripleAvatarView

    lateinit var tvTitle: TextView

    lateinit var tvDownload: TextView

    lateinit var clDownloadMaterial: ConstraintLayout

    lateinit var llDownload: LinearLayout

    lateinit var ivDownload: ImageView

    lateinit var flAiTag: FrameLayout

    lateinit var tvAiContent: TextView

    lateinit var flAiRealTag: FrameLayout

    lateinit var tvAiRealContent: TextView

    lateinit var tvFileSize: TextView

    lateinit var llPrice: LinearLayout

    lateinit var tvPrice: TextView

    lateinit var flBenefitLink: FrameLayout

    lateinit var tvBenefitTitle: TextView

    lateinit var llUnlockNow: LinearLayout

    lateinit var tvUnlockNow: TextView

    lateinit var ivUnlockArrow: ImageView

    lateinit var llCommonLink: LinearLayout

    lateinit var ivSpecialLink: ImageView

    lateinit var tvCommonTitle: TextView

    lateinit var groupCouponCardView: GroupCouponCardView

    var onAvatarClickListener: ((Boolean, String) -> Unit)? = null

    var onMoreLoginVerifyListener: (() -> Unit)? = null

    var onAttentionListener: ((String, String) -> Unit)? = null

    var onTopRetractListener: ((String) -> Unit)? = null

    var onChatListener: ((PostInfo) -> Unit)? = null

    var onCommentOnListener: ((PostInfo) -> Unit)? = null

    var onLinkTagClickListener: ((String) -> Unit)? = null

    var onSpecialLinkClickListener: ((String) -> Unit)? = null

    var onGuideUpgradeListener: (() -> Unit)? = null

    /**
     * Called with the post id and a liked state: true once a like is shown (at once for a cached
     * themed icon, or when the small PAG animation ends), false right after an unlike, and also
     * true from updateLikeStatus when an already liked post has a cached themed icon.
     */
    var onLikePostListener: ((String, Boolean) -> Unit)? = null

    /**
     * Called from the share/report dialog's flower item with the post id and the author's user id;
     * it is skipped if either is null.
     */
    var onSendFlowerListener: ((String, String) -> Unit)? = null

    /**
     * Receives the option id, vote id and post id from postVote; null vote and post ids arrive as
     * empty strings.
     */
    var onVoteOptionClickListener: ((String, String, String) -> Unit)? = null

    /**
     * Post bound by the last setPostInfo call, including null; event observers,
     * processFlowerGuide, isSingleVideo and download callbacks read this field rather than a
     * parameter.
     */
    var data: PostInfo? = null

    /**
     * Screen the card is shown in; detail sources block navigation to the detail page and change
     * margins, tail, topping and media visibility.
     */
    var source: FindPartnerSource? = null

    var adapter: PostPhotoAdapter? = null

    /**
     * True whenever the bound post has any paidContent object; it is passed negated to the
     * share/report dialog and stops processFlowerGuide from running.
     */
    var isPaidGoodsPost: Boolean = false

    /**
     * Strict parse of the post's isSystemPost string: "true" gives true, "false" gives false,
     * anything else ("True", "1", null) gives null; handed to the photo adapter together with the
     * source.
     */
    private var isSystemPost: Boolean? = null

    var pageName: String? = null

    var thisViewSendFlower = false

    /**
     * When false, updateFlowerList hides the leaderboard whatever the data holds.
     */
    var showFlowerList = true

    /**
     * Last column count chosen by updateRecyclerView from the media count.
     */
    var spanCount = 3

    /**
     * Resolved through DRouter's service lookup on first access, then kept by lazy.
     */
    val userCenter: IUserCenter by lazy {
        DRouter.build(IUserCenter::class.java).getService()
    }

    val provider: ICommunityProvider by lazy { DRouter.build(ICommunityProvider::class.java).getService() }

    /**
     * Needed to show any bottom dialog or the full-screen like animation; while it is null those
     * are skipped.
     */
    var supportFragmentManager: FragmentManager? = null

    /**
     * Receives the author's user id and the post id, each taken from ivMoreData when it is set,
     * else from this post.
     */
    var onReportListener: ((String?, String?) -> Unit)? = null

    var onDeletePostListener: ((String?) -> Unit)? = null

    var onPublicPostListener: ((String?) -> Unit)? = null

    /**
     * Dimension resources are read once per instance and truncated to whole pixels by toInt().
     */
    private val margin2 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_2).toInt()

    private val margin4 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_4).toInt()

    private val margin6 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_6).toInt()

    val margin58 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_58).toInt()

    val margin12 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()

    val margin28 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_28).toInt()

    val margin84 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_84).toInt()

    companion object {
        // Post last targeted by the more menu, shared by every instance; dialog actions prefer it
        // over their own post, and observeLifecycle clears it when any host lifecycle is
        // destroyed.
        var ivMoreData: PostInfo? = null
        // Set to true by loginVerify when it has to start login first.
        var loginVerify = false
        const val TAB_FIND_SENSE = "FIND_SENSE"
        const val USERINFO_UPDATE_EVENT = "userInfoUpdateEvent"
        // When false, handleListener ignores calls that carry a user id.
        var isDisplay: Boolean = true
        const val AI_POST_TYPE = "AI"
        // Same asset path that playLikePag sets as a literal.
        const val SMALL_POST_LIKE_PAG = "assets://pag/small_post_like.pag"
        const val TAG = "FindPartnerView"
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors delegate here, so initView runs once per instance, after the
     * LinearLayout itself is set up.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    fun initView(context: Context) {
        // Inflating with attachToRoot true adds the layout's views under this LinearLayout; every
        // lateinit view is then looked up in it, so none may be used before this method has run.
        val view = LayoutInflater.from(context).inflate(R.layout.view_find_partner, this, true)
        ivAvatar = view.findViewById(R.id.iv_avatar)
        ivGender = view.findViewById(R.id.iv_gender)
        tvNickName = view.findViewById(R.id.tv_nick_name)
        ivOfficialAuth = view.findViewById(R.id.iv_official_auth)
        tvSchool = view.findViewById(R.id.tv_school)
        ivMore = view.findViewById(R.id.iv_more)
        clMore = view.findViewById(R.id.cl_more)
        tvPostContent = view.findViewById(R.id.tv_post_content)
        clPhoto = view.findViewById(R.id.cl_photo)
        rvPhoto = view.findViewById(R.id.rv_photo)
        clChat = view.findViewById(R.id.cl_chat)
        clLike = view.findViewById(R.id.cl_like)
        llTail = view.findViewById(R.id.ll_tail)
        tvComment = view.findViewById(R.id.tv_comment)
        ivPostStatus = view.findViewById(R.id.iv_post_status)
        clPost = view.findViewById(R.id.cl_post)
        pagLike = view.findViewById(R.id.pag_like)
        clTopping = view.findViewById(R.id.cl_topping)
        ivLike = view.findViewById(R.id.iv_like)
        tvLike = view.findViewById(R.id.tv_like)
        flAiTag = view.findViewById(R.id.fl_ai_tag)
        flAiRealTag = view.findViewById(R.id.fl_ai_real_tag)
        clComment = view.findViewById(R.id.cl_comment)
        tvAiContent = view.findViewById(R.id.tv_ai_content)
        tvAiRealContent = view.findViewById(R.id.tv_ai_real_content)
        groupChat = view.findViewById(R.id.group_chat)
        clRetract = view.findViewById(R.id.cl_retract)
        clAttention = view.findViewById(R.id.cl_attention)
        tvAttention = view.findViewById(R.id.tv_attention)
        clVerCompatibility = view.findViewById(R.id.cl_ver_compatibility)
        clSameSchoolTag = view.findViewById(R.id.cl_same_school_tag)
        postVote = view.findViewById(R.id.post_vote)
        llFlowerGuide = view.findViewById(R.id.ll_flower_guide)
        llFlowerList = view.findViewById(R.id.ll_flower_list)
        tripleAvatarView = view.findViewById(R.id.triple_avatar_view)
        tvFlowerNickname = view.findViewById(R.id.tv_flower_nickname)
        tvFlowerSend = view.findViewById(R.id.tv_flower_send)
        flowerCountView = view.findViewById(R.id.flower_count_view)

        flLinkTag = view.findViewById(R.id.fl_link_tag)
        flBenefitLink = view.findViewById(R.id.fl_benefit_link)
        llCommonLink = view.findViewById(R.id.ll_common_link)
        tvBenefitTitle = view.findViewById(R.id.tv_benefit_title)
        tvCommonTitle = view.findViewById(R.id.tv_common_title)

        clDownloadMaterial = view.findViewById(R.id.cl_download_material)
        llPrice = view.findViewById(R.id.ll_price)
        tvFileSize = view.findViewById(R.id.tv_file_size)
        tvTitle = view.findViewById(R.id.tv_goods_title)
        tvPrice = view.findViewById(R.id.tv_goods_price)
        tvPurchased = view.findViewById(R.id.tv_purchased)
        flRightContent = view.findViewById(R.id.fl_right_content)
        llUnlockNow = view.findViewById(R.id.ll_unlock_now)
        tvUnlockNow = view.findViewById(R.id.tv_unlock_now)
        ivUnlockArrow = view.findViewById(R.id.iv_unlock_arrow)
        llDownload = view.findViewById(R.id.ll_download)
        tvDownload = view.findViewById(R.id.tv_download)
        ivDownload = view.findViewById(R.id.iv_download)
        progressView = view.findViewById(R.id.progressView)
        flContent = view.findViewById(R.id.fl_content)
        ivSpecialLink = view.findViewById(R.id.iv_special_link)
        audioPlayView = view.findViewById(R.id.audio_play_view)
        groupCouponCardView = view.findViewById(R.id.group_coupon_card)

        // These run after all views are bound because they touch rvPhoto and cast context to
        // LifecycleOwner; a context that is not a LifecycleOwner fails here with
        // ClassCastException.
        initRecyclerView()
        registerUserInfoUpdateEvent()
        observeLifecycle()

        // 挂载后再更新，此时View已经完成测量（尺寸非0）
        tvAiContent.post {
            // Both posted runnables call the same method, which recomputes both gradients each
            // time.
            updateTextViewGradient()
        }
        tvAiRealContent.post {
            updateTextViewGradient()
        }
    }

    fun preloadImageResource(data: PostInfo) {
        // Runs in a standalone Main-dispatcher scope rather than one owned by the view or its
        // host.
        CoroutineScope(Dispatchers.Main).launch {
            preloadImages(data)
        }
    }

    /**
     * Called from setPostInfo on each bind; every setter replaces the previous listener, so
     * handlers capture the latest post.
     */
    fun initListener(
        data: PostInfo,
    ) {

        // The listener classes receive this view so they can call back into its dialog, login and
        // flower methods.
        clMore.setOnThrottleClickListener(FindPartnerViewMoreClickListener(data,this))
        clRetract.setOnThrottleClickListener(FindPartnerViewRetractClickListener(data,this))
        // Each tap launches likeOrLogin on the main dispatcher.
        clLike.setOnThrottleClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                likeOrLogin(data)
            }
        }
        clComment.setOnThrottleClickListener { onCommentOnListener?.invoke(data) }
        clChat.setOnThrottleClickListener { doChat(data) }
        ivAvatar.setOnThrottleClickListener(FindPartnerViewAvatarClickListener(data,this))
        rootView.setOnThrottleClickListener {
            goPostDetail(data)
        }
        flAiTag.setOnThrottleClickListener {
            // Nothing happens when the host is not a FragmentActivity.
            val activity = getHostActivity() as? FragmentActivity
            activity?.let {  act ->
                provider?.checkAuthentication(act,null ,FindPartnerViewAiPostAction(data,this))
            }
        }
        flAiRealTag.setOnThrottleClickListener {
            val activity = getHostActivity()
            if (activity is FragmentActivity){
                data.aiPhotoStyle?.let {
                    // Prefer the animated background when one is set
                    val url = if (it.backgroundGif.isNullOrBlank()) it.backgroundImage else it.backgroundGif
                    val dialog = AiPostBottomDialog.newInstance(url,
                        it.title,it.subTitle,"AI_REAL")
                    dialog.setOnTryAiClickListener(
                        FindPartnerViewPublishPost(this)
                    )
                    // The dialog is built either way but shown only when a fragment manager has
                    // been supplied.
                    supportFragmentManager?.let { fm -> dialog.show(fm, "AiRealBottomDialog") }
                }
            }
        }
        tvPostContent.setOnThrottleClickListener {
            goPostDetail(data)
        }
        clAttention.setOnThrottleClickListener(FindPartnerViewAttentionClickListener(data,this))
        clVerCompatibility.setOnThrottleClickListener {
            onGuideUpgradeListener?.invoke()
        }
        llFlowerGuide.setOnThrottleClickListener(FindPartnerViewFlowerGuideClickListener(data,this))
        flLinkTag.setOnThrottleClickListener(FindPartnerViewLinkTagClickListener(data,this))
        ivSpecialLink.setOnThrottleClickListener(FindPartnerViewSpecialLinkClickListener(data,this))
    }

    /**
     * Runs on the main dispatcher through the context's launch extension; it stops silently if the
     * host is not a FragmentActivity or id is null, otherwise checkSendFlower receives an action
     * object carrying bizId, id, the activity and this view.
     */
    fun sendFlower(bizId: String, id: String?) {
        context.launch(Dispatchers.Main) {
            val activity = this@FindPartnerView.getHostActivity() as? FragmentActivity ?: return@launch
            provider?.checkSendFlower(activity, FlowerBizType.DZ_POST.type,FindPartnerViewSendFlowerAction(bizId,id ?: return@launch,activity,this@FindPartnerView))
        }
    }

    fun goPostDetail(postInfo: PostInfo) {
        // Already on a detail or media preview screen, so a tap must not open the detail page
        // again.
        if (source == FindPartnerSource.POST_DETAIL || source == FindPartnerSource.MEDIA_PREVIEW_DETAIL) {
            return
        }
        // Passes the id, the preload value and the whole PostInfo as extras to the /post/detail
        // route.
        val router = DRouter.build("/post/detail").apply {
            putExtra("postId", postInfo.id)
            putExtra("preload", postInfo.preload)
            putExtra("postInfo", postInfo)
        }
        router.start(context)
    }

    /**
     * A logged-in user gets the menu at once through handleListener with no user id; otherwise
     * login starts and the shared loginVerify flag is set, leaving the follow-up to whatever reads
     * that flag.
     */
    fun loginVerify(data: PostInfo) {
        CoroutineScope(Dispatchers.Main).launch {
            val isLogin = userCenter?.isLogin() ?: false
            if (isLogin) {
                handleListener(data)
            } else {
                userCenter?.startLogin()
                loginVerify = true
            }
        }
    }

    fun registerUserInfoUpdateEvent() {
        // Observes String events on the bus, non-sticky, scoped to the host lifecycle; the
        // observer object is given this view to act on.
        LiveEventBus
            .on(String::class.java)
            .observe(context as LifecycleOwner, null, sticky = false,
                FindPartnerViewUserInfoUpdateObserver(this)
            )
    }

    /**
     * Registered on every setPostInfo; only events whose post id equals the currently bound id are
     * handled, and handling is relaunched on the main dispatcher.
     */
    fun registerPostDetailRefreshEvent() {
        LiveEventBus
            .on(PostDetailRefreshEvent::class.java)
            .observe(context as LifecycleOwner, getOwnerKey()) {
                if (it.postInfo.id == data?.id) {
                    context.launch(Dispatchers.Main) {
                        handlePostDetailRefreshEvent(it)
                    }
                }
            }
    }

    fun registerFlowerUpdateEvent() {
        LiveEventBus.on(FlowerRankInfoEvent::class.java)
            .observe(context as LifecycleOwner, getOwnerKey()) { event ->
                if (event.postId != data?.id) return@observe
                context.launch(Dispatchers.Main) {
                    handleFlowerUpdateEvent(event)
                }
            }
    }

    /**
     * Key passed with the lifecycle owner when observing; it is this view's toString().
     */
    private fun getOwnerKey(): String = toString()

    fun observeLifecycle() {
        (context as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                ivMoreData = null
            }
        })
    }

    /**
     * Without userId the dialog depends on the post's own isOneself string: only a strict "true"
     * opens the public/delete dialog, any other value opens share/report. With userId the choice
     * compares ivMoreData's author id with DecryptUtil.encryptUserId(userId), and
     * onMoreLoginVerifyListener fires after the dialog is requested.
     */
    fun handleListener(data: PostInfo, userId: String? = null) {
        if (userId.isNullOrBlank()) {
            if (data.isOneself.isNullOrBlank() || data.isOneself?.toBooleanStrictOrNull() != true) {
                showShareAndReportDialog(data)
            } else {
                showPublicAndDeleteDialog(data)
            }
        } else {
            // isDisplay false blocks only the userId path.
            if (!isDisplay) {
                return
            }
            if (ivMoreData?.user?.id != DecryptUtil.encryptUserId(userId)) {
                showShareAndReportDialog(data)
            } else {
                showPublicAndDeleteDialog(data)
            }

            onMoreLoginVerifyListener?.invoke()
        }
    }

    /**
     * If supportFragmentManager is null the function returns before show, so the dialog is created
     * but never displayed.
     */
    fun showPublicAndDeleteDialog(data: PostInfo) {
        PublicAndDeletePostBottomDialog.newInstance(data.isPublic()).apply {
            setOnPublicListener {
                pageName?.let {
                    Logger.viewClick(
                        it,
                        BlockEnum.PERSON_HOMEPAGE_TEAMUP.block,
                        UTDataUtil.getArgsData(null, data)
                    )
                }
                // Public, delete and share all prefer the shared ivMoreData's post over this
                // card's post.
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
            onSharePostListener = { onShare(ivMoreData ?: data) }

            // The first item is hidden when ivMoreData's status parses to 0 or 1, or its
            // teamStatus is "1"; status "2" with teamStatus "0" keeps it, and with ivMoreData null
            // neither test passes.
            val status = ivMoreData?.status?.toIntOrNull()
            if (status == 0 || status == 1) {
                setFirstItemVisibility(View.GONE)
            } else if (ivMoreData?.teamStatus == "1") {
                setFirstItemVisibility(View.GONE)
            }
        }.show(this.supportFragmentManager ?: return, "PublicAndDeletePostBottomDialog")
    }

    /**
     * Returns without sharing when the host is not a FragmentActivity; otherwise hands the post to
     * PostShareHelper.
     */
    fun onShare(postInfo: PostInfo) {
        val hostFragmentActivity = getHostActivity().let {
            it as? FragmentActivity
        } ?: return
        PostShareHelper(hostFragmentActivity, postInfo).onSharePost()
    }

    /**
     * Report and share use ivMoreData when set, but the flower item always uses this card's post;
     * like the public/delete dialog, it is not shown without a fragment manager.
     */
    fun showShareAndReportDialog(data: PostInfo) {
        // The second flag is the negation of isPaidGoodsPost.
        ShareAndReportBottomDialog.newInstance(data.isPublic(), !isPaidGoodsPost).apply {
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
                val id = data.id ?: return@setOnSendFlowerListener
                val receiver = data.user?.id ?: return@setOnSendFlowerListener
                this@FindPartnerView.onSendFlowerListener?.invoke(id, receiver)
            }
        }.show(this.supportFragmentManager ?: return, "ShareAndReportBottomDialog")
    }

    /**
     * Must run before setPostInfo for the exposure map and the click logs to carry the page name.
     */
    fun setAppPage(pageName: String) {
        this.pageName = pageName
    }

    /**
     * Stores data and source even when data is null, but then nothing is re-rendered, no listeners
     * change and no observers are added, so the views keep the previous post's content.
     */
    fun setPostInfo(data: PostInfo?, source: FindPartnerSource) {
        this.data = data
        this.source = source

        val isSysPost: Boolean? = data?.isSystemPost.let { it?.toBooleanStrictOrNull() }
        this.isSystemPost = isSysPost
        // Any non-null paidContent counts, whatever its fields hold.
        isPaidGoodsPost = data?.paidContent != null

        data?.let { post ->
            updateViewData(post)

            initListener(post)

            // Exposure parameters are the post's fields as a map plus pageName; an unset pageName
            // is stored as the string "null" because of toString().
            val exposureParams: MutableMap<String, String>? =
                BeanUtils.beanListToMap(post)?.toMutableMap()?.apply {
                    put("pageName", pageName.toString())
                }
            Logger.bindExposureTag(this, BlockEnum.COMMUNITY_POST_EXPOSURE.block, "0", exposureParams)

            registerFlowerUpdateEvent()
            registerPostDetailRefreshEvent()
            // Touch handling for the empty grid area and image preloading come last, after the
            // views show the new post.
            handleRvBlankEvent(post)
            preloadImageResource(post)
        }
    }

    fun setFragmentManager(supportFragmentManager: FragmentManager) {
        this.supportFragmentManager = supportFragmentManager
    }

    /**
     * 刷新数据
     * */
    fun updateViewData(data: PostInfo) {
        // 根据来源调整边距
        clPost.apply {
            // Detail screens get dp_12 margins on both sides; other sources get dp_58 at the start
            // and 2 × dp_12 at the end.
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            if (source == FindPartnerSource.POST_DETAIL || source == FindPartnerSource.MEDIA_PREVIEW_DETAIL) {
                layoutParams.marginStart = margin12
                layoutParams.marginEnd = margin12
            } else {
                layoutParams.marginStart = margin58
                layoutParams.marginEnd = margin12 * 2
            }
            this.layoutParams = layoutParams
        }
        data.user?.let { user ->
            // 头像
            val avatar = when {
                !user.avatarUrl.isNullOrBlank() -> user.avatarUrl
                else -> userCenter?.getDefaultAvatar().orEmpty()
            }

            ivAvatar.load(
                avatar.orEmpty(),
                com.tmall.campus.ui.R.drawable.avatar_placeholder,
                0,
                0,
                true,
                0,
                CenterCrop()
            )
            // 设置昵称并加载VIP样式
            user.campusNickName?.let { tvNickName.text = it }
            // The VIP style is applied even when campusNickName is null, in which case the earlier
            // text remains.
            tvNickName.applyVipNicknameStyle(user.vipType)

            val type = user.socialAuthType
            // The auth mark needs both an AUTHENTICATED status and a non-blank type.
            if (user.socialAuthStatus == AuthStatus.AUTHENTICATED.value &&
                !type.isNullOrBlank()
            ) {
                ivOfficialAuth.visible()
                SocialAuthMarkUtil.setImageConfig(ivOfficialAuth, user.socialAuthType)
            } else {
                ivOfficialAuth.gone()
            }

            if (!user.campusName.isNullOrBlank()) {
                tvSchool.visible()
                tvSchool.text = user.campusName
            } else {
                tvSchool.gone()
            }

            // Sex "0" shows the woman icon, "1" the man icon, and any other value hides the gender
            // icon.
            when (user.sex) {
                "0" -> {
                    ivGender.visible()
                    ivGender.setImageResource(com.tmall.campus.ui.R.drawable.ic_gender_woman)
                }
                "1" -> {
                    ivGender.visible()
                    ivGender.setImageResource(com.tmall.campus.ui.R.drawable.ic_gender_man)
                }
                else -> ivGender.gone()
            }
            // 非本人帖子才展示关注状态
            if (data.isOneself?.toBooleanStrictOrNull() == false) {
                // 展示关注状态
                clAttention.visible()
                // Shown only when isOneself is strictly "false"; a null followedStatus then hides
                // the button, and for UNKNOWN updateAttentionView may hide it later after its
                // async login check.
                user.followedStatus?.let { updateAttentionView(it) } ?: run {
                    clAttention.gone()
                }
            } else {
                // 本人帖子则隐藏关注状态
                clAttention.gone()
            }
        }
        // 更新帖子内容及标签
        tvPostContent.setPostContent(context, data, source, pageName)
        // 添加图片/视频
        val imageList = data.mediaList?.filter { listOf("IMG", "VID").contains(it?.type) }
        // Only IMG and VID entries reach the grid; a null mediaList gives null and hides clPhoto.
        addPostPhotoView(imageList)
        // 组局中状态
        (ivPostStatus.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Own posts hide the chat button (invisible, so it keeps its space) and put the status
            // badge dp_28 from the end; other posts show chat and use dp_84.
            if (data.isOneself?.toBooleanStrictOrNull() == true) {
                clChat.invisible()
                marginEnd = margin28
            } else {
                clChat.visible()
                marginEnd = margin84
            }
            ivPostStatus.layoutParams = this
        }
        // Only teamStatus "1" shows the teamed badge.
        if (data.teamStatus == "1") {
            ivPostStatus.setImageResource(com.tmall.campus.ui.R.drawable.ic_teamed)
            ivPostStatus.visible()
        } else {
            ivPostStatus.gone()
        }

        // 设置【三个点、回复按钮、置顶标签】 是否展示/隐藏
        when {
            // In the feed branch a post that is really topped swaps the more button for the
            // topping and retract views; MEDIA_PREVIEW_DETAIL also hides the photo block here.
            source == FindPartnerSource.POST_DETAIL -> {
                ivMore.gone()
                clRetract.gone()
                llTail.gone()
                if (data.isRealTop?.toBooleanStrictOrNull() == true) clTopping.visible() else clTopping.gone()
            }
            source == FindPartnerSource.TOPIC_DETAIL -> {
                // 话题详情显示位置区别
                llTail.visible()
                ivMore.visible()
                if (data.isRealTop?.toBooleanStrictOrNull() == true) {
                    clTopping.visible()
                    clRetract.visible()
                } else {
                    clTopping.gone()
                    clRetract.gone()
                }
            }
            source == FindPartnerSource.MEDIA_PREVIEW_DETAIL -> {
                clPhoto.gone()
                llTail.gone()
                clTopping.gone()
                clRetract.gone()
                ivMore.gone()
            }
            else -> {
                llTail.visible()
                if (data.isRealTop?.toBooleanStrictOrNull() == true) {
                    ivMore.gone()
                    clTopping.visible()
                    clRetract.visible()
                } else {
                    ivMore.visible()
                    clTopping.gone()
                    clRetract.gone()
                }
            }
        }

        // With the AI switch off the tag stays hidden, but its text is still set.
        if (data.isAI?.toBooleanStrictOrNull() == true) {
            if (CommunityUIUtils.enableAISwitchOpen()) {
                flAiTag.visible()
            } else {
                flAiTag.gone()
            }
            data.aiCategoryName?.let { tvAiContent.text = it }
        } else {
            flAiTag.gone()
        }

        // The AI real tag wins: when it shows, the plain AI tag is hidden even if the post is also
        // marked AI.
        if (data.aiPhotoStyle != null) {
            if (CommunityUIUtils.enableAISwitchOpen()) {
                flAiRealTag.visible()
                flAiTag.gone()  // 隐藏AI标签
            } else {
                flAiRealTag.gone()
            }
            data.aiPhotoStyle?.title?.let { tvAiRealContent.text = it }
        } else {
            flAiRealTag.gone()
        }

        if (data.sameCampusVisible?.toBooleanStrictOrNull() == true) {
            clSameSchoolTag.visible()
        } else {
            clSameSchoolTag.gone()
        }

        if (data.isCompatible?.toBooleanStrictOrNull() == true) {
            clVerCompatibility.visible()
        } else {
            clVerCompatibility.gone()
        }

        // 拼团帖不展示图片和链接标签
        if (data.isGroupBuyPost) {
            // Group-buy posts drop the photo grid here even though addPostPhotoView above may have
            // shown it.
            clPhoto.gone()
            flLinkTag.gone()
        } else {
            // 捆绑链接
            data.linkTags?.firstOrNull()?.let { link ->
                flLinkTag.visible()
                // Only the first link tag is used; WELFARE_ACTIVITY gets the benefit style, every
                // other type the common style, and a blank title shows as empty text.
                if (link.linkType == "WELFARE_ACTIVITY") {
                    // 福利跳转
                    flBenefitLink.visible()
                    llCommonLink.gone()
                    tvBenefitTitle.text = link.linkTitle?.ifBlank { null } ?: ""
                } else {
                    // 普通跳转
                    flBenefitLink.gone()
                    llCommonLink.visible()
                    tvCommonTitle.text = link.linkTitle?.ifBlank { null } ?: ""
                }
            } ?: flLinkTag.gone()
        }

        // 特色链接
        // 1. 帖子详情页面、图片预览页：帖子详情大图
        // 2. 其他页面：帖子缩略图
        val url = when {
            // Detail and preview screens use the detail image; all other sources use the feed
            // thumbnail.
            source == FindPartnerSource.POST_DETAIL ||
                    source == FindPartnerSource.MEDIA_PREVIEW_DETAIL -> {
                data.themeInfo?.detailLinkImg?.url
            }
            else -> data.themeInfo?.feedLinkImg?.url
        }
        url?.let {
            ivSpecialLink.visible()
            // Images are looked up in the community resource cache by the MD5 of their URL; if the
            // file is not cached the view still becomes visible but nothing new is loaded into it.
            val file = FileUtils.findFile(
                CommunityResManager.COMMUNITY_RESOURCE_PATH,
                MD5Util.md5(it)
            )
            file?.let { ivSpecialLink.load(file) }
        } ?: run {
            ivSpecialLink.gone()
        }

        // processFlowerGuide reads this.data rather than the parameter, which is why setPostInfo
        // assigns data before calling this method.
        updateLikeStatus(data)
        updateCommentStatus(data)
        updateVoteView(data)
        // anim false shows the bound totals without animation.
        updateFlowerList(data.pointLeaderboard, false)
        processFlowerGuide()
        updatePaidGoods(data)
        updateAudioPlayView(data)
        updateCouponCardView(data)
    }

    fun updateCouponCardView(data: PostInfo) {
        val groupBuyInfo = data.groupBuyInfo
        // The card shows only for group-buy posts that also carry groupBuyInfo.
        if (data.isGroupBuyPost == true && groupBuyInfo != null) {
            visible(groupCouponCardView)
            groupCouponCardView.bindData(data)
        } else {
            gone(groupCouponCardView)
        }
    }

    fun updateAudioPlayView(data: PostInfo) {
        val audioMediaInfo = data.audioMediaInfo
        // Hidden when there is no audio info or its URL is blank.
        if (audioMediaInfo == null || audioMediaInfo.audioUrl.isNullOrBlank()) {
            gone(audioPlayView)
            return
        }
        visible(audioPlayView)
        // Duration text is parsed as a double and rounded: "12.6" gives 13, "12.4" gives 12,
        // missing or non-numeric gives 0.
        val duration =
            audioMediaInfo.audioInfo?.duration?.toDoubleOrNull()?.let { it.roundToInt() } ?: 0
        audioPlayView.setTimeText(duration)
        audioPlayView.audioMediaInfo = audioMediaInfo
        // The play listener only logs the click, with the whole post serialized as JSON; it is
        // replaced on each bind.
        audioPlayView.setOnPlayClickListener {
            pageName?.let { pn ->
                Logger.viewClick(
                    pn,
                    BlockEnum.POST_VOICE_PLAY.block,
                    "postModel" to JSON.toJSONString(data)
                )
            }
        }
    }

    // region 下载功能
    fun updateDownloadStatus(data: PostInfo, downloadInfo: DownloadInfo) {
        // PROGRESS swaps the download icon for the progress ring and sets its value, SUCCESS and
        // ERROR switch to the downloaded and retry layouts, and any other status changes nothing.
        when (downloadInfo.status) {
            "PROGRESS" -> {
                gone(ivDownload)
                visible(progressView)
                downloadInfo.progress?.let {
                    progressView.setProgress(it.toFloat())
                }
            }

            "SUCCESS" -> {
                purchasedDownload(data)
            }

            "ERROR" -> {
                purchasedNotDownload(data)
            }
        }
    }

    fun updatePaidGoods(data: PostInfo) {
        data.paidContent?.let {
            visible(clDownloadMaterial)
            val isPaid = data.paidContent?.isPaid?.toBooleanStrictOrNull()
            val isOneself = data.isOneself?.toBooleanStrictOrNull() == true
            val isFileDownloaded = DownloadManager.isFileDownloaded(data.id ?: "")
            // Checked in order: not own, isPaid strictly false and not downloaded shows the locked
            // card; not own, paid and not downloaded shows downloading only if DownloadManager is
            // busy with this very post id, else the download button; not own, paid and downloaded
            // shows view-now; own posts show their sales. Anything else, such as isPaid "false"
            // with a downloaded file or an unparseable isPaid, hides the block.
            if (!isOneself && isPaid == false && !isFileDownloaded) {
                unpurchased(data)
            } else if (!isOneself && isPaid == true && !isFileDownloaded) {
                // 未下载
                if (DownloadManager.isDownloading && data.id != null && data.id == DownloadManager.postId) {
                    // 下载中状态
                    purchasedDownloading(data)
                } else {
                    // 未下载
                    purchasedNotDownload(data)
                }
            } else if (!isOneself && isPaid == true && isFileDownloaded) {
                // 下载成功
                purchasedDownload(data)
            } else if (isOneself) {
                // 显示自己的素材
                ownMaterial(data)
            } else {
                gone(clDownloadMaterial)
            }
        } ?: kotlin.run {
            gone(clDownloadMaterial)
        }
    }

    fun unpurchased(data: PostInfo) {
        // Locked state: red unlock-now action, price, unlocked count and content area, with no
        // download controls.
        clDownloadMaterial.setBackground(Resource.getDrawable(R.drawable.bg_download_material))
        tvTitle.setExpressionText(data.paidContent?.itemName?.takeIf { it.isNotBlank() }.orEmpty())
        tvPrice.text = data.paidContent?.pointAmount?.takeIf { it.isNotBlank() }.orEmpty()
        // The people_unlocked format receives paidCount, or an empty string when it is blank.
        tvPurchased.text = String.format(
            Resource.getString(R.string.people_unlocked),
            data.paidContent?.paidCount?.takeIf { it.isNotBlank() }.orEmpty()
        )
        visible(flRightContent)
        visible(llUnlockNow)
        gone(llDownload)
        visible(llPrice)
        gone(tvFileSize)
        visible(flContent)
        tvUnlockNow.text = Resource.getString(R.string.unlock_now)
        tvUnlockNow.setTextColor(Resource.getColor(R.color.color_FF2842))
        ivUnlockArrow.load(R.drawable.ic_arrow_red)
        clDownloadMaterial.setOnThrottleClickListener {
            CoroutineScope(Dispatchers.Main).launch {
            }
        }
    }

    // endregion

    // 素材包功能：end

    /** 适用：已购且已下载 */
    fun purchasedDownload(data: PostInfo) {
        // Shows only the title and a black view-now action; price, size and content area are
        // hidden.
        var title = data.paidContent?.itemName?.takeIf { !it.isBlank() } ?: ""
        clDownloadMaterial.background = Resource.getDrawable(R.drawable.bg_download_material_gray)

        tvTitle.setExpressionText(title)
        flRightContent.visible()
        llUnlockNow.visible()
        llDownload.gone()
        llPrice.gone()
        tvFileSize.gone()
        flContent.gone()
        tvUnlockNow.text = Resource.getString(R.string.view_now)
        tvUnlockNow.setTextColor(Resource.getColor(R.color.color_191919))
        ivUnlockArrow.load(R.drawable.ic_arrow_black)

        // The listener object gets the resolved title as well as the post.
        clDownloadMaterial.setOnThrottleClickListener(FindPartnerViewPurchasedDownloadAction(data, title,this))
    }

    /** 适用：已购未下载 */
    fun purchasedNotDownload(data: PostInfo) {
        clDownloadMaterial.background = Resource.getDrawable(R.drawable.bg_download_material_gray)

        tvTitle.setExpressionText(data.paidContent?.itemName?.takeIf { !it.isBlank() } ?: "")
        // The size comes from the first content entry only; with no entry the formatted size of 0
        // is shown.
        val raw = data.paidContent?.content?.firstOrNull()?.size
        val size = raw?.toLong() ?: 0L
        tvFileSize.text = FileSizeUtils.formatFileSize(size)
        flRightContent.visible()
        llUnlockNow.gone()
        llDownload.visible()
        llPrice.gone()
        tvFileSize.visible()
        progressView.gone()
        ivDownload.visible()
        flContent.visible()
        tvDownload.text = Resource.getString(R.string.file_download)

        // The download row has its own listener, while a tap elsewhere on the block opens the post
        // detail.
        llDownload.setOnThrottleClickListener(FindPartnerViewPurchasedNotDownloadAction(data, this))
        clDownloadMaterial.setOnThrottleClickListener {
            goPostDetail(data)
        }
    }

    /** 适用：已购下载中 */
    fun purchasedDownloading(data: PostInfo) {
        // Same layout as purchasedNotDownload except that the ring replaces the icon; no new
        // listener is set on llDownload here.
        clDownloadMaterial.background = Resource.getDrawable(R.drawable.bg_download_material_gray)

        tvTitle.setExpressionText(data.paidContent?.itemName?.takeIf { !it.isBlank() } ?: "")
        val raw = data.paidContent?.content?.firstOrNull()?.size
        val size = raw?.toLong() ?: 0L
        tvFileSize.text = FileSizeUtils.formatFileSize(size)
        flRightContent.visible()
        llUnlockNow.gone()
        llDownload.visible()
        llPrice.gone()
        tvFileSize.visible()
        flContent.visible()
        ivDownload.gone()
        progressView.visible()
        tvDownload.text = Resource.getString(R.string.file_downloading)

        clDownloadMaterial.setOnThrottleClickListener {
            goPostDetail(data)
        }
    }

    /** 适用：自己的资料，显示价格和已售数量 */
    fun ownMaterial(data: PostInfo) {
        // Own material: price and sold count are shown, and the right-side action area is hidden.
        clDownloadMaterial.background = Resource.getDrawable(R.drawable.bg_download_material_gray)

        tvTitle.setExpressionText(data.paidContent?.itemName?.takeIf { !it.isBlank() } ?: "")
        tvPrice.text = data.paidContent?.pointAmount?.takeIf { !it.isBlank() } ?: ""
        tvPurchased.text = String.format(
            Resource.getString(R.string.already_sold),
            data.paidContent?.paidCount?.takeIf { !it.isBlank() } ?: ""
        )
        flRightContent.gone()
        llPrice.visible()
        tvFileSize.gone()
        flContent.visible()

        clDownloadMaterial.setOnThrottleClickListener {
            goPostDetail(data)
        }
    }

    /** Shows the outcome of a finished download on the card: the downloaded or the retry state. */
    private fun downloadResult(isSuccess: Boolean) {
        // Uses the post bound when the callback arrives; with no post bound nothing changes.
        val post = data ?: return
        if (isSuccess) purchasedDownload(post) else purchasedNotDownload(post)
    }

    /**
     * Returns at once for a null url; the completion result is relaunched on the main dispatcher
     * before any view is touched.
     */
    suspend fun startDownloadFile(url: String?, postId: String) {
        DownloadManager.startDownload(url ?: return, postId) { isSuccess ->
            val ctx = context
            ctx.launch(Dispatchers.Main) {
                downloadResult(isSuccess)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleRvBlankEvent(data: PostInfo) {
        // ACTION_UP returns false so the release still reaches the RecyclerView's own touch
        // handling; every other action returns true, which reports it as consumed by this
        // listener.
        rvPhoto.setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_UP -> {
                    // A release over empty grid space, not over a photo cell, opens the post
                    // detail.
                    if (rvPhoto.findChildViewUnder(event.x, event.y) == null) {
                        goPostDetail(data)
                    }
                    false
                }

                else -> true
            }
        }
    }

    /**
     * 更新鲜花列表
     */
    fun updateFlowerList(flowerRankInfo: FlowerRankInfo?, anim: Boolean) {
        // Hidden when the rank list is null or empty or showFlowerList is false; the AI real tag
        // then gets the smaller dp_6 top margin.
        if (flowerRankInfo?.virtualRank.isNullOrEmpty() || !showFlowerList) {
            llFlowerList.gone()
            updateFlAiRealTag(false)
            return
        }

        llFlowerList.visible()
        // Nulls are dropped and at most three entries remain: five entries give the first three,
        // which are passed in reverse order.
        val topList = flowerRankInfo?.virtualRank?.filterNotNull()?.let { it.subList(0, min(it.size, 3)) } ?: emptyList()
        tripleAvatarView.setAvatar(topList.reversed())
        // The nickname comes from the unfiltered list's first element, so it is null when that
        // element is null.
        tvFlowerNickname.text = flowerRankInfo?.virtualRank?.get(0)?.campusNickName
        // totalGiverCount "3" gives people_gave with "3"; "1", "0" or an unparseable value gives
        // the plain gave text.
        tvFlowerSend.text = if ((flowerRankInfo?.totalGiverCount?.toIntOrNull() ?: 0) > 1) {
            context.getString(R.string.people_gave, flowerRankInfo?.totalGiverCount)
        }else context.getString(R.string.gave)

        flowerCountView.updateText(flowerRankInfo?.totalGivePoint, anim)
        updateFlAiRealTag(true)
    }

    /**
     * 更新ai真实标签的布局
     */
    private fun updateFlAiRealTag(isFlowerListVisible: Boolean) {
        // The cast requires flAiRealTag's layout params to be this LinearLayout LayoutParams type;
        // dp_12 top margin while the list shows, dp_6 otherwise.
        val layoutParams = flAiRealTag.layoutParams as LayoutParams
        layoutParams.topMargin = if (isFlowerListVisible) margin12 else margin6
        flAiRealTag.layoutParams = layoutParams
    }

    /**
     * 更新投票view
     */
    fun updateVoteView(data: PostInfo, voteOptionId: String? = null) {
        // A post without a vote hides the view and returns.
        data.vote ?: kotlin.run { postVote.gone(); return }
        postVote.visible()
        // A null voteOptionId means a full bind, which sets data (only with a non-null post id)
        // and the click listener; any non-null id only refreshes the options from data, and its
        // value is not otherwise used.
        if (voteOptionId == null) {
            data.id?.let { id ->
                data.vote?.let { postVote.setData(it, id, pageName) }
            }
            postVote.onOptionClickListener = { optId, voteId, postId -> onVoteOptionClickListener?.invoke(optId, voteId ?: "", postId ?: "") }
        } else {
            postVote.updateVoteOption(data)
        }
    }

    /**
     * 更新关注view
     */
    fun updateAttentionView(status: String) {
        // UNKNOWN hides the button for logged-in users and shows the follow style to logged-out
        // ones, but the login check is launched, so the result lands after this method returns.
        // FOLLOWED and ALL_FOLLOWED use the grey followed style, UNFOLLOW and FANS_FOLLOWED the
        // follow style with their own texts; any other value leaves the view as it was.
        if (status == FollowStatus.UNKNOWN.status) {
            CoroutineScope(Dispatchers.Main).launch {
                if (userCenter?.isLogin() == true) {
                    clAttention.gone()
                } else {
                    clAttention.visible()
                    clAttention.background =
                        Resource.getDrawable(R.drawable.bg_post_attention)
                    tvAttention.text = Resource.getString(R.string.post_attention)
                    tvAttention.setTextColor(
                        Resource.getColor(R.color.ct_official_tag)
                    )
                }
            }
        } else if (status == FollowStatus.FOLLOWED.status) {
            clAttention.visible()
            clAttention.background =
                Resource.getDrawable(R.drawable.bg_post_attentioned)
            tvAttention.text = Resource.getString(R.string.post_attentioned)
            tvAttention.setTextColor(
                Resource.getColor(R.color.color_BFBFBF)
            )
        } else if (status == FollowStatus.UNFOLLOW.status) {
            clAttention.visible()
            clAttention.background =
                Resource.getDrawable(R.drawable.bg_post_attention)
            tvAttention.text = Resource.getString(R.string.post_attention)
            tvAttention.setTextColor(
                Resource.getColor(R.color.ct_official_tag)
            )
        } else if (status == FollowStatus.FANS_FOLLOWED.status) {
            clAttention.visible()
            clAttention.background =
                Resource.getDrawable(R.drawable.bg_post_attention)
            tvAttention.text =
                Resource.getString(R.string.post_attention_back)
            tvAttention.setTextColor(
                Resource.getColor(R.color.ct_official_tag)
            )
        } else if (status == FollowStatus.ALL_FOLLOWED.status) {
            clAttention.visible()
            clAttention.background =
                Resource.getDrawable(R.drawable.bg_post_attentioned)
            tvAttention.text =
                Resource.getString(R.string.post_attention_each_other)
            tvAttention.setTextColor(
                Resource.getColor(R.color.color_BFBFBF)
            )
        }
    }

    private fun updateLikeStatus(data: PostInfo) {
        // Any like animation left from an earlier bind is stopped and the static icon restored
        // first.
        pagLike.stopAndReset()
        pagLike.gone()
        ivLike.visible()
        // Only a strict "true" isPraise counts as liked.
        if (data.isPraise?.toBooleanStrictOrNull() == true) {
            // 设置已点赞状态
            val spLikeImg = data.themeInfo?.spLikeImg?.url
            val textColorImg = data.themeInfo?.likeTxtColor?.hex
            // A themed liked icon is used only if it is already cached under the MD5 of its URL;
            // otherwise the built-in liked icon is shown.
            if (!spLikeImg.isNullOrBlank()) {
                val pagFile = FileUtils.findFile(
                    CommunityResManager.COMMUNITY_RESOURCE_PATH,
                    MD5Util.md5(spLikeImg)
                )
                if (pagFile != null) {
                    pagLike.gone()
                    ivLike.visible()
                    ivLike.load(pagFile)
                    data.id?.let {
                        onLikePostListener?.invoke(it, true)
                    }
                } else {
                    ivLike.setImageResource(R.drawable.ic_liked)
                }
            } else {
                ivLike.setImageResource(R.drawable.ic_liked)
            }

            if (!textColorImg.isNullOrBlank()) {
                // The theme's text colour hex goes through safeParseColor; a blank hex falls back
                // to the default liked red.
                tvLike.setTextColor(Resource.safeParseColor(textColorImg))
            } else {
                tvLike.setTextColor(Resource.getColor(R.color.color_FF485E))
            }
        } else {
            ivLike.setImageResource(R.drawable.ic_like)
            tvLike.setTextColor(Resource.getColor(R.color.color_666666))
        }

        // Negative and unparseable counts become 0: "-3" and "abc" show the like label, "15" shows
        // "15"; the raw string, not the parsed value, is displayed.
        val likeCount = Math.max(data.praiseCount?.toIntOrNull() ?: 0, 0)

        if (likeCount == 0) {
            tvLike.text = Resource.getString(R.string.post_like)
        } else {
            tvLike.visible()
            tvLike.text = data.praiseCount
        }
    }

    fun updateCommentStatus(data: PostInfo) {
        // Only null, blank or exactly "0" shows the first-comment prompt; any other string is
        // shown as it is.
        if (data.commentCount.isNullOrBlank() || data.commentCount == "0") {
            tvComment.text = Resource.getString(R.string.post_comment_first)
        } else {
            tvComment.text = data.commentCount
        }
    }

    /**
     * clPhoto visibility follows whether the filtered list has entries.
     */
    private fun addPostPhotoView(mediaList: List<PostInfo.MediaInfo?>?) {
        if (!mediaList.isNullOrEmpty()) {
            clPhoto.visible()
        } else {
            clPhoto.gone()
            return
        }

        if (mediaList.isNotEmpty()) {
            // The column count uses the size including null entries, while the adapter receives
            // the list without nulls.
            updateRecyclerView(mediaList.size)
            source?.let { adapter?.setDataSource(it, isSystemPost) }
            adapter?.setData(mediaList.filterNotNull())
            adapter?.setOnItemPreviewPhotoClickListener { pos ->
                //点击图片预览
                val localMediaList = getLocalMediaList(mediaList)
                data?.let { data ->
                    provider?.previewPic(
                        activity = context,
                        position = pos,
                        mediaList = localMediaList,
                        postInfo = data
                    )
                }
            }
        }
    }

    /**
     * Skips entries with no type or a blank imgUrl, and videos with a blank vidUrl; position keeps
     * the index in the input, so [valid IMG, VID without vidUrl, valid IMG] yields two items at
     * positions 0 and 2.
     */
    private fun getLocalMediaList(mediaList: List<PostInfo.MediaInfo?>): ArrayList<LocalMedia> {
        val localMediaList = ArrayList<LocalMedia>()
        for ((index, item) in mediaList.withIndex()) {
            if (item?.type == null || item.imgUrl.isNullOrBlank() ||
                (item.type == CommunitySourceType.VID.type && item.vidUrl.isNullOrBlank())
            ) continue
            val localMedia = LocalMedia()
            val videoUrl = if (item.type == CommunitySourceType.VID.type) {
                item.vidUrl
            } else PostImageUrlUtils.removeQueryParameters((item.imgUrl ?: ""))
            localMedia.path = videoUrl
            localMedia.position = index
            // Custom data holds the resized URL without query parameters, or an empty string.
            localMedia.setCustomData(item.resizeImgUrl?.let { PostImageUrlUtils.removeQueryParameters(it) } ?: "")
            localMedia.mimeType = when (item.type) {
                CommunitySourceType.IMG.type -> "image/jpeg"
                CommunitySourceType.VID.type -> "video/mp4"
                else -> "image/jpeg"
            }

            localMediaList.add(localMedia)
        }
        return localMediaList
    }

    private fun initRecyclerView() {
        adapter = PostPhotoAdapter()
        rvPhoto.adapter = adapter
        // Every cell gets dp_2 left and right and dp_4 below, using the margins read at
        // construction.
        rvPhoto.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = margin2
                outRect.right = margin2
                outRect.bottom = margin4
            }
        })
        // Nested scrolling is off, so the grid does not take part in the parent's nested
        // scrolling.
        rvPhoto.isNestedScrollingEnabled = false
    }

    private fun updateRecyclerView(itemCount: Int) {
        // One item gives one column, two or four give two, and anything else (3, 5 and up, or 0)
        // gives three; a new GridLayoutManager is installed on every bind.
        spanCount = when (itemCount) {
            1 -> 1
            2 -> 2
            4 -> 2
            else -> 3
        }
        rvPhoto.apply {
            val gridLayoutManager = object : GridLayoutManager(context, spanCount) {}
            layoutManager = gridLayoutManager
        }
    }

    fun likePost(data: PostInfo) {
        // Taps are ignored while the small like animation plays, so one animation cannot be
        // toggled midway.
        if (pagLike.isPlaying) {
            return
        }

        // 已点赞，取消点赞
        if (data.isPraise?.toBooleanStrictOrNull() == true) {
            // Unliking updates only the views and the guide flag; data.isPraise and
            // data.praiseCount stay unchanged here, so the counts come from the bound strings.
            pagLike.gone()
            ivLike.visible()

            // 取消点赞：点赞数-1
            val countStr = handlePraiseCount(data.praiseCount, false)
            // handlePraiseCount already returns the like label for counts of 1 or less.
            tvLike.text = if (countStr == "0") Resource.getString(R.string.post_like) else countStr
            ivLike.setImageResource(R.drawable.ic_like)
            tvLike.setTextColor(Resource.getColor(R.color.color_666666))
            data.id?.let { postId -> onLikePostListener?.invoke(postId, false) }
            data.showFlowerGuideByLike = false
            processFlowerGuide()
        } else {
            // 没有点赞，添加点赞
            VibratorUtil.thumbUpVibration()
            val img = data.themeInfo?.spLikeImg?.url
            val hex = data.themeInfo?.likeTxtColor?.hex

            // 使用缓存中的Pag资源
            if (img.isNullOrBlank()) {
                // Without a themed icon the bundled PAG plays, and the listener fires when it
                // ends.
                playLikePag(data)
            } else {
                val md5 = MD5Util.md5(img)
                val find = FileUtils.findFile(CommunityResManager.COMMUNITY_RESOURCE_PATH, md5)
                // A cached themed icon is shown at once and the listener fires immediately; an
                // uncached one falls back to the bundled PAG.
                if (find != null) {
                    pagLike.gone()
                    ivLike.visible()
                    ivLike.load(find)
                    data.id?.let { postId -> onLikePostListener?.invoke(postId, true) }
                } else {
                    playLikePag(data)
                }
            }
            if (hex.isNullOrBlank()) {
                tvLike.setTextColor(Resource.getColor(R.color.color_FF485E))
            } else {
                tvLike.setTextColor(Resource.safeParseColor(hex))
            }

            // 点赞：点赞数+1
            val countStr = handlePraiseCount(data.praiseCount, true)
            // Adding always yields at least "1", so the label branch is not reached here.
            tvLike.text = if (countStr == "0") Resource.getString(R.string.post_like) else countStr

            // The flag lets processFlowerGuide show the guide on posts not owned by the user.
            data.showFlowerGuideByLike = true
            processFlowerGuide()

            // 进行全屏点赞动画播放
            showFullScreenPraise(data)
        }
    }

    /**
     * Each call adds a new listener, which removes itself when its animation ends or is cancelled.
     */
    fun playLikePag(data: PostInfo) {
        // Set once the animation ends, so a later cancel does not undo the liked icon already
        // shown.
        var isSuccess = false
        ivLike.invisible()
        pagLike.visible()
        // The liked icon is set on the hidden ImageView so it is already in place when the
        // animation view is hidden.
        ivLike.setImageResource(R.drawable.ic_liked)
        pagLike.addListener(object : PAGView.PAGViewListener {
            override fun onAnimationCancel(pagView: PAGView?) {
                pagLike.removeListener(this)
                if (!isSuccess) {
                    pagLike.gone()
                    ivLike.visible()
                }
            }

            override fun onAnimationEnd(pagView: PAGView?) {
                pagLike.removeListener(this)
                isSuccess = true
                pagLike.gone()
                ivLike.visible()
                // With a null post id the listener is skipped.
                onLikePostListener?.invoke(data.id ?: return, true)
            }

            override fun onAnimationRepeat(pagView: PAGView?) {}
            override fun onAnimationStart(pagView: PAGView?) {}
            override fun onAnimationUpdate(pagView: PAGView?) {}
        })
        pagLike.path = "assets://pag/small_post_like.pag"
        // Plays the asset once.
        pagLike.repeatCount = 1
        pagLike.safePlay()
    }

    /**
     * Blank, "0" or unparseable counts start at 0. Adding: "12" gives "13", null gives "1".
     * Removing: "12" gives "11", while "1", "0" or null give the like label instead of a number.
     */
    fun handlePraiseCount(count: String?, isAdd: Boolean): String {
        var countNum = 0L
        if (!count.isNullOrBlank() && count != "0") {
            countNum = count.toLongOrNull() ?: 0L
        }
        return if (isAdd) {
            (countNum + 1L).toString()
        } else {
            if (countNum <= 1L) {
                Resource.getString(R.string.post_like)
            } else {
                (countNum - 1L).toString()
            }
        }
    }

    fun doChat(data: PostInfo) {
        // The chat click is logged only when a page name is set, then the post goes to
        // onChatListener.
        pageName?.also {
            Logger.viewClick(
                it, BlockEnum.COMMUNITY_ITEM_CHAT.block, UTDataUtil.getArgsData(null, data)
            )
        }
        onChatListener?.invoke(data)
    }

    fun processFlowerGuide() {
        // For paid goods posts the guide's visibility is left as it is.
        if (isPaidGoodsPost) {
            return
        }
        // Either the showFlowerGuideByHuhu or the showFlowerGuideByLike flag can show the guide,
        // but only on posts whose isOneself is strictly "false".
        val shouldShow = (data?.showFlowerGuideByHuhu == true) || (data?.showFlowerGuideByLike == true)
        if (shouldShow && data?.isOneself?.toBooleanStrictOrNull() == false) {
            llFlowerGuide.visible()
        } else {
            llFlowerGuide.gone()
        }
    }

    /**
     * The gradient spans the text as measured when this runs, so later text changes keep the
     * earlier span until it runs again.
     */
    fun updateTextViewGradient() {
        val gradientColors = intArrayOf(
            Resource.getColor(R.color.ct_post_ai_start),
            Resource.getColor(R.color.ct_post_ai_center),
            Resource.getColor(R.color.ct_post_ai_end)
        )
        // Stops at 0, 0.5 and 1 spread the three AI colours evenly; the real-tag gradient uses two
        // stops.
        val gradientPositions = floatArrayOf(0.0f, 0.5f, 1.0f)
        applyGradient(tvAiContent, gradientColors, gradientPositions)

        val gradientRealColors = intArrayOf(
            Resource.getColor(R.color.ct_ai_real_start),
            Resource.getColor(R.color.ct_ai_real_end)
        )
        val gradientRealPositions = floatArrayOf(0.0f, 1.0f)
        applyGradient(tvAiRealContent, gradientRealColors, gradientRealPositions)
    }

    fun applyGradient(textView: TextView, colors: IntArray, positions: FloatArray) {
        val text = textView.text.toString()
        val textWidth = textView.paint.measureText(text)
        // The gradient runs from the top-left corner to (text width, text size), a diagonal across
        // the glyphs, and CLAMP extends the edge colours beyond it.
        val gradient = LinearGradient(
            0f, 0f, textWidth, textView.textSize,
            colors, positions, Shader.TileMode.CLAMP
        )
        // The paint keeps this shader for every later draw of the TextView until it is replaced.
        textView.paint.shader = gradient
        textView.invalidate()
    }

    fun showFullScreenPraise(data: PostInfo) {
        // 获取当前帖子的话题ID
        val themeId = data.themeInfo?.matchedTopicId ?: return
        // 判断当前话题是否可以展示进行全屏点赞动画

        if (!CommunityFirstLikeUtil.canShowSpecialLike(themeId)) {
            // No topic id, or a topic that CommunityFirstLikeUtil rules out, means no full-screen
            // animation.
            return
        }

        val img = data.themeInfo?.bigSpLikeImg?.url
        // 查询缓存中对应的全屏点赞资源，没有则使用内置动画
        val filePath = img?.let {
            FileUtils.findFile(
                CommunityResManager.COMMUNITY_RESOURCE_PATH, MD5Util.md5(it)
            )
        }?.path

        // isDowngrade is true exactly when a cached themed animation file was found; otherwise the
        // bundled big PAG plays.
        val isDowngrade = filePath != null
        val pagPath = filePath ?: "assets://pag/big_post_like.pag"

        // The like is recorded for the topic only when a fragment manager exists and the dialog is
        // shown.
        supportFragmentManager?.let { fragmentManager ->
            PAGAnimationDialog.newInstance(pagPath, isDowngrade).show(fragmentManager)
            CommunityFirstLikeUtil.recordLike(themeId)
        }
    }

    /**
     * True only when the user center's mobile-network switch is on or the device is not on mobile
     * data, and the unfiltered mediaList has exactly one entry whose type is VID.
     */
    fun isSingleVideo(): Boolean {
        if ((userCenter?.getLastMobileNetSwitch() == true || !NetworkUtils.isMobileConnected())
            && data?.mediaList != null && data?.mediaList!!.size == 1
        ) {
            val mediaInfo = data?.mediaList?.firstOrNull()
            return mediaInfo?.type == CommunitySourceType.VID.type
        }

        return false
    }

    fun getVideoVisibilityRatio(): Float {
        return if (isSingleVideo()) {
            // 只有单视频帖子才支持
            val index = 0
            // Always asks about adapter position 0, the only cell in a single-video post; returns
            // 0 when there is no adapter.
            adapter?.getVideoPlayerVisibleRatioAtPosition(index, rvPhoto) ?: 0f
        } else {
            0f
        }
    }

    fun getVideoComponentRect(): Rect? {
        return if (isSingleVideo()) {
            // 只有单视频帖子才支持
            val index = 0
            adapter?.getVideoPlayerRectAtPosition(index, rvPhoto)
        } else {
            null
        }
    }

    /**
     * Play, pause and release do nothing unless isSingleVideo holds, and always act on position 0.
     */
    fun playVideo() {
        if (!isSingleVideo()) return
        val index = 0
        adapter?.playVideoAtPosition(index, rvPhoto)
    }

    fun pauseVideo() {
        if (!isSingleVideo()) return
        val index = 0
        adapter?.pauseVideoAtPosition(index, rvPhoto)
    }

    fun releaseVideo() {
        if (!isSingleVideo()) return
        val index = 0
        adapter?.releaseVideoAtPosition(index, rvPhoto)
    }
}
