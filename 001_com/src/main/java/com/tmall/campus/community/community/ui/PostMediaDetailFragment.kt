/*
 * Shows a post's images or videos in the PictureSelector preview and lays the post's social
 * controls over them: the author header, a follow button, like, comment and flower counters, a
 * comment input and a share/report sheet. The companion builds the media list, starts the preview
 * activity and injects this fragment through createFragment, with the PostInfo serialized into its
 * arguments. onViewCreated binds the views, registers LiveEventBus observers and click handlers,
 * then updateData fills the UI and adds a hidden PostDetailBottomFragment. Opening the detail
 * panel shrinks the MagicalView to collapsedHeight. A tap on the media, a back press, or a
 * downward drag past swipeThreshold animates it back. Like, comment and follow changes are written
 * to the fragment's own PostInfo copy and broadcast on LiveEventBus, so observers of those events
 * stay in step.
 */
package com.tmall.campus.community.community.ui

import com.tmall.campus.route.IUserCenter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.activity.OnBackPressedCallback

import com.didi.drouter.api.DRouter
import com.luck.picture.lib.adapter.holder.BasePreviewHolder
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.magical.MagicalView
import com.taobao.orange.util.MD5Util
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.manager.AttentionManager
import com.tmall.campus.community.post.ui.CommentAddEvent
import com.tmall.campus.community.post.ui.CommentHelper
import com.tmall.campus.community.post.ui.PagLikeAnimationListener
import com.tmall.campus.community.post.ui.PostDetailActivity
import com.tmall.campus.community.post.ui.PostDetailBottomFragment
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.photoselector.GlideEngine
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.photoselector.previewphoto.CustomMagicalView
import com.tmall.campus.photoselector.previewphoto.CustomPreviewAdapter
import com.tmall.campus.photoselector.previewphoto.CustomPreviewFragment
import com.tmall.campus.photoselector.previewphoto.CustomPreviewVideoHolder
import com.tmall.campus.player.VideoPlayerEngine
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.FlowerRankInfoEvent
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.util.CommunityFirstLikeUtil
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.PostImageUrlUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.AttentionEvent
import com.tmall.campus.ui.widget.community.CommentPostEvent
import com.tmall.campus.ui.widget.community.CommunityResManager
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.LikePostEvent
import com.tmall.campus.ui.widget.community.PostShareHelper
import com.tmall.campus.ui.widget.community.setPostContent
import com.tmall.campus.ui.widget.dialog.PAGAnimationDialog
import com.tmall.campus.ui.widget.dialog.ShareAndReportBottomDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ActivityStack
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.extensions.launch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.libpag.PAGView

/**
 * Desc:帖子图片预览详情页 Fragment
 *
 */
class PostMediaDetailFragment : CustomPreviewFragment(), AttentionCallback {

