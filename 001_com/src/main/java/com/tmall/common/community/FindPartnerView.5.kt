package com.tmall.common.community

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.taobao.orange.util.MD5Util
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.widget.community.CommunityResManager
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.setPostContent
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle

/**
 * 找搭子发帖卡片样式
 */
class FindPartnerView(context: Context) : LinearLayout(context) {

    // 根布局
    lateinit var clPost: ConstraintLayout
    // 内容区
    lateinit var clPhoto: ConstraintLayout
    lateinit var llTail: LinearLayout
    lateinit var tvPostContent: TextView

    // 发帖人信息
    lateinit var clAttention: ConstraintLayout
    lateinit var tvNickName: TextView
    lateinit var tvSchool: TextView
    lateinit var ivOfficialAuth: ImageView
    lateinit var ivGender: ImageView
    lateinit var ivAvatar: ImageView

    // 状态、标签与链接
    lateinit var clChat: ConstraintLayout
    lateinit var clRetract: ConstraintLayout
    lateinit var clSameSchoolTag: ConstraintLayout
    lateinit var clTopping: ConstraintLayout
    lateinit var clVerCompatibility: ConstraintLayout
    lateinit var flAiRealTag: FrameLayout
    lateinit var flAiTag: FrameLayout
    lateinit var flBenefitLink: FrameLayout
    lateinit var flLinkTag: FrameLayout
    lateinit var ivMore: ImageView
    lateinit var ivPostStatus: ImageView
    lateinit var ivSpecialLink: ImageView
    lateinit var llCommonLink: LinearLayout
    lateinit var tvAiContent: TextView
    lateinit var tvAiRealContent: TextView
    lateinit var tvBenefitTitle: TextView
    lateinit var tvCommonTitle: TextView

    @JvmField
    var pageName: String? = null
    @JvmField
    var source: FindPartnerSource? = null

