/*
 * Shows a recommended user as a card that morphs between a narrow and a wide layout as its width
 * moves between two widths. setData stores the user and both widths, and bindData fills the
 * avatar, names, follow buttons and introduction text. Size changes go through updateViewChange,
 * which posts a pass that scales the avatar margin and fades or swaps views by how far the width
 * is past shrinkWidth; at exactly shrinkWidth, resetView restores the narrow state. A follow click
 * only reports the id and current status to onFollowListener, and the label changes only when
 * updateFollowStatus is called. Each layout pass also plays the PAG avatar animation while the
 * view is fully on screen and stops it otherwise.
 */
package com.tmall.campus.community.recommend.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.margin100
import com.tmall.campus.community.margin80
import com.tmall.campus.community.recommend.adapter.UserTagAdapter
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.getCorrectDp
import org.libpag.PAGView

class UserRecommendView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attributeSet, defStyle) {
    /**
     * Lazy because this property is declared before the init block: looking it up eagerly would
     * read mRootView before initView assigns it. The first access happens in onLayout.
     */
    private val pagAvatar by lazy {
        mRootView.findViewById<PAGView>(R.id.pag_avatar)
    }
    /**
     * Read by bindData, the click handlers and updateIntroduction, so replacing it without calling
     * bindData leaves the old content on screen.
     */
    var data: PostUserInfo? = null

    private lateinit var rvTags: RecyclerView
    private lateinit var tvIntroduce: TextView
    private lateinit var groupIntroduce: Group
    private lateinit var tvFollowShrink: TextView
    private lateinit var tvFollowExpand: TextView
    private lateinit var ivTitle: ImageView
    private lateinit var ivAvatar: ImageView
    private lateinit var ivStar: ImageView
    private lateinit var tvShrinkNickName: TextView
    private lateinit var tvShrinkCampusName: TextView
    private lateinit var tvExpandNickName: TextView
    private lateinit var tvExpandCampusName: TextView

    var onFollowListener: ((postId: String, followStatus: String) -> Unit)? = null

    private lateinit var mRootView: View
    /**
     * Stays 0 until setData runs. updateViewChange measures every width as a distance from this
     * value.
     */
    private var shrinkWidth: Int = 0

    /**
     * The width at which the wide layout is fully shown. expandWidth minus shrinkWidth is the
     * maxDeltaWidth that every fade and shift is scaled against.
     */
    private var expandWidth: Int = 0

    private var tagAdapter: UserTagAdapter? = null

    /**
     * The avatar's margin from the inflated layout, captured once. It is the base for the shift in
     * updateAvatarLayoutParams and the value resetView restores.
     */
    private var ivAvatarLeftMargin = 0

    /**
     * Limits the first-layout width check in onLayout to a single run.
     */
    private var inited = false

    init {
        initView(context)
    }

    /**
     * Stores the widths before binding, so the next width update scales against them. It does not
     * reapply the width state itself; that waits for a size change or the first layout.
     */
    fun setData(
        postUserInfo: PostUserInfo,
        shrinkWidth: Int,
        expandWidth: Int
    ) {
        this.data = postUserInfo
        this.shrinkWidth = shrinkWidth
        this.expandWidth = expandWidth
        bindData()
    }