    companion object {

        /**
         * Argument key under which createFragment stores the post and onCreate reads it back.
         */
        const val POST_INFO = "post_info"
        /**
         * PAG asset for the ordinary inline like animation. It is assigned in onViewCreated and
         * again before each playback in playLikePag.
         */
        const val LIKE_POST_PAG = "assets://pag/big_post_like.pag"

        /**
         * Opens the preview for remote image URLs without a video engine. A null or empty
         * resizeUrlList yields null thumbnails. Otherwise each thumbnail has its query parameters
         * stripped before PhotoPreviewUtil pairs it with urlList. The layout listener returns the
         * detail layout for every resource source, unlike the other overload.
         */
        fun newInstance(
            context: Context,
            position: Int,
            urlList: List<String>,
            resizeUrlList: List<String>? = null,
            postInfo: PostInfo
        ) {
            // takeUnless turns an empty list into null, so the preview util gets either real
            // thumbnails or none, never an empty list.
            val thumbnailList = resizeUrlList?.takeUnless { it.isEmpty() }?.let { thumbnails ->
                thumbnails.map { PostImageUrlUtils.removeQueryParameters(it) } as ArrayList<String>
            }

            val localMedias: ArrayList<LocalMedia> = PhotoPreviewUtil.getLocalMediaList(
                urlList,
                thumbnailList
            )
            PictureSelector.create(context)
                .openPreview()
                .isPreviewFullScreenMode(false).setImageEngine(GlideEngine.createGlideEngine())
                .setInjectLayoutResourceListener { context, resourceSource ->
                    return@setInjectLayoutResourceListener R.layout.fragment_post_pic_detail
                }
               .setInjectActivityPreviewFragment { createFragment(postInfo) }
                .startActivityPreview(position, false, localMedias)
        }

        /**
         * Opens the preview for prepared LocalMedia items, including videos, which autoplay, loop,
         * and pause and resume with the page. If context is not an Activity, the top of
         * ActivityStack is used. When neither exists, nothing is opened and no error is raised.
         */
        fun newInstance(
            context: Context,
            position: Int,
            mediaList: ArrayList<LocalMedia>,
            postInfo: PostInfo?
        ) {
            val activity: Activity? = if (context is Activity) {
                context
            } else {
                ActivityStack.getTop()
            }
            activity?.let {
                PictureSelector.create(it)
                    .openPreview()
                    .isPreviewFullScreenMode(false)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setVideoPlayerEngine(VideoPlayerEngine())
                    .isAutoVideoPlay(true)
                    .isLoopAutoVideoPlay(true)
                    .isVideoPauseResumePlay(true)
                    .setInjectLayoutResourceListener { context, resourceSource ->
                        // 2：预览页布局
                        return@setInjectLayoutResourceListener when (resourceSource) {
                            2 -> R.layout.fragment_post_pic_detail
                            else -> 0
                        }
                    }.setInjectActivityPreviewFragment { createFragment(postInfo) }
                    .startActivityPreview(position, false, mediaList)
            }
        }

        /**
         * Stores postInfo, which may be null, in arguments so the framework can recreate the
         * fragment with the same post. A null post makes updateData hide the bottom bar and the
         * more button.
         */
        fun createFragment(postInfo: PostInfo?) : PostMediaDetailFragment{
            val fragment = PostMediaDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(POST_INFO,postInfo)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Tag sent in every LikePostEvent from this class. The LikePostEvent observer compares it to
     * skip events whose source equals this tag. Because every instance has the same value, events
     * from any PostMediaDetailFragment are skipped, not just this one's.
     */
    val source =  PostMediaDetailFragment::class.java.simpleName

    /**
     * Scoped to this fragment and used only to send praisePost requests.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(PostViewModel::class.java)
    }

    /**
     * Resolved through DRouter and can be null. Every caller uses safe calls and falls back: the
     * default avatar becomes an empty string, and the UNKNOWN follow state shows the follow
     * button.
     */
    private val userCenter by lazy {
        DRouter.build(IUserCenter::class.java).getService()
    }

    // 关注管理类
    private val attentionManager by lazy {
        activity?.let { AttentionManager(it, this) }
    }

    /**
     * The media container. Its height is animated between originalMagicalHeight and
     * collapsedHeight when the detail panel opens and closes.
     */
    lateinit var magical: MagicalView
    private lateinit var clBottom: View
    private lateinit var ivLike: ImageView
    private lateinit var ivMore: View
    private lateinit var ivBack: View
    private lateinit var pagLike: PAGView
    private lateinit var detailContainer: FrameLayout
    private lateinit var llLike: LinearLayout
    private lateinit var llComment: LinearLayout
    private lateinit var llFlower: LinearLayout
    private lateinit var tvCommentNum: TextView
    private lateinit var tvLikeNum: TextView
    private lateinit var tvFlowerNum: TextView
    private lateinit var etComment: EditText

    private lateinit var ivAvatar: ImageView
    private lateinit var ivGender: ImageView
    private lateinit var tvNickName: TextView
    private lateinit var tvSchool: TextView
    private lateinit var ivOfficialAuth: ImageView
    private lateinit var clAttention: View
    private lateinit var tvAttention: TextView
    private lateinit var tvPostContent: TextView

    /**
     * Created once in updateData and then only shown or hidden, so its scroll position and loaded
     * comments persist between openings.
     */
    private var detailFragment: PostDetailBottomFragment? = null
    /**
     * Set at the start of showDetailFragment and cleared only when the collapse animation in
     * hideDetailFragment ends. Touch, back and toggle handlers branch on it.
     */
    var isDetailShowing = false

    /**
     * Full media height, recorded after the first layout in setupMagicalTouchListener and used as
     * the target when collapsing the panel. It stays 0 until that layout happens.
     */
    var originalMagicalHeight = 0
    /**
     * Height the media shrinks to while the detail panel is open.
     */
    val collapsedHeight = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_200).toInt()
    /**
     * Length in milliseconds of both height animations.
     */
    private val animDuration = 200L

    /**
     * startY is the raw Y at ACTION_DOWN in the detail list. currentY starts there and follows the
     * finger during a drag, so their difference is the drag distance measured at release.
     */
    var startY = 0f
    var currentY = 0f
    /**
     * Set when onInterceptTouchEvent claims a downward gesture. onTouchEvent ignores events until
     * it is true.
     */
    var isDragging = false
    /**
     * True only while the panel is open. hideDetailFragment clears it immediately, before its
     * animation, so a drag cannot start during the collapse.
     */
    var isSwipeGestureEnabled = false
    /**
     * Finger distance, not translated distance, that closes the panel on release. The container
     * moves only half as far as the finger.
     */
    val swipeThreshold = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_150).toInt()

    var postInfo: PostInfo? = null
    var postId: String? = null
    private var havanaId: String? = null

    /**
     * Reads the post from arguments and keeps a copy() of it, which the counters and follow state
     * later modify. postId is fixed here and used to match bus events and to send praise requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            postInfo = it.getSerializable(POST_INFO) as? PostInfo
            postInfo = postInfo?.copy()
        }
        postId = postInfo?.id
    }

    /**
     * Pauses the video holder on the current page. Image pages are not CustomPreviewVideoHolder,
     * so the cast yields null and nothing happens.
     */
    override fun onPause() {
        super.onPause()
        (viewPageAdapter?.getCurrentHolder(viewPager.currentItem) as? CustomPreviewVideoHolder)?.onPause()
    }

