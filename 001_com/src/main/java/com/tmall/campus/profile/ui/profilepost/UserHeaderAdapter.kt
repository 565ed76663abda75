/*
 * Binds one header item that shows a user's profile: avatar, nickname, education and official
 * badges, department, introduction, a flow of tags, and follow, fan and like counts. A full bind
 * fills every view from a PostUserInfo. A partial bind with a Bundle payload changes only the
 * counts: it moves the item's stored count up or down by one and redraws that count. Every count
 * text passes through setRichText and handleRegex, which make the digits and the unit larger and
 * bold. The click listeners are plain properties that are read when a click happens, so the host
 * can set them before or after binding.
 */
package com.tmall.campus.profile.ui.profilepost

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.imageloader.load
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.PostTagResourceData
import com.tmall.campus.profile.utils.CustomVerticalAlignmentSpan
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseSingleItemAdapter
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource.getColor
import com.tmall.campus.ui.util.Resource.getDimens
import com.tmall.campus.ui.util.Resource.getSpDimensPixelSize
import com.tmall.campus.ui.util.Resource.getString
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.widget.ExpandTextView
import com.tmall.campus.ui.widget.flowlayout.FlowLayout
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.TextUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle

class UserHeaderAdapter : BaseSingleItemAdapter<PostUserInfo, UserHeaderAdapter.VH>() {

    /**
     * Payload keys. A Bundle sent as a payload maps each key to a Boolean: true adds one to the
     * matching count, false takes one away.
     */
    companion object {
        const val KEY_LIKE = "key_like"
        const val KEY_FANS = "key_fans"
        const val KEY_ATTENTION = "key_attention"
    }

    /**
     * Resolved to pixels once when the adapter is built. addLabels uses margin1 and margin2 to
     * space the tag icon and text.
     */
    private val margin1: Int = getDimens(UiR.dimen.dp_1).toInt()

    private val margin2: Int = getDimens(UiR.dimen.dp_2).toInt()

    var onAttentionClickListener: (() -> Unit)? = null
    var onFansClickListener: (() -> Unit)? = null

    //个人或空间背景区域点击事件
    var onBackgroundClickListener: (() -> Unit)? = null

    /**
     * Inside this adapter it is only invoked with null, from the "no education" badge.
     */
    var onRealEducationListener: ((areaScheme: String?) -> Unit)? = null