    /**
     * Both buttons always get the same label and background. The raw status is written first and
     * then replaced by the matching constant, so any unrecognised value, including an empty
     * string, is stored as UNFOLLOW.
     */
    fun updateFollowStatus(followStatus: String) {
        data?.followedStatus = followStatus
        if (followStatus == FollowStatus.FOLLOWED.status) {
            data?.followedStatus = FollowStatus.FOLLOWED.status
            tvFollowShrink.text = Resource.getString(com.tmall.campus.ui.R.string.post_attentioned)
            tvFollowExpand.text = Resource.getString(com.tmall.campus.ui.R.string.post_attentioned)
            tvFollowShrink.background = Resource.getDrawable(R.drawable.bg_btn_post_unselected)
            tvFollowExpand.background = Resource.getDrawable(R.drawable.bg_btn_post_unselected)
        } else if (followStatus == FollowStatus.ALL_FOLLOWED.status) {
            data?.followedStatus = FollowStatus.ALL_FOLLOWED.status
            tvFollowShrink.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_each_other)
            tvFollowExpand.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_each_other)
            tvFollowShrink.background = Resource.getDrawable(R.drawable.bg_btn_post_unselected)
            tvFollowExpand.background = Resource.getDrawable(R.drawable.bg_btn_post_unselected)
        } else if (followStatus == FollowStatus.FANS_FOLLOWED.status) {
            data?.followedStatus = FollowStatus.FANS_FOLLOWED.status
            tvFollowShrink.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_back)
            tvFollowExpand.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_back)
            tvFollowShrink.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
            tvFollowExpand.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
        } else {
            data?.followedStatus = FollowStatus.UNFOLLOW.status
            tvFollowShrink.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention)
            tvFollowExpand.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention)
            tvFollowShrink.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
            tvFollowExpand.background = Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
        }
    }

    private fun initView(context: Context) {
        // With attachToRoot true, inflate returns this view itself, so mRootView and the lookups
        // below search this card's own children.
        mRootView = LayoutInflater.from(context).inflate(
            R.layout.view_user_recommend,
            this,
            true
        )
        rvTags = mRootView.findViewById(R.id.rv_tags)
        tvIntroduce = mRootView.findViewById(R.id.tv_introduce)
        groupIntroduce = mRootView.findViewById(R.id.group_introduce)
        tvFollowShrink = mRootView.findViewById(R.id.tv_follow_shrink)
        tvFollowExpand = mRootView.findViewById(R.id.tv_follow_expand)
        ivTitle = mRootView.findViewById(R.id.iv_title)
        ivAvatar = mRootView.findViewById(R.id.iv_avatar)
        ivStar = mRootView.findViewById(R.id.iv_star)
        tvShrinkNickName = mRootView.findViewById(R.id.tv_nickname_shrink)
        tvShrinkCampusName = mRootView.findViewById(R.id.tv_campus_shrink)
        tvExpandNickName = mRootView.findViewById(R.id.tv_nickname_expand)
        tvExpandCampusName = mRootView.findViewById(R.id.tv_campus_expand)
        // Must come after the lookups above, because it reads ivAvatar's layout params.
        initLayoutParams()
        initTags()
        registerListeners(context)
    }

    fun initLayoutParams() {
        // The layout params are ConstraintLayout's own LayoutParams, inherited by this class.
        ivAvatarLeftMargin = (ivAvatar.layoutParams as LayoutParams).leftMargin

        // 设置展开参数部分不可见
        tvExpandCampusName.alpha = 0f
        tvExpandNickName.alpha = 0f
    }

    private fun registerListeners(context: Context) {
        // Both follow buttons share one rule: the listener fires only when data, its id and its
        // followedStatus are all non-null.
        tvFollowShrink.setOnThrottleClickListener {
            data?.let {
                it.id?.let { id ->
                    it.followedStatus?.let { status ->
                        onFollowListener?.invoke(id, status)
                    }
                }
            }
        }

        tvFollowExpand.setOnThrottleClickListener {
            data?.let {
                it.id?.let { id ->
                    it.followedStatus?.let { status ->
                        onFollowListener?.invoke(id, status)
                    }
                }
            }
        }
        // A click on the card logs a view-click event with the bound user's data. It then opens
        // that user's profile page, but only when the id is non-null.
        setOnThrottleClickListener {
            data?.let {
                Logger.viewClick(
                    "Page_zdz_homepage",
                    BlockEnum.RECOMMEND_CARD.block,
                    UTDataUtil.getArgsData(null, it)
                )
            }
            data?.let {
                it.id?.let { id ->
                    PostDetailUtils.goProfilePostPage(context, false, id)
                }
            }
        }
    }


    /**
     * Sets the asset path each time playback starts. A repeat count of 0 makes PAGView loop
     * without end.
     */
    private fun initPAGView() {
        pagAvatar.path = USER_AVATAR_PAG
        pagAvatar.repeatCount = 0
    }

    /**
     * Fills content only: which of introduction, tags or reason text is visible is decided later
     * by updateIntroduction from the width. Does nothing when data is null.
     */
    fun bindData() {
        data?.let { data ->
            ivTitle.setImageDrawable(null)
            data.recommendReason?.let {
                // The title icon is set only for these two reason types. Otherwise it stays
                // cleared, so a recycled view does not show an earlier icon.
                if (it.type == "COMMON_ACTIVE_STAR" || it.type == "GREAT_ACTIVE_STAR") {
                    ivTitle.load(R.drawable.ic_active_star)
                }
            }
            // A null URL falls back to the default avatar from UserCenter.
            val avatarUrl = if (data.avatarUrl == null) {
                UserCenter.getDefaultAvatar()
            } else {
                data.avatarUrl
            }

            ivAvatar.load(avatarUrl)

            // The names are written only when non-null, so a null value leaves whatever text the
            // view showed before.
            data.campusName?.let {
                tvShrinkCampusName.text = it
                tvExpandCampusName.text = it
            }
            data.campusNickName?.let {
                tvShrinkNickName.text = it
                tvExpandNickName.text = it
            }
            // A null status is shown as unfollowed, like any other unknown status.
            updateFollowStatus(data.followedStatus ?: "")
            // 个性签名
            if (data.introduction.isNullOrBlank()) {
                // 标签签名
                if (data.personalityLabels.isNullOrEmpty()) {
                    // 推荐理由
                    tvIntroduce.text = data.recommendReason?.desc
                } else {
                    // Tags reach the adapter only when there is no introduction and the list is
                    // non-empty, matching the precedence used in updateIntroduction.
                    data.personalityLabels?.let {
                        tagAdapter?.setData(it)
                    }
                }
            } else {
                tvIntroduce.text = data.introduction
            }
        }
    }

    fun initTags() {
        tagAdapter = UserTagAdapter()
        // A horizontal list, so the tags scroll sideways in one row.
        rvTags.adapter = tagAdapter
        val manager = LinearLayoutManager(rvTags.context).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }
        rvTags.layoutManager = manager
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs on every layout pass. It starts the animation only when it is not already playing,
        // so relayouts do not restart it.
        if (isTotalOnScreen(pagAvatar)) {
            if (!pagAvatar.isPlaying) {
                initPAGView()
                pagAvatar.safePlay()
            }
        } else {
            pagAvatar.stopAndReset()
        }
        // Only on the first layout: a card laid out directly at expandWidth gets the wide state at
        // once. Any other first width is left as inflated.
        if (inited.not()) {
            val width = right - left
            if (width == expandWidth) {
                updateViewChange(expandWidth)
            }
            inited = true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Every size change, including the first measurement, is passed on so the layout tracks
        // the current width.
        updateViewChange(w)
    }

    /**
     * Posting moves these layout-param and visibility changes out of the current layout or size
     * callback into a later frame. Example: with shrink 300 and expand 600, a new width of 450
     * gives deltaWidth 150 and maxDeltaWidth 300.
     */
    fun updateViewChange(newWidth: Int) {
        post {
            if (newWidth == this@UserRecommendView.shrinkWidth) {
                resetView()
                return@post
            }
            val deltaWidth = newWidth - this@UserRecommendView.shrinkWidth
            val maxDeltaWidth = this@UserRecommendView.expandWidth - this@UserRecommendView.shrinkWidth
            updateAvatarLayoutParams(maxDeltaWidth, deltaWidth)
            updateCampsAndNickname(maxDeltaWidth, deltaWidth)
            updateFollowLayoutParams(maxDeltaWidth, deltaWidth)
            updateIntroduction(maxDeltaWidth, deltaWidth)
        }
    }

    fun updateAvatarLayoutParams(maxDeltaWidth: Int, deltaWidth: Int) {
        val layoutParams = ivAvatar.layoutParams as LayoutParams
        // The margin shrinks in proportion to deltaWidth. At deltaWidth equal to maxDeltaWidth it
        // reaches ivAvatarLeftMargin minus getCorrectDp(190), and at 0 it equals the original
        // margin.
        layoutParams.marginStart =
            (ivAvatarLeftMargin - getCorrectDp(190) / maxDeltaWidth * deltaWidth).toInt()
        ivAvatar.layoutParams = layoutParams
    }

    fun updateCampsAndNickname(maxDeltaWidth: Int, deltaWidth: Int) {
        // 改变透明度
        tvShrinkNickName.alpha = 1 - deltaWidth.toFloat() / margin80
        tvShrinkCampusName.alpha = 1 - deltaWidth.toFloat() / margin80
        // 文字展开部分随着宽度增加而趋于可见
        if (deltaWidth > margin100) {
            tvExpandCampusName.visible()
            tvExpandNickName.visible()
            // The fade-in starts at margin100 and completes at maxDeltaWidth. Halfway between the
            // two, alpha is 0.5.
            tvExpandNickName.alpha =
                1.0f / (maxDeltaWidth - margin100) * (deltaWidth - margin100)
            tvExpandCampusName.alpha =
                1.0f / (maxDeltaWidth - margin100) * (deltaWidth - margin100)

        } else {
            // At or below margin100 the wide texts are hidden and their alpha is zeroed, so they
            // fade in from nothing next time.
            tvExpandCampusName.gone()
            tvExpandNickName.gone()
            tvExpandNickName.alpha = 0f
            tvExpandCampusName.alpha = 0f
        }
    }

    fun updateFollowLayoutParams(maxDeltaWidth: Int, deltaWidth: Int) {
        // 宽度增加趋于可见
        if (deltaWidth > margin80) {
            tvFollowExpand.visible()
            tvFollowShrink.gone()
            ivStar.visible()
            tvFollowExpand.alpha =
                1.0f / (maxDeltaWidth - margin80) * (deltaWidth - margin80)
            ivStar.alpha =
                1.0f / (maxDeltaWidth - margin80) * (deltaWidth - margin80)
        } else {
            tvFollowShrink.visible()
            tvFollowExpand.gone()
            ivStar.gone()
            // Below margin80 the narrow button fades out with the same slope as the narrow name
            // texts.
            tvFollowShrink.alpha =
                1 - 1.0f / margin80 * deltaWidth
        }
    }

    /**
     * Shows one of three: the introduction with its group, the tag list, or tvIntroduce alone
     * holding the recommend reason text. The precedence matches bindData. Everything stays hidden
     * until deltaWidth passes margin100.
     */
    fun updateIntroduction(maxDeltaWidth: Int, deltaWidth: Int) {
        data?.let { data ->
            if (deltaWidth > margin100) {
                // 个性签名
                if (data.introduction.isNullOrBlank().not()) {
                    tvIntroduce.visible()
                    groupIntroduce.visible()
                    rvTags.gone()
                    tvIntroduce.alpha =
                        1.0f / (maxDeltaWidth - margin100) * (deltaWidth - margin100)
                    groupIntroduce.alpha =
                        1.0f / (maxDeltaWidth - margin100) * (deltaWidth - margin100)
                } else {
                    // 标签签名
                    if (data.personalityLabels.isNullOrEmpty()) {
                        groupIntroduce.gone()
                        rvTags.gone()
                        tvIntroduce.visible()
                        tvIntroduce.alpha =
                            1.0f / (maxDeltaWidth - margin100) * (deltaWidth - margin100)
                    } else {
                        tvIntroduce.gone()
                        groupIntroduce.gone()
                        rvTags.visible()
                        rvTags.alpha =
                            1.0f / (maxDeltaWidth - margin100) * (deltaWidth - margin100)
                    }
                }
            } else {
                tvIntroduce.gone()
                rvTags.gone()
                groupIntroduce.gone()
            }
        }
    }

    /**
     * Called when the width equals shrinkWidth exactly. It hides all the wide-only views and
     * restores the narrow texts at full alpha.
     */
    fun resetView() {
        tvShrinkCampusName.alpha = 1f
        tvShrinkNickName.alpha = 1f
        tvFollowShrink.alpha = 1f
        tvFollowShrink.visible()
        ivStar.gone()
        tvIntroduce.gone()
        rvTags.gone()
        groupIntroduce.gone()
        tvFollowExpand.gone()
        tvExpandNickName.gone()
        tvExpandCampusName.gone()
        val layoutParams = ivAvatar.layoutParams as LayoutParams
        // Both margins are restored, because updateAvatarLayoutParams changes only marginStart.
        layoutParams.leftMargin = ivAvatarLeftMargin
        layoutParams.marginStart = ivAvatarLeftMargin
        ivAvatar.layoutParams = layoutParams
    }

    fun isTotalOnScreen(view: View): Boolean {
        val rect = Rect()
        // Returns false when the view is clipped out entirely.
        val visible = view.getGlobalVisibleRect(rect)
        // True only when nothing is clipped: the visible rect must match the view's full width and
        // height, so a half-scrolled card counts as off screen.
        return visible && rect.width() == view.width && rect.height() == view.height
    }

    companion object {
        const val TAG = "UserRecommendView"
        /**
         * Asset path of the avatar animation assigned in initPAGView.
         */
        const val USER_AVATAR_PAG = "assets://pag/recommend_avatar.pag"
    }
}