    /**
     * Restarts playback of the current page's video holder when the fragment returns. Image pages
     * are skipped the same way as in onPause.
     */
    override fun onResume() {
        super.onResume()
        (viewPageAdapter?.getCurrentHolder(viewPager.currentItem) as? CustomPreviewVideoHolder)?.startPlay()
    }

    /**
     * initView must run first because pagLike and the other views are lateinit. A repeat count of
     * 1 plays the like animation once per trigger.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // 设置PAG组件的默认路径和循环次数
        pagLike.path = LIKE_POST_PAG
        pagLike.setRepeatCount(1)
        setStatusBar()
        initBackPress()
    }

    /**
     * Binds every lateinit view before any listener or update method can touch them. titleBar is
     * shown only when mData holds more than one item.
     */
    private fun initView(view: View) {
        magical = view.findViewById(R.id.magical)
        clBottom = view.findViewById<View>(R.id.cl_bottom)
        detailContainer = view.findViewById(R.id.detail_container)
        pagLike = view.findViewById(R.id.pag_like)
        llLike = view.findViewById(R.id.ll_like)
        llComment = view.findViewById(R.id.ll_comment)
        llFlower = view.findViewById(R.id.ll_flower)
        tvCommentNum = view.findViewById(R.id.tv_comment_num)
        tvLikeNum = view.findViewById(R.id.tv_like_num)
        tvFlowerNum = view.findViewById(R.id.tv_flower_num)
        etComment = view.findViewById(R.id.et_comment)
        ivLike = view.findViewById(R.id.iv_like)
        ivMore = view.findViewById(R.id.iv_more)
        ivBack = view.findViewById(R.id.iv_back)
        ivAvatar = view.findViewById(R.id.iv_avatar)
        ivGender = view.findViewById(R.id.iv_gender)
        tvNickName = view.findViewById(R.id.tv_nick_name)
        tvSchool = view.findViewById(R.id.tv_school)
        ivOfficialAuth = view.findViewById(R.id.iv_official_auth)
        clAttention = view.findViewById(R.id.cl_attention)
        tvAttention = view.findViewById(R.id.tv_attention)
        tvPostContent = view.findViewById(R.id.tv_post_content)
        if (mData.size > 1) {
            titleBar.visible()
        } else {
            titleBar.invisible()
        }
        // Observers and listeners are registered before updateData, so the first render and any
        // events that follow use the same PostInfo.
        registerDataChange()
        registerListeners()
        updateData(postInfo)
        setupMagicalTouchListener()
    }

    /**
     * Subscribes to the bus events that keep this screen's counters and follow state in step. The
     * two comment observers are bound to the fragment lifecycle. The follow, like and flower
     * observers are bound to the view lifecycle.
     */
    private fun registerDataChange() {
        // When the shared PostDetailActivity.isPlusCommentNum flag is set, it is cleared and the
        // local count is left alone. Otherwise the count goes up by one. Either way, the label is
        // refreshed and the resulting count is rebroadcast. Example: "12" becomes "13", and
        // CommentPostEvent(postId, "13") is sent.
        LiveEventBus.on(CommentAddEvent::class.java).observe(this@PostMediaDetailFragment) {
            if (PostDetailActivity.isPlusCommentNum) {
                PostDetailActivity.isPlusCommentNum = false
            } else {
                updateCommentNum()
            }
            updateCommentStatus()
            // 广播最新评论数
            val count = maxOf(0L, postInfo?.commentCount?.toLongOrNull() ?: 0L)
            postId?.let {
                LiveEventBus.send(CommentPostEvent(it, count.toString()), false)
            }
        }
        // Replaces the local comment count with the broadcast value for the same post. This
        // fragment also receives its own rebroadcast and re-applies the same number.
        LiveEventBus.on(CommentPostEvent::class.java).observe(this@PostMediaDetailFragment) {
            if (it.id == postId) {
                postInfo?.commentCount = it.commentCount
                updateCommentStatus()
            }
        }
        // Re-renders the follow button from the current post on any follow event, whichever user
        // the event names. Nothing happens while postInfo is null.
        LiveEventBus.on(AttentionEvent::class.java).observe(viewLifecycleOwner) {
            updateAttentionStatus(postInfo ?: return@observe)
        }
        // Only like changes made elsewhere for this post are applied here. They refresh the icon
        // and count with isClick false, so no animation plays.
        LiveEventBus.on(LikePostEvent::class.java).observe(viewLifecycleOwner) {
            if (source != it.source && it.id == postInfo?.id) {
                postInfo?.isPraise = it.isPraise.toString()
                postInfo?.praiseCount = it.praiseCount
                updateLikeStatus(false)
            }
        }
        // For the same post, the flower total is shown exactly as sent, without the 9999+ cap. It
        // is also stored so later calls to updateFlowerStatus use it. The local postId shadows the
        // field.
        LiveEventBus.on(FlowerRankInfoEvent::class.java).observe(viewLifecycleOwner) {
            val postId = it.postId
            if (postId == postInfo?.id) {
                val totalGivePoint = it.flowerRankInfo?.totalGivePoint
                totalGivePoint?.let { flowerCount ->
                    tvFlowerNum.text = totalGivePoint
                    updateFlowerNum(totalGivePoint)
                }
            }
        }
    }