    /**
     * These dimensions are resolved to pixels once per view instance and reused on each update.
     */
    @JvmField
    val margin58 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_58).toInt()
    @JvmField
    val margin12 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()
    @JvmField
    val margin28 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_28).toInt()
    @JvmField
    val margin84 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_84).toInt()

    /**
     * 刷新数据
     * */
    fun updateViewData(data: PostInfo) {
        // 根据来源调整边距
        clPost.apply {
            val layoutParams = layoutParams as ConstraintLayout.LayoutParams
            // The post detail and media preview screens get a 12dp margin on both sides. Every
            // other source, including a null source, gets a 58dp start margin and a 24dp end
            // margin (margin12 * 2).
            if (source == FindPartnerSource.POST_DETAIL || source == FindPartnerSource.MEDIA_PREVIEW_DETAIL) {
                layoutParams.marginStart = margin12
                layoutParams.marginEnd = margin12
            } else {
                layoutParams.marginStart = margin58
                layoutParams.marginEnd = margin12 * 2
            }
            // Assigning layoutParams back is what applies the new margins and requests a relayout.
            // Changing the fields alone does not.
            this.layoutParams = layoutParams
        }
        data.user?.let { user ->
            // 头像
            val avatar = when {
                // A null or blank avatar URL falls back to the default avatar from the user
                // center. If that is also missing, an empty string is used and the placeholder is
                // shown.
                !user.avatarUrl.isNullOrBlank() -> user.avatarUrl
                else -> getUserCenter()?.getDefaultAvatar().orEmpty()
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
            // The VIP style is applied even when campusNickName is null and the text is left
            // unchanged.
            tvNickName.applyVipNicknameStyle(user.vipType)

            val type = user.socialAuthType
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
            // 非本人帖子才展示关注状态
            if (data.isOneself?.toBooleanStrictOrNull() == false) {
                // 展示关注状态
                clAttention.visible()
                // clAttention was just made visible. If followedStatus is null, it is hidden
                // again, so a post without a follow state never shows the block.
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
        // Only media whose type is "IMG" or "VID" is passed on. A null mediaList passes null.
        addPostPhotoView(imageList)
        // 组局中状态
        (ivPostStatus.layoutParams as ConstraintLayout.LayoutParams).apply {
            // toBooleanStrictOrNull accepts only the exact strings "true" and "false". A null or
            // any other value counts as not one's own post, so the chat button is shown and the
            // status icon gets the 84dp end margin. clChat is made invisible rather than gone, so
            // it still takes up its space.
            if (data.isOneself?.toBooleanStrictOrNull() == true) {
                clChat.invisible()
                marginEnd = margin28
            } else {
                clChat.visible()
                marginEnd = margin84
            }
            ivPostStatus.layoutParams = this
        }
        // Only the exact value "1" shows the teamed icon.
        if (data.teamStatus == "1") {
            ivPostStatus.setImageResource(com.tmall.campus.ui.R.drawable.ic_teamed)
            ivPostStatus.visible()
        } else {
            ivPostStatus.gone()
        }

        // 设置【三个点、回复按钮、置顶标签】 是否展示/隐藏
        when {
            source == FindPartnerSource.POST_DETAIL -> {
                ivMore.gone()
                clRetract.gone()
                llTail.gone()
                // On post detail, the topping tag follows isRealTop. The more button, retract and
                // tail are always hidden.
                if (data.isRealTop?.toBooleanStrictOrNull() == true) clTopping.visible() else clTopping.gone()
            }
            source == FindPartnerSource.TOPIC_DETAIL -> {
                // 话题详情显示位置区别
                llTail.visible()
                ivMore.visible()
                // In topic detail, retract is shown together with the topping tag.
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
                // In other lists, a real top post swaps the more button for the topping tag and
                // retract.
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

        if (data.isAI?.toBooleanStrictOrNull() == true) {
            if (CommunityUIUtils.enableAISwitchOpen()) {
                flAiTag.visible()
            } else {
                flAiTag.gone()
            }
            // The category text is set even when the switch keeps the tag hidden.
            data.aiCategoryName?.let { tvAiContent.text = it }
        } else {
            flAiTag.gone()
        }

        if (data.aiPhotoStyle != null) {
            if (CommunityUIUtils.enableAISwitchOpen()) {
                flAiRealTag.visible()
                // This must run after the isAI block. When the switch is on, the real-photo tag
                // replaces the AI tag that was shown above.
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
        if (data.isGroupBuyPost()) {
            // This runs after addPostPhotoView, so group-buy posts hide the media area that was
            // just filled. The media preview source also hides clPhoto.
            clPhoto.gone()
            flLinkTag.gone()
        } else {
            // 捆绑链接
            data.linkTags?.firstOrNull()?.let { link ->
                flLinkTag.visible()
                if (link.linkType == "WELFARE_ACTIVITY") {
                    // 福利跳转
                    flBenefitLink.visible()
                    llCommonLink.gone()
                    // A null or blank title becomes an empty string. Either way, the benefit link
                    // row stays visible.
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
            // Detail and media preview screens use the large detail image. All other sources use
            // the feed thumbnail.
            source == FindPartnerSource.POST_DETAIL ||
                    source == FindPartnerSource.MEDIA_PREVIEW_DETAIL -> {
                data.themeInfo?.detailLinkImg?.url
            }
            else -> data.themeInfo?.feedLinkImg?.url
        }
        url?.let {
            ivSpecialLink.visible()
            // The special-link image is looked up in the community resource folder by the MD5 of
            // its URL. It is loaded only when that file exists. Otherwise the view is still made
            // visible but nothing new is loaded into it.
            val file = FileUtils.findFile(
                CommunityResManager.COMMUNITY_RESOURCE_PATH,
                MD5Util.md5(it)
            )
            file?.let { ivSpecialLink.load(file) }
        } ?: run {
            ivSpecialLink.gone()
        }

        // These updates run after the layout and tag visibility above have been set.
        updateLikeStatus(data)
        updateCommentStatus(data)
        updateVoteView(data)
        updateFlowerList(data.pointLeaderboard, false)
        processFlowerGuide()
        updatePaidGoods(data)
        updateAudioPlayView(data)
        updateCouponCardView(data)
    }
}
