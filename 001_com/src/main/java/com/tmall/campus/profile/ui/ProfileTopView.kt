/*
 * Builds a profile header as a ConstraintLayout that inflates its own layout and shows the avatar,
 * nickname, campus name or verification capsule, and three social counts. setUserInfo is the main
 * entry point. It works out a membership tier from the member info and writes the nickname. It
 * then shows either the authenticated or the unauthenticated block and repaints colors, arrows,
 * the VIP badge and the avatar border from that tier. The tier and the last user info are fields
 * that the theme and avatar methods read, so they must be stored before those methods run. Counts
 * come in separately through setSocialInfo, and clicks are handed to nullable callback properties
 * that the host assigns.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.UserInfo
import com.tmall.campus.utils.TextUtil

class ProfileTopView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private lateinit var ivAvatar: ImageView
    private lateinit var ivAvatarVip: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var clAuthCapsule: LinearLayout
    private lateinit var tvAuthCapsuleText: TextView
    private lateinit var ivAuthCapsuleArrow: ImageView
    private lateinit var tvCampusName: TextView
    private lateinit var ivProfile: ImageView
    private lateinit var tvFollowNum: TextView
    private lateinit var tvFollowLabel: TextView
    private lateinit var tvFansNum: TextView
    private lateinit var tvFansLabel: TextView
    private lateinit var tvThumbNum: TextView
    private lateinit var tvThumbLabel: TextView

    var onStudentAuthClickListener: (() -> Boolean)? = null
    var onToProfilePostClickListener: (() -> Unit)? = null
    var onEditUserInfoClickListener: (() -> Unit)? = null

    /**
     * Last user passed to setUserInfo; null after clearUserUI, which also stops applyMemberTheme
     * from reloading the avatar.
     */
    private var currentUserInfo: UserInfo? = null
    /**
     * Tier read by applyMemberTheme, updateAvatarVipIcon and loadAvatar; changing it has no
     * visible effect until applyMemberTheme runs.
     */
    private var currentMemberType: ProfileMemberType = ProfileMemberType.NONE
    /**
     * Nickname width as declared in the inflated layout, kept so adjustUserNameWidth can undo an
     * earlier shrink.
     */
    private var userNameOriginalWidth = 0

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // attachToRoot is true, so the returned root is this view and the children are found
        // inside it.
        val root = LayoutInflater.from(context).inflate(R.layout.view_profile_top, this, true)

        ivAvatar = root.findViewById(R.id.iv_avatar)
        ivAvatarVip = root.findViewById(R.id.iv_avatar_vip)
        tvUserName = root.findViewById(R.id.tv_user_name)
        // Read right after inflation, before any adjustment has changed the params.
        userNameOriginalWidth = tvUserName.layoutParams.width
        clAuthCapsule = root.findViewById(R.id.cl_auth_capsule)
        tvAuthCapsuleText = root.findViewById(R.id.tv_auth_capsule_text)
        ivAuthCapsuleArrow = root.findViewById(R.id.iv_auth_capsule_arrow)
        tvCampusName = root.findViewById(R.id.tv_campus_name)
        ivProfile = root.findViewById(R.id.iv_profile)
        tvFollowNum = root.findViewById(R.id.tv_follow_num)
        tvFollowLabel = root.findViewById(R.id.tv_follow_label)
        tvFansNum = root.findViewById(R.id.tv_fans_num)
        tvFansLabel = root.findViewById(R.id.tv_fans_label)
        tvThumbNum = root.findViewById(R.id.tv_thumb_num)
        tvThumbLabel = root.findViewById(R.id.tv_thumb_label)

        registerListener()
    }

    private fun registerListener() {
        tvUserName.setOnThrottleClickListener {
            onEditUserInfoClickListener?.invoke()
        }

        clAuthCapsule.setOnThrottleClickListener {
            Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_CERTIFICATION.block)
            onStudentAuthClickListener?.invoke()
        }

        // Click anywhere else in the header; the nickname and capsule have their own listeners
        // above.
        this.setOnThrottleClickListener {
            Logger.viewClick("Page_Mine", BlockEnum.POST_PERSONAL_PAGE.block)
            onToProfilePostClickListener?.invoke()
        }
    }

    /**
     * A null user resets the header to its empty, non-member look.
     */
    fun setUserInfo(userInfo: UserInfo?) {
        if (userInfo == null) {
            clearUserUI()
            return
        }

        // Order matters: the tier and currentUserInfo must be set before updateAuthStatus, whose
        // theme and avatar steps read both.
        updateMemberType(userInfo.memberInfo)
        updateUserInfo(userInfo)
        updateAuthStatus(userInfo)
    }

    /**
     * expired must be exactly false, so a null expired counts as no membership. "PREMIUM" maps to
     * SVIP, "BASIC" to VIP, and any other card type or a null memberInfo maps to NONE.
     */
    fun updateMemberType(memberInfo: UserInfo.MemberInfo?) {
        currentMemberType =
            if (memberInfo != null && memberInfo.expired == false && memberInfo.cardType == "PREMIUM") {
                ProfileMemberType.SVIP
            } else if (memberInfo != null && memberInfo.expired == false && memberInfo.cardType == "BASIC") {
                ProfileMemberType.VIP
            } else {
                ProfileMemberType.NONE
            }
    }

    private fun updateUserInfo(userInfo: UserInfo) {
        currentUserInfo = userInfo
        // Only a null campus nickname falls back to the other one; an empty or blank campus
        // nickname is still shown.
        tvUserName.text = userInfo.campusNickName ?: userInfo.midNickName
        adjustUserNameWidth()
    }

    /**
     * Restores the declared width, then after layout shrinks the view to fit the first line of
     * text.
     */
    fun adjustUserNameWidth() {
        val resetParams = tvUserName.layoutParams
        if (resetParams.width != userNameOriginalWidth) {
            resetParams.width = userNameOriginalWidth
            tvUserName.layoutParams = resetParams
        }
        // Posted so the text layout exists; if it is still null, the width stays at the restored
        // value.
        tvUserName.post {
            val layout = tvUserName.layout ?: return@post
            val line0Width = layout.getLineWidth(0)
            val padding = tvUserName.compoundPaddingStart + tvUserName.compoundPaddingEnd
            // Example: a line width of 120.6 plus 16 of padding plus 0.5 gives 137.1, which
            // truncates to 137. It shrinks only if the view is currently wider, for example 200.
            val requiredWidth = (line0Width + padding + 0.5f).toInt()
            // The width is restored to its original value before each measurement, so a later,
            // longer name is measured against the full width again.
            if (requiredWidth < tvUserName.width) {
                val layoutParams = tvUserName.layoutParams
                layoutParams.width = requiredWidth
                tvUserName.layoutParams = layoutParams
            }
        }
    }

    fun updateAuthStatus(userInfo: UserInfo) {
        // The avatar is loaded here and again at the end of applyMemberTheme, both times with the
        // current tier's border color.
        loadAvatar(userInfo)

        if (userInfo.isStudentOrSeniorAuthed()) {
            showAuthenticatedUI(userInfo)
        } else {
            showUnauthenticatedUI()
        }

        applyMemberTheme()
    }

    fun showAuthenticatedUI(userInfo: UserInfo) {
        clAuthCapsule.gone()

        val campusName =
            userInfo.studentAuth?.campusName ?: userInfo.seniorStudentAuth?.campusName
        if (!campusName.isNullOrBlank()) {
            tvCampusName.text = campusName
            tvCampusName.visible()
        } else {
            tvCampusName.gone()
        }
    }

    fun showUnauthenticatedUI() {
        tvCampusName.gone()
        clAuthCapsule.visible()
    }

    fun applyMemberTheme() {
        // Authenticated users with no membership get the fixed color. Everyone else, including
        // unauthenticated and cleared states, gets the tier's nickname color.
        val nicknameColor = if (currentUserInfo?.isStudentOrSeniorAuthed() == true &&
            currentMemberType == ProfileMemberType.NONE
        ) {
            DEFAULT_NICKNAME_COLOR
        } else {
            currentMemberType.nicknameColor
        }
        tvUserName.setTextColor(nicknameColor)

        tvFollowNum.setTextColor(currentMemberType.numberColor)
        tvFansNum.setTextColor(currentMemberType.numberColor)
        tvThumbNum.setTextColor(currentMemberType.numberColor)

        tvFollowLabel.setTextColor(currentMemberType.labelColor)
        tvFansLabel.setTextColor(currentMemberType.labelColor)
        tvThumbLabel.setTextColor(currentMemberType.labelColor)

        tvCampusName.setTextColor(currentMemberType.campusNameColor)

        clAuthCapsule.setBackgroundResource(currentMemberType.capsuleBackgroundRes)
        tvAuthCapsuleText.setTextColor(currentMemberType.capsuleTextColor)
        ivAuthCapsuleArrow.setImageResource(currentMemberType.authArrowRes)
        ivProfile.setImageResource(currentMemberType.profileArrowRes)

        updateAvatarVipIcon()

        // Reloads the avatar so its border color follows the tier; skipped after clearUserUI.
        currentUserInfo?.let { loadAvatar(it) }
    }

    fun updateAvatarVipIcon() {
        when (currentMemberType) {
            ProfileMemberType.VIP -> {
                ivAvatarVip.setImageResource(R.drawable.ic_avatar_vip)
                ivAvatarVip.visible()
            }
            ProfileMemberType.SVIP -> {
                ivAvatarVip.setImageResource(R.drawable.ic_avatar_svip)
                ivAvatarVip.visible()
            }
            else -> ivAvatarVip.gone()
        }
    }

    fun loadAvatar(userInfo: UserInfo) {
        // A null or blank URL uses the default avatar. If that is also null, nothing is loaded and
        // the previous image stays.
        val avatarUrl =
            if (userInfo.avatarUrl.isNullOrBlank()) UserCenter.getDefaultAvatar() else userInfo.avatarUrl
        if (avatarUrl != null) {
            ivAvatar.load(
                url = avatarUrl,
                placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_1),
                    currentMemberType.avatarBorderColor
                )
            )
        }
    }

    /**
     * Resets state before applyMemberTheme so the NONE colors apply. With no user set, the avatar
     * stays cleared rather than being reloaded.
     */
    fun clearUserUI() {
        currentUserInfo = null
        currentMemberType = ProfileMemberType.NONE
        tvUserName.text = ""
        ivAvatar.setImageDrawable(null)
        clAuthCapsule.gone()
        tvCampusName.gone()
        applyMemberTheme()
    }

    fun setSocialInfo(socialInfo: ProfileFrameworkV2Info.SocialInfo?) {
        // A null, non-numeric or out-of-Int-range count becomes 0. For example, "12a" is shown as
        // the formatted value of 0.
        val followCount = socialInfo?.followCount?.toIntOrNull() ?: 0
        tvFollowNum.text = TextUtil.formatFansCount(followCount)

        val fansCount = socialInfo?.fansCount?.toIntOrNull() ?: 0
        tvFansNum.text = TextUtil.formatFansCount(fansCount)

        val postPraiseCount = socialInfo?.postPraiseCount?.toIntOrNull() ?: 0
        tvThumbNum.text = TextUtil.formatFansCount(postPraiseCount)
    }

    // Intentionally a no-op.
    fun setOnItemClickListener(listener: (String) -> Unit) {
    }

    companion object {
        // Nickname color for authenticated users without membership (0xFF4A3127).
        private const val DEFAULT_NICKNAME_COLOR = -11914969
    }
}