    /**
     * Builds the bottom sheet for the current post. Its second flag is true when the post has no
     * paidContent, and a missing post counts as not public. Share and report use the dialog's own
     * activity at click time.
     */
    private fun showShareAndReportDialog() {
        if (!isAlive()) return
        val isPublic = postInfo?.isPublic() ?: false
        val isFree = postInfo?.paidContent == null
        val dialog = ShareAndReportBottomDialog.newInstance(
            isPublic, isFree, true
        )
        dialog.setOnShareListener {
            postInfo?.let { post ->
                dialog.activity?.let { PostShareHelper(it, post).onSharePost() }
            }
        }
        dialog.setOnReportListener {
            postInfo?.let { post ->
                dialog.activity?.let { PostDetailUtils.reportUserPost(it, post.user?.id, post.id) }
            }
        }
        dialog.setOnSendFlowerListener {
            sendFlower()
            Logger.viewClick("page_zdz_pagedetail", BlockEnum.PAGEDETAIL_SEND_FLOWER.block)
        }
        // Saves the media shown on the current page. A null viewPager falls back to index 0, and
        // items without a path are ignored.
        dialog.setOnSaveListener {
            mData.getOrNull(viewPager?.currentItem ?: 0)?.let { res->
                res.path?.let { path ->
                    ImageDownloader(dialog.activity,dialog.parentFragmentManager).downloadImage(path)
                }
            }
        }
        dialog.show(childFragmentManager, "ShareAndReportBottomDialog")
    }

    /**
     * Wires all the click handlers. Both the comment button and the post text toggle the detail
     * panel, and the comment input is wired only when an activity and postId exist.
     */
    private fun registerListeners() {
        ivBack.setOnThrottleClickListener {
            activity?.finish()
        }
        ivMore.setOnThrottleClickListener {
            showShareAndReportDialog()
        }
        llLike.setOnThrottleClickListener {
            likePost()
        }
        llComment.setOnThrottleClickListener {
            handlePostContentClick()
        }
        llFlower.setOnThrottleClickListener {
            sendFlower()
        }
        clAttention.setOnThrottleClickListener {
            handleAttentionClick()
        }
        ivAvatar.setOnThrottleClickListener {
            handleAvatarClick()
        }
        tvPostContent.setOnThrottleClickListener {
            handlePostContentClick()
        }
        activity?.let { activity ->
            postId?.let { postId ->
                CommentHelper(activity).handleInputClick(etComment, postId)
            }
        }

        // Stops here when the adapter is not a CustomPreviewAdapter. Only the seek and preview
        // listeners depend on it, and every view listener above is already set.
        val adapter = viewPageAdapter as? CustomPreviewAdapter ?: return
        // Hides the bottom bar while a video is being scrubbed. When scrubbing ends, the bar comes
        // back only if there is a post, so it stays hidden for previews that updateData hid.
        adapter.setOnSeekBarStateListener(object : CustomPreviewVideoHolder.OnSeekBarStateListener {
            override fun onSeekStart() {
                clBottom.gone()
            }

            override fun onSeekEnd() {
                postInfo?.run {
                    clBottom.visible()
                }
            }
        })
        adapter.setOnPreviewEventListener(object : BasePreviewHolder.OnPreviewEventListener {
            override fun onPreviewVideoTitle(videoTitle: String?) {
            }

            // A long press on media opens the same share/report sheet as the more button.
            override fun onLongPressDownload(media: LocalMedia?) {
                showShareAndReportDialog()
            }

            override fun onBackPressed() {
                activity?.finish()
            }

        })
    }


