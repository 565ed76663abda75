/*
 * Renders one post card that switches between a vote layout and a plain post layout, each inflated
 * from its own ViewStub the first time it is needed. setData stores the post, the vote argument
 * and the source, then updateView shows the cover and picks a container. Each container method
 * looks up its child views again on every call and attaches its click handlers. The vote button's
 * look is derived from votePostArgument, so updateTotalTicketsLeft changes that argument and
 * restyles the button. Likes update the UI at once and report through onLikePostListener:
 * immediately on unlike, but only after the animation ends on like.
 */
package com.tmall.campus.community.topic.detail

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import com.alibaba.fastjson.JSON
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.didi.drouter.api.DRouter
import com.luck.picture.lib.entity.LocalMedia
import com.taobao.orange.util.MD5Util
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.community.ui.PostMediaDetailFragment
import com.tmall.campus.community.margin21
import com.tmall.campus.community.margin50
import com.tmall.campus.community.margin6
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.bean.VotePostViewSource
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.CommunitySourceType
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.community.CommunityResManager
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.TextUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.common.community.PostAudioView
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import org.libpag.PAGView

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, and all of them pass
 * straight through to CardView.
 */
class VotePostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    /**
     * The current post, null until setData runs; click handlers read it when tapped, so a rebound
     * card acts on its latest post.
     */
    private var postInfo: PostInfo? = null
    /**
     * Carries vote colours and the ticket count; may be null, in which case
     * VotePostUtils.defaultColor is passed as the colour fallback.
     */
    private var votePostArgument: VotePostArgument? = null

    /**
     * Invoked by the vote button in FEEDS source when VotePostUtils.isTicketsLeft returns false.
     */
    var onExchangeClick: (() -> Unit)? = null
    /**
     * Invoked after a toast by the vote button in any source other than FEEDS when no tickets are
     * left.
     */
    var onNoTicketsLeft: (() -> Unit)? = null
    /**
     * Receives the post id and the new liked state; true arrives only when the like animation
     * first ends.
     */
    var onLikePostListener: ((String?, Boolean) -> Unit)? = null

    // Views
    private lateinit var rootView: View
    /**
     * Inflated at most once, because the container reference is kept after the first inflate and
     * checked before inflating again.
     */
    private lateinit var voteViewStub: ViewStub
    private lateinit var postViewStub: ViewStub

    // Interaction Views
    private var ivLike: ImageView? = null
    /**
     * The like views are bound only in updatePostContainer, so likePost and updateLikeStatus
     * change nothing before the post layout has been shown.
     */
    private var tvLikeNum: TextView? = null
    private var pagLike: PAGView? = null
    private var llLike: LinearLayout? = null
    private var llPostUser: LinearLayout? = null

    // Content Views
    private var postContainer: View? = null
    /**
     * Shown in the post layout only when isRealTop parses strictly as true, and always hidden in
     * the vote layout.
     */
    private lateinit var tvToppingLabel: TextView
    private var tvTwoLineTitle: TextView? = null
    private var ivPostAvatar: AppCompatImageView? = null
    private var tvPostUserName: TextView? = null
    private lateinit var ivCover: AppCompatImageView
    private lateinit var ivPlayIcon: AppCompatImageView
    private lateinit var ivPlaceHolder: AppCompatImageView

    /**
     * Stays null until the vote layout is first needed, so postContainer?.gone() and
     * voteContainer?.gone() are no-ops for a layout never shown.
     */
    private var voteContainer: View? = null
    private var tvSingleLingTitle: TextView? = null
    private var ivVoteAvatar: AppCompatImageView? = null
    private var tvVoteUserName: TextView? = null
    private var tvVotedNum: TextView? = null
    /**
     * Its state is set by updateVoteButton, which can run again on its own without rebinding the
     * card.
     */
    private var tvButton: TextView? = null
    /**
     * Used by both layouts: each container method points it at its own audio view before calling
     * bindAudioView.
     */
    private var postAudioView: PostAudioView? = null
    private var llVoteUser: LinearLayout? = null

    /**
     * Styles the card, inflates the shared layout into it and binds the views both layouts use;
     * layout-specific views wait for their stubs.
     */
    init {
        radius = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_8)
        cardElevation = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_0)
        setCardBackgroundColor(Resource.getColor(R.color.white))
        rootView = LayoutInflater.from(context).inflate(R.layout.item_vote_post, this, true)
        voteViewStub = rootView.findViewById(R.id.viewstub_vote_container)
        postViewStub = rootView.findViewById(R.id.viewstub_post_container)
        
        // Common Views
        tvToppingLabel = rootView.findViewById(R.id.tv_topping)
        ivCover = rootView.findViewById(R.id.iv_cover)
        ivPlayIcon = rootView.findViewById(R.id.iv_play_icon)
        ivPlaceHolder = rootView.findViewById(R.id.iv_post_placeholder)
        
         // inflate with attachToRoot true returns the card itself, and an unattached view's
         // getRootView is itself, so this throttled click opens the post detail from anywhere on
         // the card.
         rootView.rootView.setOnThrottleClickListener {
            navigateToPostDetail()
        }

        // Builds a media list from mediaList and opens the media detail at index 0. Video entries
        // get an mp4 mime type and image entries jpeg. An entry of any other type is still added,
        // with no path or mime type.
        ivCover.setOnThrottleClickListener {
             val localMediaList = ArrayList<LocalMedia>()
             if (postInfo?.mediaList != null) {
                 postInfo?.mediaList?.forEach {
                     val media = LocalMedia()
                     if (it?.type == CommunitySourceType.VID.type) {
                        media.setPath(it.vidUrl)
                        media.setMimeType("video/mp4")
                    } else if (it?.type == CommunitySourceType.IMG.type) {
                        media.setPath(it.imgUrl)
                        media.setMimeType("image/jpeg")
                    }
                    localMediaList.add(media)
                }
            }

            // A missing or empty mediaList opens nothing.
            if (localMediaList.isNotEmpty()) {
                PostMediaDetailFragment.newInstance(
                    context,
                    0,
                    localMediaList,
                    postInfo
                )
            }
        }
    }

    /**
     * Decides the button styling and what happens when no tickets are left; stays FEEDS until
     * setData passes another source.
     */
    private var sourceType: VotePostViewSource = VotePostViewSource.FEEDS

    /**
     * All three fields are replaced before updateView runs, so passing a null votePostArgument
     * drops the previous one rather than keeping it.
     */
    fun setData(postInfo: PostInfo, votePostArgument: VotePostArgument?, source: VotePostViewSource = VotePostViewSource.FEEDS) {
        this.sourceType = source
        this.postInfo = postInfo
        this.votePostArgument = votePostArgument
        updateView()
    }

    fun updateTotalTicketsLeft(totalTicketsLeft: String) {
        // Text that is not a number becomes 0. If no argument is set, the count is discarded, but
        // the button is still restyled from the current state.
        votePostArgument?.totalTicketLeft = totalTicketsLeft.toIntOrNull() ?: 0
        updateVoteButton()
    }

    fun updateTotalVotedTimes(totalVotedTimes: String) {
        // Writes the string as given, without the TextUtil.formatVoteCount step used when binding;
        // this does nothing until the vote layout has been bound.
        tvVotedNum?.text = totalVotedTimes
    }


    /**
     * Receives the post id, vote id and option id when a logged-in user with tickets left taps
     * vote; it fires only if the post id is non-null.
     */
    var onVoteClickListener: ((String, String?, String?) -> Unit)? = null

    /**
     * The vote layout is used when postVote exists and either votePostType is VOTE or SEARCH, or
     * the source is POPUP. For example, a post with postVote and any other type gets the post
     * layout in FEEDS but the vote layout in POPUP. Any post without postVote always gets the post
     * layout.
     */
    private fun updateView() {
        showCover()

        if (postInfo?.postVote != null && postInfo?.votePostType == "VOTE") {
             updateVoteContainer()
        } else if (postInfo?.postVote != null && (postInfo?.votePostType == "SEARCH" || sourceType == VotePostViewSource.POPUP)) {
             updateVoteContainer()
         } else {
            updatePostContainer()
        }
    }

    /**
     * Visibility is switched before the postInfo null check, so the vote layout shows even when no
     * post is set.
     */
    fun updateVoteContainer() {
        if (voteContainer == null) {
            voteContainer = voteViewStub.inflate()
        }
        postContainer?.gone()
        voteContainer?.visible()
        val item = postInfo ?: return

        tvToppingLabel.gone()

        // These lookups search the whole card, while ll_user is looked up inside voteContainer
        // because the post layout uses the same id.
        tvSingleLingTitle = findViewById(R.id.tv_singleline_title)
        ivVoteAvatar = findViewById(R.id.iv_avatar)
        tvVoteUserName = findViewById(R.id.tv_user_name)
        tvVotedNum = findViewById(R.id.tv_vote_number)
        tvButton = findViewById(R.id.tv_button)
        llVoteUser = voteContainer?.findViewById<LinearLayout>(R.id.ll_user)

        item.content?.let { tvSingleLingTitle?.setExpressionText(it) }
        postAudioView = voteContainer?.findViewById<PostAudioView>(R.id.post_audio_view)
        bindAudioView(item.audioMediaInfo)
        // A blank or missing avatar URL falls back to UserCenter.getDefaultAvatar, and whichever
        // value is chosen is passed through toString.
        var avatarUrl: Any? = if (!item.user?.avatarUrl.isNullOrBlank()) item.user?.avatarUrl else UserCenter.getDefaultAvatar()
        ivVoteAvatar?.load(avatarUrl.toString(), com.tmall.campus.ui.R.drawable.avatar_placeholder, isCircle = true, transformation = CenterCrop())
        item.user?.campusNickName?.let { tvVoteUserName?.text = it }
        
        tvVotedNum?.setTextColor(Resource.safeParseColor(votePostArgument?.pageBgColor, VotePostUtils.defaultColor))
        
        // A missing or non-numeric totalVotedTimes is formatted as 0.
        val totalVotedTimes = item.postVote?.totalVotedTimes?.toIntOrNull() ?: 0
        tvVotedNum?.text = TextUtil.formatVoteCount(totalVotedTimes)

        updateVoteButton()

        // Only in POPUP does tapping the title open the detail page; in other sources the
        // card-wide click covers that.
        if (sourceType == VotePostViewSource.POPUP) {
            tvSingleLingTitle?.setOnThrottleClickListener {
                navigateToPostDetail()
            }
        }

        // With no post, nothing happens. Logged-out users go to login. With tickets, the vote
        // callback fires. Without tickets, FEEDS asks for an exchange, while other sources show a
        // toast and notify. The coroutine then waits 2000 ms before finishing.
        tvButton?.setOnThrottleClickListener {
            context.launch(Dispatchers.Main) {
                if (postInfo != null) {
                    if (UserCenter.isLogin()) {
                        if (VotePostUtils.isTicketsLeft(votePostArgument)) {
                            postInfo?.id?.let { postId ->
                                val voteId = postInfo?.postVote?.voteId
                                val optionId = postInfo?.postVote?.voteOptionId
                                onVoteClickListener?.invoke(postId, voteId, optionId)
                            }
                        } else {
                            if (sourceType == VotePostViewSource.FEEDS) {
                                onExchangeClick?.invoke()
                            } else {
                                ToastUtils.showToast(Resource.getString(R.string.no_ticket_left))
                                onNoTicketsLeft?.invoke()
                            }
                        }
                    } else {
                        UserCenter.startLogin()
                    }
                }
                delay(2000L)
            }
        }

        llVoteUser?.setOnThrottleClickListener {
             // A missing isOneself, or one that is not exactly true or false, counts as true, so
             // the profile opens as the user's own.
             val isMine = postInfo?.isOneself?.toBooleanStrictOrNull() ?: true
             PostDetailUtils.goProfilePostPage(context, isMine, postInfo?.user?.id)
        }
    }

    /**
     * Mirrors updateVoteContainer for the plain layout, with the same lazy inflate and visibility
     * swap before the null check.
     */
    fun updatePostContainer() {
        if (postContainer == null) {
            postContainer = postViewStub.inflate()
        }
        postContainer?.visible()
        voteContainer?.gone()
        val item = postInfo ?: return

        tvTwoLineTitle = findViewById(R.id.tv_title)
        ivPostAvatar = findViewById(R.id.iv_post_avatar)
        tvPostUserName = findViewById(R.id.tv_post_user_name)
        tvLikeNum = findViewById(R.id.tv_like_num)
        llLike = findViewById(R.id.ll_like)
        ivLike = findViewById(R.id.iv_like)
        pagLike = findViewById(R.id.pag_like)
        // Scoped to postContainer because the vote layout also has an ll_user.
        llPostUser = postContainer?.findViewById<LinearLayout>(R.id.ll_user)

        item.content?.let { tvTwoLineTitle?.setExpressionText(it) }
        postAudioView = postContainer?.findViewById<PostAudioView>(R.id.post_audio_view)
        bindAudioView(item.audioMediaInfo)
        var avatarUrl: Any? = if (!item.user?.avatarUrl.isNullOrBlank()) item.user?.avatarUrl else UserCenter.getDefaultAvatar()
        ivPostAvatar?.load(avatarUrl.toString(), com.tmall.campus.ui.R.drawable.avatar_placeholder, isCircle = true, transformation = CenterCrop())
        item.user?.campusNickName?.let { tvPostUserName?.text = it }

        // Restores the like icon and count from the post data and cancels any animation left over
        // from an earlier bind.
        postInfo?.let { updateLikeStatus(it) }

        if (item.isRealTop?.toBooleanStrictOrNull() == true) {
            tvToppingLabel.visible()
        } else {
            tvToppingLabel.gone()
        }

        // The post is read at tap time; logged-out users are sent to login and the like state is
        // left unchanged.
        llLike?.setOnThrottleClickListener {
            context.launch(Dispatchers.Main) {
                postInfo?.let {
                    if (UserCenter.isLogin()) {
                        likePost(it)
                    } else {
                        UserCenter.startLogin()
                    }
                }
            }
        }

        llPostUser?.setOnThrottleClickListener {
            // Same rule as in the vote layout: only a strict false for isOneself opens someone
            // else's profile.
            PostDetailUtils.goProfilePostPage(context, !(postInfo?.isOneself?.toBooleanStrictOrNull() == false), postInfo?.user?.id)
        }
    }

    /**
     * Ignored while the like animation is playing, so repeated taps cannot stack. A liked post is
     * unliked at once: the count is lowered and the listener is told false. Otherwise the liked
     * icon and raised count appear, the animation plays once, and the listener hears true at its
     * end. isPraise and praiseCount on data are not changed here.
     */
    fun likePost(data: PostInfo?) {
        if (data == null) return
        if (pagLike?.isPlaying == true) return
        if (data.isPraise?.toBooleanStrictOrNull() == true) {
            pagLike?.gone()
            ivLike?.visible()
            val countStr = handlePraiseCount(data.praiseCount, false)
            // A result of 0 hides the number instead of showing zero.
            if (countStr == "0") {
                tvLikeNum?.gone()
            } else {
                tvLikeNum?.visible()
                tvLikeNum?.text = countStr
            }
            ivLike?.setImageResource(com.tmall.campus.ui.R.drawable.ic_like)
            tvLikeNum?.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_666666))
            data.id?.let { onLikePostListener?.invoke(it, false) }
        } else {
            VibratorUtil.thumbUpVibration()
            pagLike?.visible()
            ivLike?.invisible()
            ivLike?.setImageResource(com.tmall.campus.ui.R.drawable.ic_liked)
            tvLikeNum?.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF485E))
            val countStr = handlePraiseCount(data.praiseCount, true)
            if (countStr == "0") {
                tvLikeNum?.gone()
            } else {
                tvLikeNum?.visible()
                tvLikeNum?.text = countStr
            }
            // Ensures the listener is told true only once, even if the end callback fires again
            // before removeListener takes effect.
            var isPlayEnd = false
            pagLike?.addListener(object : PAGView.PAGViewListener {
                override fun onAnimationStart(p0: PAGView?) {}
                override fun onAnimationEnd(p0: PAGView?) {
                    if (!isPlayEnd) {
                        data.id?.let { onLikePostListener?.invoke(it, true) }
                        pagLike?.removeListener(this)
                        isPlayEnd = true
                    }
                }
                override fun onAnimationCancel(p0: PAGView?) {}
                override fun onAnimationRepeat(p0: PAGView?) {}
                override fun onAnimationUpdate(p0: PAGView?) {}
            })
            pagLike?.setPath(SMALL_POST_LIKE_PAG)
            pagLike?.setRepeatCount(1)
            pagLike?.safePlay()
        }
    }

    /**
     * Blank, zero or non-numeric counts start from 0. Adding gives 0 to 1 and 41 to 42.
     * Subtracting floors at zero, so 5 goes to 4, 1 to 0 and 0 stays 0.
     */
    fun handlePraiseCount(count: String?, isPlus: Boolean): String {
        var praiseCountFormat = 0L
        if (!count.isNullOrBlank() && count != "0") {
            praiseCountFormat = count.toLongOrNull() ?: 0L
        }
        return if (isPlus) {
            (praiseCountFormat + 1).toString()
        } else {
            if (praiseCountFormat > 1) (praiseCountFormat - 1).toString() else "0"
        }
    }

    /**
     * Stops and hides the animation and shows the static icon. A liked post uses the themed icon
     * only if a file named by the MD5 of its URL already exists under COMMUNITY_RESOURCE_PATH;
     * otherwise it uses the built-in liked icon. The theme text colour is used when present.
     */
    fun updateLikeStatus(data: PostInfo) {
        pagLike?.stopAndReset()
        pagLike?.gone()
        ivLike?.visible()
        if (data.isPraise?.toBooleanStrictOrNull() == true) {
            val likeIconUrl = data.themeInfo?.spLikeImg?.url
            val likeTextColorHex = data.themeInfo?.likeTxtColor?.hex
            
            if (!likeIconUrl.isNullOrBlank()) {
                val localPath = FileUtils.findFile(CommunityResManager.COMMUNITY_RESOURCE_PATH, MD5Util.md5(likeIconUrl))
                if (localPath != null) {
                    pagLike?.gone()
                    ivLike?.visible()
                    ivLike?.load(localPath)
                } else {
                    ivLike?.setImageResource(R.drawable.ic_input_liked)
                }
            } else {
                ivLike?.setImageResource(R.drawable.ic_input_liked)
            }

            if (!likeTextColorHex.isNullOrBlank()) {
                tvLikeNum?.setTextColor(Resource.safeParseColor(likeTextColorHex))
            } else {
                tvLikeNum?.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF485E))
            }
        } else {
            ivLike?.setImageResource(com.tmall.campus.ui.R.drawable.ic_like)
            tvLikeNum?.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_666666))
        }
        // The raw praiseCount string is shown as is. It is hidden when it parses to 0 or less, or
        // is not a number.
        val praiseCount = data.praiseCount?.toIntOrNull() ?: 0
        if (Math.max(praiseCount, 0) == 0) {
            tvLikeNum?.gone()
        } else {
            tvLikeNum?.visible()
            tvLikeNum?.text = data.praiseCount
        }
    }

    /**
     * Hides the audio view when there is no info or the URL is blank.
     */
    fun bindAudioView(audioMediaInfo: PostInfo.AudioMediaInfo?) {
        if (audioMediaInfo == null || audioMediaInfo.audioUrl.isNullOrBlank()) {
            postAudioView?.gone()
            return
        }
        postAudioView?.visible()
        postAudioView?.audioMediaInfo = audioMediaInfo
        // Duration is parsed as decimal seconds and rounded with roundToInt, so 12.4 gives 12,
        // 12.5 gives 13, and a missing or non-numeric value gives 0.
        val seconds = audioMediaInfo.audioInfo?.duration?.toDoubleOrNull()?.roundToInt() ?: 0
        postAudioView?.setTimeOnly(seconds)
        // Play taps are logged with the current post serialised to JSON.
        postAudioView?.setOnPlayClickListener {
            Logger.viewClick(
                "page_topic_detail",
                BlockEnum.POST_VOICE_PLAY.block,
                "postModel" to JSON.toJSONString(postInfo)
            )
        }
    }

    /**
     * Opens the detail route with the post id, its preload value and the whole post; with no post,
     * all three extras are null.
     */
    fun navigateToPostDetail() {
        DRouter.build("/post/detail")
            .putExtra("postId", postInfo?.id)
            .putExtra("preload", postInfo?.preload)
            .putExtra("postInfo", postInfo)
            .start(context)
    }

    /**
     * Only the first media item decides the cover. A video type shows the play icon, and that
     * item's imgUrl is loaded when non-null. A missing or empty list shows the placeholder and
     * hides both the cover and the play icon.
     */
    fun showCover() {
        val mediaInfoList = postInfo?.mediaList
        if (mediaInfoList != null && mediaInfoList.isNotEmpty()) {
            ivPlaceHolder.gone()
             ivCover.visible()
            val mediaType = mediaInfoList[0]?.type
            if (mediaType == CommunitySourceType.VID.type) {
                 ivPlayIcon.visible()
            } else {
                 ivPlayIcon.gone()
            }
            val coverUrl = mediaInfoList[0]?.imgUrl
            coverUrl?.let { ivCover.load(it) }
        } else {
            ivPlaceHolder.visible()
             ivCover.gone()
             ivPlayIcon.gone()
        }
    }

    /**
     * In FEEDS the checks run in order: ended, not started, no tickets, then normal vote, and the
     * first match wins. Other sources always get the enabled normal vote style. All styles use
     * pill corners of margin50 and the page colour from votePostArgument.
     */
    fun updateVoteButton() {
        val pageBgColor = Resource.safeParseColor(votePostArgument?.pageBgColor, VotePostUtils.defaultColor)
        val radius = margin50.toFloat()
        if (sourceType == VotePostViewSource.FEEDS) {
            if (VotePostUtils.isVoteEnd(votePostArgument)) {
                tvButton?.let { btn ->
                    btn.setPadding(margin21, btn.paddingTop, margin21, btn.paddingBottom)
                    val bg = GradientDrawable().apply {
                        // Alpha 127 of 255 draws the page colour at about half opacity for the
                        // disabled states.
                        setColor(ColorUtils.setAlphaComponent(pageBgColor, 127))
                        cornerRadius = radius
                    }
                    btn.background = bg
                    btn.setTextColor(Resource.getColor(R.color.white))
                    btn.text = Resource.getString(R.string.activity_end)
                    btn.isEnabled = false
                }
            } else if (!VotePostUtils.isVoteStart(votePostArgument)) {
                tvButton?.let { btn ->
                    btn.setPadding(margin21, btn.paddingTop, margin21, btn.paddingBottom)
                    val bg = GradientDrawable().apply {
                        setColor(ColorUtils.setAlphaComponent(pageBgColor, 127))
                        cornerRadius = radius
                    }
                    btn.background = bg
                    btn.setTextColor(Resource.getColor(R.color.white))
                    btn.text = Resource.getString(R.string.vote_not_start)
                    btn.isEnabled = false
                }
            } else if (!VotePostUtils.isTicketsLeft(votePostArgument)) {
                tvButton?.let { btn -> 
                    btn.setPadding(margin6, btn.paddingTop, margin6, btn.paddingBottom)
                    val bg = GradientDrawable().apply {
                         setColor(Color.WHITE)
                         // The stroke width is rounded to whole pixels.
                         setStroke(Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_0_5).roundToInt(), pageBgColor)
                         cornerRadius = radius                    
                    }
                    btn.background = bg
                    btn.setTextColor(pageBgColor)
                    btn.text = Resource.getString(R.string.flower_exchange_vote)
                    btn.isEnabled = true
                }
            } else {
                tvButton?.let { btn ->
                    btn.setPadding(margin21, btn.paddingTop, margin21, btn.paddingBottom)
                    val bg = GradientDrawable().apply {
                        setColor(pageBgColor)
                        cornerRadius = radius
                    }
                    btn.background = bg
                    btn.setTextColor(Resource.getColor(R.color.white))
                    btn.text = Resource.getString(R.string.vote)
                    btn.isEnabled = true
                }
            }
        } else {
            // Outside FEEDS, neither end nor start is checked here, so the button stays enabled
            // and the click handler alone decides by ticket count.
            tvButton?.let { btn ->
                btn.setPadding(margin21, btn.paddingTop, margin21, btn.paddingBottom)
                val bg = GradientDrawable().apply {
                     setColor(pageBgColor)
                     cornerRadius = radius
                }
                btn.background = bg
                btn.setTextColor(Resource.getColor(R.color.white))
                btn.text = Resource.getString(R.string.vote)
                btn.isEnabled = true
            }
        }
    }

    companion object {
        /**
         * Path passed to PAGView.setPath for the one-shot like animation.
         */
        const val SMALL_POST_LIKE_PAG = "assets://pag/small_post_like.pag"
    }
}