    /**
     * Private; it is set through setOnEditUserInfoListener.
     */
    private var onEditProfileListener: (() -> Unit)? = null

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        // Inflated with parent.context and not attached to the parent, as RecyclerView requires.
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.header_profile_user, parent, false)
        return VH(layoutView)
    }

    override fun onBindViewHolder(holder: VH, item: PostUserInfo?) {
        // A null item leaves every view as the last bind left it.
        if (item == null) return
        // A blank URL falls back to the default avatar. If that is also null, the image and its
        // old click listener are left unchanged.
        val avatar = if (!item.avatarUrl.isNullOrBlank()) {
            item.avatarUrl
        } else UserCenter.getDefaultAvatar()
        avatar?.let { avatarUrl ->
            holder.ivAvatar.load(
                avatarUrl,
                placeHolder = UiR.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(getDimens(UiR.dimen.dp_1), Color.WHITE)
            )
            holder.ivAvatar.setOnThrottleClickListener {
                // The preview opens a list that holds only this avatar, starting at index 0.
                PhotoPreviewUtil.previewPicture(context, 0, listOf(avatarUrl), false)
            }
        }

        // A null nickname keeps the previous text. The VIP style is still applied.
        item.campusNickName?.let { holder.tvNickname.text = it }

        holder.tvNickname.applyVipNicknameStyle(item.vipType)

        //已认证且有学校名称时隐藏，否则显示未认证标识
        if (item.authStatus == AuthStatus.AUTHENTICATED.value && !item.campusName.isNullOrBlank()) {
            holder.clRealEducation.gone()
        } else {
            holder.ivOfficialAuth.gone()
            holder.clRealEducation.visible()
            holder.clRealEducation.setBackgroundResource(UiR.drawable.bg_post_no_education)
            holder.ivRealEducation.setImageResource(UiR.drawable.ic_no_education)
            holder.tvRealEducation.text = getString(UiR.string.no_education)
            holder.tvRealEducation.setTextColor(getColor(UiR.color.color_BFBFBF))
            holder.clRealEducation.setOnThrottleClickListener {
                // toBooleanStrictOrNull accepts only the exact strings "true" and "false". So
                // "TRUE" or "1" counts as not oneself, and the user gets a toast.
                if (item.isOneself?.toBooleanStrictOrNull() == true) {
                    onRealEducationListener?.invoke(null)
                } else {
                    ToastUtils.showToast(getString(R.string.post_no_account_tip))
                }
            }
        }

        //1.社会认证为官方账号 2.身份认证状态 且身份认证状态为已认证
        if (item.socialAuthStatus == AuthStatus.AUTHENTICATED.value && !item.socialAuthType.isNullOrBlank()) {
            holder.clRealEducation.gone()
            holder.ivOfficialAuth.visible()
            SocialAuthMarkUtil.setImageConfig(holder.ivOfficialAuth, item.socialAuthType, true)
        } else {
            holder.ivOfficialAuth.gone()
        }

        if (item.isOneself?.toBooleanStrictOrNull() == true) {
            holder.clEditProfile.visible()
        } else {
            holder.clEditProfile.gone()
        }

        // Set on every bind. It cannot fire while the view is gone for other users.
        holder.clEditProfile.setOnThrottleClickListener {
            onEditProfileListener?.invoke()
        }

        //有院系名称且认证未失败时显示
        if (!item.campusDepartmentName.isNullOrBlank() && item.authStatus != AuthStatus.AUTHENTICATE_FAILED.value) {
            holder.tvCampusName.visible()
        } else {
            holder.tvCampusName.gone()
        }

        // Text is set only when the name is not null, so a hidden view may keep text from an
        // earlier bind.
        item.campusDepartmentName?.let { holder.tvCampusName.text = it }

        if (!item.introduction.isNullOrBlank()) {
            holder.tvDescription.visible()
        } else {
            holder.tvDescription.gone()
        }
        item.introduction?.let { holder.tvDescription.text = it }

        // Order of tags: the combined age and sex tag comes first, then each personality label as
        // a text-only tag.
        val tags = mutableListOf<PostTagResourceData>()
        addAgeOrSexTag(item, tags)

        item.personalityLabels?.forEach {
            tags.add(PostTagResourceData(imageRes = null, tag = it))
        }
        addLabels(holder.flowLayout, tags)

        setAttentionContent(item, holder)
        setFansContent(item, holder)
        setLikeContent(item, holder)

        holder.viewBg.setOnThrottleClickListener {
            onBackgroundClickListener?.invoke()
        }
    }


    override fun onBindViewHolder(
        holder: VH,
        item: PostUserInfo?,
        payloads: List<Any>
    ) {
        // With no payload, super falls through to the full bind above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, item, payloads)
        } else {
            try {
                // Only the first payload is read. If it is not a Bundle, the method returns and
                // the views stay as they are.
                val bundle = payloads[0] as? Bundle ?: return
                for (key in bundle.keySet()) {
                    when (key) {
                        KEY_ATTENTION -> {
                            item?.let {
                                val selected = bundle.getBoolean(KEY_ATTENTION, false)
                                // The new count is written back to the item, so a later full bind
                                // shows the same number. Example: "12" with true becomes "13". "0"
                                // with false stays "0", because a decrement needs a count above
                                // zero. A count that is not numeric stays as it is, but the text
                                // is still redrawn.
                                it.followCount?.toIntOrNull()?.let { attentionNum ->
                                    if (selected) {
                                        it.followCount = (attentionNum + 1).toString()
                                    }
                                    if (!selected && attentionNum > 0) {
                                        it.followCount = (attentionNum - 1).toString()
                                    }
                                }
                                setAttentionContent(it, holder)
                            }

                        }

                        KEY_FANS -> {
                            item?.let {
                                val selected = bundle.getBoolean(KEY_FANS, false)
                                it.fansCount?.toIntOrNull()?.let { fansNum ->
                                    if (selected) {
                                        it.fansCount = (fansNum + 1).toString()
                                    }
                                    if (!selected && fansNum > 0) {
                                        it.fansCount = (fansNum - 1).toString()
                                    }
                                }
                                setFansContent(it, holder)
                            }
                        }

                        KEY_LIKE -> {
                            item?.let {
                                val selected = bundle.getBoolean(KEY_LIKE, false)
                                it.postPraiseCount?.toIntOrNull()?.let { likeNum ->
                                    if (selected) {
                                        it.postPraiseCount = (likeNum + 1).toString()
                                    }
                                    if (!selected && likeNum > 0) {
                                        it.postPraiseCount = (likeNum - 1).toString()
                                    }
                                }
                                setLikeContent(it, holder)
                            }

                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setAttentionContent(userInfo: PostUserInfo, holder: VH) {
        // A null or non-numeric followCount is shown as 0. The resulting number is formatted by
        // TextUtil.formatFansCount and placed into the localized template.
        val attentionContent: String =
            String.format(
                getString(R.string.post_user_attention_content),
                TextUtil.formatFansCount(userInfo.followCount?.toIntOrNull() ?: 0)
            )
        val builder = SpannableStringBuilder(attentionContent)
        setRichText(attentionContent, builder)
        holder.tvAttention.text = builder
        // The click listener is set again on every redraw, including partial binds.
        holder.tvAttention.setOnThrottleClickListener {
            onAttentionClickListener?.invoke()
        }
    }

    fun setFansContent(userInfo: PostUserInfo, holder: VH) {
        // Same steps as setAttentionContent, but for fansCount.
        val fansContent: String = String.format(
            getString(R.string.post_user_fans_content),
            TextUtil.formatFansCount(userInfo.fansCount?.toIntOrNull() ?: 0)
        )
        val builder = SpannableStringBuilder(fansContent)
        setRichText(fansContent, builder)
        holder.tvFans.text = builder
        holder.tvFans.setOnThrottleClickListener {
            onFansClickListener?.invoke()
        }
    }

    fun setLikeContent(userInfo: PostUserInfo, holder: VH) {
        // Same as the other counts, but this one gets no click listener.
        val likeContent: String = String.format(
            getString(R.string.post_user_like_content),
            TextUtil.formatFansCount(userInfo.postPraiseCount?.toIntOrNull() ?: 0)
        )
        val builder = SpannableStringBuilder(likeContent)
        setRichText(likeContent, builder)
        holder.tvLike.text = builder
    }

    /**
     * Layering step. A base color span covers the whole text first. Then the number spans and the
     * unit spans are laid over it, so the later color wins on the matched parts. Example: for text
     * containing "1.2万+", numberRegex matches "1.2" and sets it to 20sp, and unitRegex matches
     * "万+" and sets it to 16sp. Both become bold and take the count color. Digits in the template
     * text itself would be styled the same way.
     */
    fun setRichText(content: String, builder: SpannableStringBuilder) {
        // 默认文字颜色
        builder.setSpan(
            CustomVerticalAlignmentSpan(getColor(R.color.ct_data_empty)),
            0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 仅匹配数字的正则
        val numberRegex = Regex("\\d+(?:\\.\\d+)?")
        // 正则表达式，匹配单位
        val unitRegex = Regex("万\\+?")
        // Sizes are in pixels scaled for sp, as AbsoluteSizeSpan without its dip flag expects.
        val numberSize = getSpDimensPixelSize(UiR.dimen.sp_20)
        val unitSize = getSpDimensPixelSize(UiR.dimen.sp_16)
        // 找到所有匹配的数字
        handleRegex(content, numberRegex, builder, numberSize)
        // 找到所有匹配的单位
        handleRegex(content, unitRegex, builder, unitSize)

    }

    fun handleRegex(
        content: String, regex: Regex,
        builder: SpannableStringBuilder,
        size: Float
    ) {
        // Each match gets three spans: bold, an absolute size with the Float cut down to an Int,
        // and a color.
        val matches = regex.findAll(content)
        // 遍历所有匹配项
        for (match in matches) {
            // 获取匹配的范围
            val start = match.range.first
            // match.range is inclusive, so one is added to get the exclusive end that setSpan
            // takes.
            val end = match.range.last + 1
            // 设置匹配部分的文本样式
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                AbsoluteSizeSpan(
                    size.toInt()
                ),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                CustomVerticalAlignmentSpan(getColor(R.color.ct_care_count)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Builds at most one tag that joins an optional sex icon and an optional age text. Age is
     * shown only when showBirthday is exactly "true" and age is not blank.
     */
    fun addAgeOrSexTag(
        userInfo: PostUserInfo,
        dataList: MutableList<PostTagResourceData>
    ) {
        val age: String? = if (userInfo.showBirthday?.toBooleanStrictOrNull() == true &&
            !userInfo.age.isNullOrBlank()
        ) {
            String.format(getString(R.string.age_unit), userInfo.age)
        } else null


        val sex: Int? = if (!userInfo.sex.isNullOrBlank()) {
            // "0" picks the female icon, and any other non-blank value picks the male one.
            // Example: sex "1" with showBirthday "false" gives a tag with only an icon.
            if (userInfo.sex == "0") UiR.drawable.ic_sex_woman else UiR.drawable.ic_sex_man
        } else null

        // With neither icon nor age, no tag is added.
        if (sex == null && age.isNullOrBlank()) return

        val item = PostTagResourceData(imageRes = sex, tag = age)
        dataList.add(item)
    }


    /**
     * Removes all child views and inflates a fresh view for each tag on every bind, using the
     * adapter's context.
     */
    fun addLabels(flowLayout: FlowLayout, data: List<PostTagResourceData>) {
        flowLayout.removeAllViews()
        for (i in data.indices) {
            val layoutView = LayoutInflater.from(context)
                .inflate(R.layout.item_tag_flow, flowLayout, false)
            val tev = layoutView.findViewById<TextView>(R.id.tv_tag)

            // A blank tag hides the text, leaving only the icon. When an icon is present, the text
            // gets a left margin of margin2 to keep it apart from the icon.
            if (data[i].tag.isNullOrBlank()) {
                tev.gone()
            } else {
                tev.text = data[i].tag
                tev.visible()
                if (data[i].imageRes != null) {
                    // The cast requires the views in item_tag_flow to sit directly in a
                    // ConstraintLayout.
                    val layoutParams = tev.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.leftMargin = margin2
                    tev.layoutParams = layoutParams
                }
            }

            // The icon is set and made visible only when imageRes is not null. Otherwise it stays
            // as it was inflated.
            data[i].imageRes?.let {
                val iev = layoutView.findViewById<ImageView>(R.id.iv_tag)
                val layoutParams = iev.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomMargin = margin2
                layoutParams.topMargin = margin2
                layoutParams.rightMargin = margin1
                layoutParams.leftMargin = margin1
                iev.layoutParams = layoutParams
                iev.visible()

                iev.setImageResource(it)
            }

            flowLayout.addView(layoutView)
        }

    }

    /**
     * Same effect as assigning onRealEducationListener directly.
     */
    fun setOnAuthenticationListener(listener: ((areaScheme: String?) -> Unit)?) {
        this.onRealEducationListener = listener
    }

    /**
     * The only way to set the private edit-profile listener.
     */
    fun setOnEditUserInfoListener(listener: (() -> Unit)?) {
        this.onEditProfileListener = listener
    }

    /**
     * Looks up every header view once per inflation. These are non-null Kotlin properties, so an
     * id missing from header_profile_user fails when the holder is built.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(R.id.iv_avatar)
        val tvNickname: TextView = view.findViewById(R.id.tv_nickname)
        val clRealEducation: ConstraintLayout =
            view.findViewById(R.id.cl_real_education)
        val ivRealEducation: ImageView = view.findViewById(R.id.iv_real_education)
        val tvRealEducation: TextView = view.findViewById(R.id.tv_real_education)
        val clEditProfile: ConstraintLayout = view.findViewById(R.id.cl_edit_profile)

        val tvCampusName: TextView = view.findViewById(R.id.tv_campusname)
        val flowLayout: FlowLayout = view.findViewById(R.id.flowlayout)
        val tvDescription: ExpandTextView =
            view.findViewById(R.id.tv_personal_description)
        val viewBg: View = view.findViewById(R.id.view_bg)

        val ivOfficialAuth: ImageView = view.findViewById(R.id.iv_official_auth)

        val tvAttention: TextView = view.findViewById(R.id.tv_attention)
        val tvFans: TextView = view.findViewById(R.id.tv_fans)
        val tvLike: TextView = view.findViewById(R.id.tv_like)
    }
}