    // 设置MagicalView的触摸事件监听
    @SuppressLint("ClickableViewAccessibility")
    fun setupMagicalTouchListener() {
        // If magical has already been measured, its height is recorded now. Otherwise the first
        // layout pass records it and the listener removes itself, so the later height animations
        // cannot overwrite the full height.
        if (ViewCompat.isLaidOut(magical) && !magical.isLayoutRequested) {
            originalMagicalHeight = magical.height
        } else {
            magical.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    originalMagicalHeight = magical.height
                }
            })
        }
        // While the panel is open, a finger-down on the media collapses it and consumes the event.
        // Otherwise false is returned so the preview's own gestures keep working.
        magical.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && isDetailShowing) {
                hideDetailFragment()
                true
            } else {
                false
            }
        }
    }

    override fun getFragmentTag(): String {
        return PostMediaDetailFragment::class.java.simpleName
    }

    /**
     * Makes the status bar translucent and turns off its dark theme for the host activity.
     */
    private fun setStatusBar() {
        activity?.let { activity ->
            StatusBarUtil.setTranslucentStatus(activity)
            StatusBarUtil.setStatusBarDarkTheme(activity, false)
        }
    }

    /**
     * A null post hides the bottom bar and the more button and returns. No detail fragment is
     * created, so showDetailFragment later returns early as well. Otherwise every section is
     * filled, with the like state rendered without animation.
     */
    private fun updateData(postInfo: PostInfo?) {
        if (postInfo == null) {
            clBottom.gone()
            ivMore.gone()
            return
        }
        this.postInfo = postInfo
        havanaId = postInfo.user?.id
        pagLike.gone()
        updateLikeStatus(false)
        updateCommentStatus()
        updateFlowerStatus()
        updateUserInfo(postInfo)
        updatePostContent(postInfo)
        updateAttentionStatus(postInfo)
        // Added and hidden in one transaction so the panel exists but stays invisible until
        // showDetailFragment. commitAllowingStateLoss avoids the exception a plain commit throws
        // after state has been saved.
        if (detailFragment == null) {
            detailFragment = PostDetailBottomFragment.newInstance(this.postInfo)
            childFragmentManager.beginTransaction()
                .add(R.id.detail_container, detailFragment ?: return)
                .hide(detailFragment ?: return)
                .commitAllowingStateLoss()
            // Called only after the add, because the listener setup looks up the RecyclerView
            // inside the detail fragment's view.
            setupDetailContainerTouchListener()
        }
    }

    /**
     * The whole header is left unchanged when the post has no user. The avatar falls back from a
     * blank URL to the user center default, then to an empty string. The nickname keeps its
     * previous text when null.
     */
    fun updateUserInfo(postInfo: PostInfo) {
        postInfo.user?.let { user ->
            val avatarUrl = user.avatarUrl.takeIf { !it.isNullOrBlank() }
            ivAvatar.load(
                avatarUrl ?: userCenter?.getDefaultAvatar() ?: "",
                placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    borderWidth = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_0_5),
                    borderColor = Color.WHITE
                )
            )
            user.campusNickName?.let {
                tvNickName.text = it
            }

            tvNickName.applyVipNicknameStyle(user.vipType)

            // The official mark needs both the authenticated status and a non-blank auth type.
            // Anything else hides it.
            if (user.socialAuthStatus == AuthStatus.AUTHENTICATED.value && !user.socialAuthType.isNullOrBlank()) {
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
            // "0" shows the female icon and "1" the male icon. Any other value, including null,
            // hides the gender icon.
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
        }
    }

    /**
     * Returns without changes when the fragment is detached and has no context.
     */
    fun updatePostContent(postInfo: PostInfo) {
        val context = context ?: return
        tvPostContent.setPostContent(
            context,
            postInfo,
            FindPartnerSource.MEDIA_PREVIEW,
            null,
            R.color.white
        )
    }


    /**
     * The button appears only when isOneself is exactly "false". toBooleanStrictOrNull is
     * case-sensitive, so "true", null or "False" all hide it, and so does a missing
     * followedStatus.
     */
    fun updateAttentionStatus(postInfo: PostInfo) {
        if (postInfo.isOneself?.toBooleanStrictOrNull() == false) {
            clAttention.visible()
            postInfo.user?.followedStatus?.let { status ->
                updateAttentionView(status)
            } ?: clAttention.gone()
        } else {
            clAttention.gone()
        }
    }

    /**
     * Sets the label, background and text color for each follow state. A status that matches none
     * of the cases leaves the button as it was. For UNKNOWN, the decision runs in a Main
     * coroutine: logged-in users get no button, and everyone else sees a follow button.
     */
    private fun updateAttentionView(status: String) {
        when (status){
            FollowStatus.UNKNOWN.status -> {
                CoroutineScope(Dispatchers.Main).launch {
                    if (userCenter != null && userCenter!!.isLogin() == true) {
                        clAttention.gone()
                    } else {
                        clAttention.visible()
                        clAttention.background =
                            Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
                        tvAttention.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention)
                        tvAttention.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.white))
                    }
                }
            }
            FollowStatus.FOLLOWED.status -> {
                clAttention.visible()
                clAttention.background = Resource.getDrawable(R.drawable.bg_message_action_btn)
                tvAttention.text = Resource.getString(com.tmall.campus.ui.R.string.post_attentioned)
                tvAttention.setTextColor(Resource.getColor(com.luck.picture.lib.R.color.ps_color_66))
            }
            FollowStatus.UNFOLLOW.status -> {
                clAttention.visible()
                clAttention.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
                tvAttention.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention)
                tvAttention.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.white))
            }
            FollowStatus.FANS_FOLLOWED.status -> {
                clAttention.visible()
                clAttention.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
                tvAttention.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_back)
                tvAttention.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.white))
            }
            FollowStatus.ALL_FOLLOWED.status -> {
                clAttention.visible()
                clAttention.background = Resource.getDrawable(R.drawable.bg_message_action_btn)
                tvAttention.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_each_other)
                tvAttention.setTextColor(Resource.getColor(com.luck.picture.lib.R.color.ps_color_66))
            }
        }
    }

    /**
     * Sends the current follow status so AttentionManager can decide whether to follow or
     * unfollow. The outcome arrives through updateFollowView.
     */
    fun handleAttentionClick() {
        val user = postInfo?.user ?: return
        val havanaId = user.id ?: return
        attentionManager?.postAttention(havanaId, user.followedStatus, FollowChannal.POST_DETAIL)
    }

    /**
     * Opens the author's profile only for other users' posts, when isOneself is exactly "false".
     */
    fun handleAvatarClick() {
        val havanaId = postInfo?.user?.id ?: return
        if (postInfo?.isOneself?.toBooleanStrictOrNull() == false) {
            activity?.let { activity ->
                DRouter.build("/user/profile").putExtra("uid", havanaId).start(activity)
            }
        }
    }

    fun handlePostContentClick() {
        if (isDetailShowing) {
            hideDetailFragment()
        } else {
            showDetailFragment()
        }
    }

    /**
     * Own posts are refused with a toast. A null post passes this check, and the flow runs only
     * while the fragment is alive. After the flower flow, the label is redrawn from postInfo.
     */
    private fun sendFlower() {
        postInfo?.let {
            if (it.isOneself?.toBooleanStrictOrNull() == true) {
                ToastUtils.showToast(Resource.getString(R.string.not_send_flower_to_oneself))
                return
            }
        }
        if(!isAlive()) return
        launch(Dispatchers.Main) {
            PostUtils.checkSendFlower(requireActivity()) {
                updateFlowerStatus()
            }
        }
    }

    /**
     * The flags are set before anything is shown, so touch, back and drag handlers treat the panel
     * as open right away. The media then animates from its current height to collapsedHeight over
     * animDuration. Example: 1800 px shrinks to the dp_200 height in 200 ms while the panel is
     * shown beneath it.
     */
    fun showDetailFragment() {
        if (postInfo == null) return
        isDetailShowing = true
        (magical as? CustomMagicalView)?.isDetailShowing = true
        isSwipeGestureEnabled = true
        (viewPageAdapter as? CustomPreviewAdapter)?.setDetailShowing(true, viewPager?.currentItem ?: 0)

        detailContainer.visible()
        clBottom.gone()

        childFragmentManager.beginTransaction()
            .show(detailFragment ?: return)
            .commitAllowingStateLoss()

        val layoutParams = magical.layoutParams as ConstraintLayout.LayoutParams
        ValueAnimator.ofInt(magical.height, collapsedHeight).apply {
            duration = animDuration
            addUpdateListener { animator ->
                layoutParams.height = animator.animatedValue as Int
                magical.layoutParams = layoutParams
            }
            start()
        }
    }

    /**
     * Dragging is disabled at once, but the panel stays visible while the media grows back to
     * originalMagicalHeight. Only at the end of the animation is the panel hidden, the bottom bar
     * restored and isDetailShowing cleared. If the fragment is no longer alive at that point, none
     * of these steps run.
     */
    fun hideDetailFragment() {
        if (!isDetailShowing) return
        isSwipeGestureEnabled = false

        val layoutParams = magical.layoutParams as ConstraintLayout.LayoutParams
        ValueAnimator.ofInt(magical.height, originalMagicalHeight).apply {
            duration = animDuration
            addUpdateListener { animator ->
                layoutParams.height = animator.animatedValue as? Int ?: 0
                magical.layoutParams = layoutParams
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (!isAlive()) return
                        childFragmentManager.beginTransaction()
                            .hide(detailFragment ?: return)
                            .commitAllowingStateLoss()
                        (viewPageAdapter as? CustomPreviewAdapter)?.setDetailShowing(
                            false,
                            viewPager?.currentItem ?: 0
                        )
                        detailContainer.gone()
                        clBottom.visible()
                        isDetailShowing = false
                        (magical as? CustomMagicalView)?.isDetailShowing = false
                }
            })
            start()
        }
    }



    /**
     * AttentionCallback result. It is applied only when it concerns this post's author, and then
     * the stored status and the button are updated together.
     */
    override fun updateFollowView(havanaId: String, followStatus: String) {
        if (postInfo?.user?.id == havanaId) {
            postInfo?.user?.followedStatus = followStatus
            updateAttentionView(followStatus)
        }
    }


    /**
     * Requires login. It is ignored while the inline like animation plays, so overlapping toggles
     * are dropped. With isDoubleClick a liked post stays liked instead of being unliked.
     */
    private fun likePost(isDoubleClick: Boolean = false) {
        launch(Dispatchers.Main) {
            if (!UserCenter.isLogin()) {
                UserCenter.startLogin()
                return@launch
            }
            if (pagLike.isPlaying) return@launch
            val postInfo = postInfo ?: return@launch
            if (isDoubleClick && postInfo.isPraise?.toBooleanStrictOrNull() == true) {
                return@launch
            }
            // The local state and count are changed before the request is sent. praisePost is
            // called only when postId parses as a Long.
            if (postInfo.isPraise?.toBooleanStrictOrNull() == true) {
                pagLike.gone()
                updateLikeNum(false)
                updateLikeStatus(true)
                postId?.toLongOrNull()?.let { viewModel.praisePost(it, false) }
            } else {
                VibratorUtil.thumbUpVibration()
                updateLikeNum(true)
                updateLikeStatus(true)
                postId?.toLongOrNull()?.let { viewModel.praisePost(it, true) }
            }
        }
    }

    /**
     * For a liked post, the theme icon is loaded from the community resource directory, where the
     * file is looked up by the MD5 of its URL. If that file is missing, the default liked icon is
     * used. The theme color is applied when present, and the animation plays only when isClick is
     * true.
     */
    private fun updateLikeStatus(isClick: Boolean) {
        val postInfo = postInfo ?: return
        if (postInfo.isPraise?.toBooleanStrictOrNull() == true) {
            val themeInfo = postInfo.themeInfo
            val likeIcon = themeInfo?.spLikeImg?.url
            val likeColorHex = themeInfo?.likeTxtColor?.hex

            if (!likeIcon.isNullOrBlank()){
                val iconPath = FileUtils.findFile(
                    CommunityResManager.COMMUNITY_RESOURCE_PATH,
                    MD5Util.md5(likeIcon)
                )
                if (iconPath!=null) {
                    pagLike.gone()
                    ivLike.visible()
                    ivLike.load(iconPath)
                } else {
                    ivLike.setImageResource(R.drawable.ic_input_liked)
                }
            } else {
                ivLike.setImageResource(R.drawable.ic_input_liked)
            }
            if (!likeColorHex.isNullOrBlank()) {
                tvLikeNum.setTextColor(Resource.safeParseColor(likeColorHex))
            } else {
                tvLikeNum.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF485E))
            }
            if (isClick) {
                playLikePag(postInfo)
            }
        } else {
            ivLike.setImageResource(R.drawable.ic_preview_thumbup)
            tvLikeNum.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.ct_comment_pic_detail))
        }

        // Zero shows the "like" label instead of a number, and anything above 9999 shows "9999+".
        // Example: "12000" shows "9999+", while "-3" or "abc" clamp to 0 and show the label.
        val likeCount = maxOf(postInfo.praiseCount?.toIntOrNull() ?: 0, 0)
        if (likeCount == 0) {
            tvLikeNum.text = Resource.getString(com.tmall.campus.ui.R.string.post_like)
        } else {
            tvLikeNum.visible()
            tvLikeNum.text = if (likeCount > 9999) "9999+" else postInfo.praiseCount
        }
    }

    /**
     * When the post's topic passes CommunityFirstLikeUtil, a full-screen PAG dialog is shown with
     * the cached big icon path, which is null if not cached, and the like is recorded for that
     * topic. Otherwise the inline PAG view plays the default animation once.
     */
    private fun playLikePag(postInfo: PostInfo) {
        val topicId = postInfo.themeInfo?.matchedTopicId
        if (!topicId.isNullOrBlank() && CommunityFirstLikeUtil.canShowSpecialLike(topicId)) {
            val bigLikeIcon = postInfo.themeInfo?.bigSpLikeImg?.url
            val conventionLikeIcon =
                bigLikeIcon?.let { iconUrl ->
                    FileUtils.findFile(
                        CommunityResManager.COMMUNITY_RESOURCE_PATH,
                        MD5Util.md5(iconUrl)
                    )?.path
                }
            // The dialog needs an attached fragment for childFragmentManager. When detached,
            // neither the dialog nor the record happens.
            if (isAdded && !isDetached) {
                PAGAnimationDialog.newInstance(conventionLikeIcon,true).show(childFragmentManager)
                CommunityFirstLikeUtil.recordLike(topicId)
            }
        } else {
            pagLike.visible()
            pagLike.path = LIKE_POST_PAG
            pagLike.setRepeatCount(1)
            pagLike.safePlay()
            pagLike.addListener(PagLikeAnimationListener(pagLike))
        }
    }


    /**
     * isPraise is written first, then the count moves by one and a LikePostEvent carries the new
     * value. Example: "5" liked becomes "6" and sends (id, true, "6", source). Unliking at a count
     * of 0 sets isPraise to "false" and returns, leaving the count unchanged and sending no event.
     */
    private fun updateLikeNum(isLike: Boolean) {
        val postInfo = postInfo ?: return
        val likeCount = maxOf(0L, postInfo.praiseCount?.toLongOrNull() ?: 0L)
        postInfo.isPraise = isLike.toString()
        postInfo.praiseCount = if (isLike) {
            postInfo.id?.let {
                LiveEventBus.send(
                    LikePostEvent(it,true,(likeCount + 1).toString(),source),
                    false
                )
            }
            (likeCount + 1).toString()
        } else {
            if (likeCount <= 0) {
                return
            }
            postInfo.id?.let {
                LiveEventBus.send(
                    LikePostEvent(it,false, (likeCount - 1).toString(), source),
                    false
                )
            }
            (likeCount - 1).toString()
        }
    }

    /**
     * Renders the comment label with the same rules as likes: 0 or unparsable shows the "comment"
     * text, and above 9999 shows "9999+".
     */
    fun updateCommentStatus() {
        val postInfo = postInfo ?: return
        val commentCount = maxOf(postInfo.commentCount?.toIntOrNull() ?: 0, 0)
        if (commentCount == 0) {
            tvCommentNum.text = Resource.getString(R.string.post_comment)
        } else {
            tvCommentNum.visible()
            tvCommentNum.text = if (commentCount > 9999) "9999+" else postInfo.commentCount
        }
    }

    /**
     * Changes only the model. Callers run updateCommentStatus afterwards to redraw the label.
     */
    fun updateCommentNum() {
        val postInfo = postInfo ?: return

        val commentCount = maxOf(0L, postInfo.commentCount?.toLongOrNull() ?: 0L)
        postInfo.commentCount = (commentCount + 1).toString()
    }

    /**
     * Renders the flower total from pointLeaderboard with the same 0 and 9999+ rules as the other
     * counters.
     */
    fun updateFlowerStatus() {
        val postInfo = postInfo ?: return
        val giveCount = maxOf(postInfo.pointLeaderboard?.totalGivePoint?.toIntOrNull() ?: 0, 0)
        if (giveCount == 0) {
            tvFlowerNum.text = Resource.getString(R.string.send_flower)
        } else {
            tvFlowerNum.visible()
            tvFlowerNum.text = if (giveCount > 9999) "9999+" else postInfo.pointLeaderboard?.totalGivePoint
        }
    }

    /**
     * Does nothing when the post has no pointLeaderboard, so the value is then only displayed and
     * not kept.
     */
    fun updateFlowerNum(num:String) {
        postInfo?.run {
            pointLeaderboard?.totalGivePoint = num
        }
    }

    /**
     * Bound to viewLifecycleOwner, so the callback goes away with the view. When the panel is
     * open, back collapses it. Otherwise the callback disables itself before calling
     * activity.onBackPressed, so the dispatcher skips it and the default back handling runs
     * instead of calling it again.
     */
    fun initBackPress() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isDetailShowing) {
                    hideDetailFragment()
                } else {
                    isEnabled = false
                    activity?.onBackPressed()
                }
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner, onBackPressedCallback
        )
    }

    /**
     * Posted so it runs after the add transaction has given the detail fragment a view. If the
     * RecyclerView cannot be found, drag-to-close is simply not installed.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupDetailContainerTouchListener() {
        detailContainer.post {
            val rvPostDetail =
                detailFragment?.view?.findViewById<RecyclerView>(R.id.rv_post_detail) ?: return@post
            rvPostDetail.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                // A downward move is claimed only while the panel is open and the list is already
                // scrolled to its top. Other moves go to normal scrolling, and an upward move
                // clears isDragging.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    when (e.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startY = e.rawY
                            currentY = e.rawY
                            // 重置拖动状态
                            isDragging = false
                        }

                        MotionEvent.ACTION_MOVE -> {
                            val moveY = e.rawY
                            val deltaY = moveY - currentY
                            // 判断是否是向下滑动,且当前RecyclerView已经滑到顶部
                            if (deltaY > 0 && isSwipeGestureEnabled && !rv.canScrollVertically(-1)) {
                                // Returning true makes the RecyclerView send the rest of this
                                // gesture to onTouchEvent instead of scrolling.
                                isDragging = true
                                return true
                            } else if (deltaY < 0) {
                                isDragging = false
                            }
                        }
                    }
                    return false
                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    if (!isDragging || !isSwipeGestureEnabled) return

                    when (e.action) {
                        // The container follows the finger at half its distance from the start.
                        // Example: a finger 300 px below startY moves the panel 150 px.
                        MotionEvent.ACTION_MOVE -> {
                            val moveY = e.rawY
                            val deltaY = moveY - startY
                            // 只处理向下滑动
                            if (deltaY > 0) {
                                // 应用阻尼效果
                                val translation = deltaY * 0.5f
                                detailContainer.apply {
                                    visible()
                                    translationY = translation
                                }
                            }
                            currentY = moveY
                        }

                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // currentY holds the last move position. If the finger moved more than
                            // swipeThreshold below startY, the panel also collapses, after the
                            // container is animated back to 0.
                            val deltaY = currentY - startY
                            // 重置详情页位置
                            detailContainer.animate()
                                .translationY(0f)
                                .setDuration(200)
                                .start()
                            // 如果滑动距离超过阈值，关闭详情页
                            if (deltaY > swipeThreshold) {
                                hideDetailFragment()
                            }
                        }
                    }
                }

                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                    // 不需要特殊处理
                }
            })
        }
    }


}
