/*
 * Renders a user's profile header from a PostUserInfo: avatar, nickname, verification badges,
 * department, introduction, a flow of tags and three counters for follows, fans and likes. The
 * views are looked up once when the view is built. setData stores the info object and binds it
 * through updateView. The later updateAttentionView, updateFansView and updateLikeView calls
 * change that same stored object's count strings and redraw only the matching counter. Click
 * callbacks are stored in fields and read only when a click happens, so they can be set before or
 * after setData.
 */
package com.tmall.campus.profile.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.imageloader.load
import com.tmall.campus.photoselector.PhotoPreviewUtil
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.PostTagResourceData
import com.tmall.campus.profile.utils.CustomVerticalAlignmentSpan
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.ui.widget.ExpandTextView
import com.tmall.campus.ui.widget.flowlayout.FlowLayout
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.TextUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle

/**
 * 功能描述：我的内容-用户信息自定义头部
 */
class UserHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * These are assigned in initView, which the init block runs, so every one is bound before any
     * public method can be called.
     */
    private lateinit var clProfileUser: ConstraintLayout
    private lateinit var clEditProfile: ConstraintLayout
    private lateinit var clMask: ConstraintLayout
    private lateinit var ivAvatar: ImageView
    private lateinit var tvNickname: TextView
    private lateinit var clRealEducation: ConstraintLayout
    private lateinit var ivRealEducation: ImageView
    private lateinit var tvRealEducation: TextView
    private lateinit var ivOfficialAuth: ImageView
    private lateinit var tvCampusName: TextView
    private lateinit var flowLayout: FlowLayout
    private lateinit var tvDescription: ExpandTextView
    private lateinit var viewBg: View
    private lateinit var tvAttention: TextView
    private lateinit var tvFans: TextView
    private lateinit var tvLike: TextView

    /**
     * Pixel sizes are worked out once, when the view is built, and used only by addLabels to space
     * the tag icon and text.
     */
    private val margin1 = Resource.getDimens(UiR.dimen.dp_1).toInt()
    private val margin2 = Resource.getDimens(UiR.dimen.dp_2).toInt()

    /**
     * Stays null until setData runs, so the update*View methods do nothing before then. Once set,
     * those methods write new counts straight into this object.
     */
    private var postUserInfo: PostUserInfo? = null
    /**
     * Set only through setOnEditUserInfoListener. onRealEducationListener can also be set directly
     * or through setOnAuthenticationListener.
     */
    private var onEditProfileListener: (() -> Unit)? = null
    var onRealEducationListener: ((String?) -> Unit)? = null
    var onFansClickListener: (() -> Unit)? = null
    var onAttentionClickListener: (() -> Unit)? = null
    var onBackgroundClickListener: (() -> Unit)? = null

    init {
        initView()
    }

    fun initView() {
        // attachToRoot is true, so the layout's views become children of this LinearLayout, and
        // the findViewById calls below search that tree.
        LayoutInflater.from(context).inflate(R.layout.header_profile_user, this, true)

        clProfileUser = findViewById(R.id.cl_profile_user)//内容区域
        clMask = findViewById(R.id.cl_mask)//蒙层
        ivAvatar = findViewById(R.id.iv_avatar)//头像
        tvNickname = findViewById(R.id.tv_nickname)//昵称
        clRealEducation = findViewById(R.id.cl_real_education)//真实学历
        ivRealEducation = findViewById(R.id.iv_real_education)
        tvRealEducation = findViewById(R.id.tv_real_education)
        clEditProfile = findViewById(R.id.cl_edit_profile)//编辑资料
        tvCampusName = findViewById(R.id.tv_campusname)
        flowLayout = findViewById(R.id.flowlayout)//个人标签
        tvDescription = findViewById(R.id.tv_personal_description)//个人介绍
        viewBg = findViewById(R.id.view_bg)//背景
        ivOfficialAuth = findViewById(R.id.iv_official_auth)//官方认证
        tvAttention = findViewById(R.id.tv_attention)//关注
        tvFans = findViewById(R.id.tv_fans)//粉丝
        tvLike = findViewById(R.id.tv_like)//获赞
    }

    /**
     * 设置数据
     */
    fun setData(postUserInfo: PostUserInfo) {
        // The object is stored before rendering so that later counter updates change and redraw
        // this same instance.
        this.postUserInfo = postUserInfo
        updateView(postUserInfo)
    }

    /**
     * 更新视图
     */
    fun updateView(userInfo: PostUserInfo) {
        //头像
        var avatarUrl = if (userInfo.avatarUrl.isNullOrBlank()) {
            // A null or blank URL falls back to the default avatar. If the result is still null,
            // the let below skips both loading the image and the preview click.
            UserCenter.getDefaultAvatar()
        } else {
            userInfo.avatarUrl
        }
        avatarUrl?.let {
            ivAvatar.load(
                it,
                UiR.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    Resource.getDimens(UiR.dimen.dp_1),
                    Color.WHITE
                )
            )
            // The preview gets a one-item list holding the URL that was loaded, opened at index 0.
            ivAvatar.setOnThrottleClickListener {
                //查看大图
                PhotoPreviewUtil.previewPicture(
                    context = context,
                    position = 0,
                    urlList = listOf(it),
                    false
                )
            }
        }
        //昵称
        userInfo.campusNickName?.let {
            // A null nickname leaves the text that was already on the view.
            tvNickname.text = it
        }
        tvNickname.applyVipNicknameStyle(userInfo.vipType)

        //实名认证
        if (userInfo.authStatus == AuthStatus.AUTHENTICATED.value && !userInfo.campusName.isNullOrBlank()) {
            clRealEducation.gone()
        } else {
            //未认证
            ivOfficialAuth.gone()
            clRealEducation.visible()
            clRealEducation.setBackgroundResource(UiR.drawable.bg_post_no_education)
            ivRealEducation.setImageResource(UiR.drawable.ic_no_education)
            tvRealEducation.text = Resource.getString(UiR.string.no_education)
            tvRealEducation.setTextColor(Resource.getColor(UiR.color.color_BFBFBF))
            clRealEducation.setOnThrottleClickListener {
                // isOneself is a string, and toBooleanStrictOrNull gives true only for the exact
                // text "true". Null, "True" or "1" all lead to the toast.
                if (userInfo.isOneself?.toBooleanStrictOrNull() == true) {
                    onRealEducationListener?.invoke(null)
                } else {
                    ToastUtils.showToast(Resource.getString(R.string.post_no_account_tip))
                }
            }
        }

        val socialAuthType = userInfo.socialAuthType
        //三方认证
        if (userInfo.socialAuthStatus == AuthStatus.AUTHENTICATED.value && !socialAuthType.isNullOrBlank()) {
            clRealEducation.gone()
            ivOfficialAuth.visible()
            SocialAuthMarkUtil.setImageConfig(ivOfficialAuth, userInfo.socialAuthType, true)
        } else {
            ivOfficialAuth.gone()
        }

        //编辑资料
        if (userInfo.isOneself?.toBooleanStrictOrNull() == true) {
            clEditProfile.visible()
        } else {
            clEditProfile.gone()
        }
        clEditProfile.setOnThrottleClickListener {
            onEditProfileListener?.invoke()
        }

        //学生部门名称
        if (!userInfo.campusDepartmentName.isNullOrBlank() && userInfo.authStatus != AuthStatus.AUTHENTICATE_FAILED.value) {
            tvCampusName.visible()
        } else {
            tvCampusName.gone()
        }
        userInfo.campusDepartmentName?.let {
            tvCampusName.text = it
        }

        //个人介绍
        if (!userInfo.introduction.isNullOrBlank()) {
            tvDescription.visible()
        } else {
            tvDescription.gone()
        }
        userInfo.introduction?.let {
            tvDescription.text = it
        }
        //个人标签
        val labels = mutableListOf<PostTagResourceData>()
        //年龄或性别
        addAgeOrSexTag(userInfo, labels)

        userInfo.personalityLabels?.forEach {
            labels.add(PostTagResourceData(null, it))
        }
        addLabels(flowLayout, labels)
        setAttentionContent(userInfo)
        setFansContent(userInfo)
        setLikeContent(userInfo)
        viewBg.setOnThrottleClickListener {
            onBackgroundClickListener?.invoke()
        }
        //拦截蒙层点击
        clMask.setOnThrottleClickListener {

        }
    }

    /**
     * 更新关注视图
     */
    fun updateAttentionView(attentionStatus: Boolean) {
        postUserInfo?.let {
            // The stored count is changed only when it parses as an Int. For example, "12" with
            // true becomes "13", while "0" with false stays "0". A count that does not parse is
            // left as it is but is still redrawn, and it shows as 0.
            it.followCount?.toIntOrNull()?.let { count ->
                if (attentionStatus) {//展示:关注+1
                    it.followCount = (count + 1).toString()
                }
                if (!attentionStatus && count > 0) {//取消关注
                    it.followCount = (count - 1).toString()
                }
            }
            setAttentionContent(it)
        }
    }

    /**
     * Same rule as updateAttentionView, applied to fansCount: add one on true, subtract one on
     * false only when the count is above zero.
     */
    fun updateFansView(fansStatus: Boolean) {
        postUserInfo?.let {
            it.fansCount?.toIntOrNull()?.let { count ->
                if (fansStatus) {//展示:粉丝+1
                    it.fansCount = (count + 1).toString()
                }
                if (!fansStatus && count > 0) {//取消关注
                    it.fansCount = (count - 1).toString()
                }
            }
            setFansContent(it)
        }

    }

    /**
     * Same rule again, applied to postPraiseCount. The likes counter has no click listener.
     */
    fun updateLikeView(likeStatus: Boolean) {
        //获赞
        postUserInfo?.let {
            it.postPraiseCount?.toIntOrNull()?.let { count ->
                if (likeStatus) {//展示:点赞+1
                    it.postPraiseCount = (count + 1).toString()
                }
                if (!likeStatus && count > 0) {//取消点赞
                    it.postPraiseCount = (count - 1).toString()
                }
            }
            setLikeContent(it)
        }

    }

    /**
     * 设置关注内容
     */
    private fun setAttentionContent(userInfo: PostUserInfo) {
        // A null count or one that does not parse shows as 0. TextUtil.formatFansCount turns the
        // number into the text placed in the localized template.
        val count = userInfo.followCount?.toIntOrNull() ?: 0
        val originalText = String.format(
            Resource.getString(R.string.post_user_attention_content),
            TextUtil.formatFansCount(count)
        )
        val spannableText = SpannableStringBuilder(originalText)
        setRichText(originalText, spannableText)
        tvAttention.text = spannableText
        // The listener is attached again on every redraw. It calls whatever callback is stored at
        // click time.
        tvAttention.setOnThrottleClickListener {
            onAttentionClickListener?.invoke()
        }
    }

    /**
     * 设置粉丝内容
     */
    private fun setFansContent(userInfo: PostUserInfo) {
        val count = userInfo.fansCount?.toIntOrNull() ?: 0
        val originalText = String.format(
            Resource.getString(R.string.post_user_fans_content),
            TextUtil.formatFansCount(count)
        )
        // SpannableStringBuilder copies the formatted text, so setRichText can place spans on it
        // using offsets taken from originalText.
        val spannableText = SpannableStringBuilder(originalText)
        setRichText(originalText, spannableText)
        tvFans.text = spannableText
        tvFans.setOnThrottleClickListener {
            onFansClickListener?.invoke()
        }
    }

    /**
     * 设置获赞内容
     */
    private fun setLikeContent(userInfo: PostUserInfo) {
        val count = userInfo.postPraiseCount?.toIntOrNull() ?: 0
        val originalText = String.format(
            Resource.getString(R.string.post_user_like_content),
            TextUtil.formatFansCount(count)
        )
        val spannableText = SpannableStringBuilder(originalText)
        setRichText(originalText, spannableText)
        tvLike.text = spannableText
    }

    /**
     * 设置富文本
     */
    fun setRichText(originalText: String, spannableText: SpannableStringBuilder) {
        // 创建一个自定义的对齐 Span 对象，调整整个字符串的垂直对齐方式
        val alignSpan = CustomVerticalAlignmentSpan(
            Resource.getColor(R.color.ct_data_empty)
        )
        // A base alignment span with the empty-data color covers the whole string. The spans for
        // the number and "万" are then laid over the matched parts.
        spannableText.setSpan(
            alignSpan,
            0,
            originalText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 定义正则表达式，匹配数字和"万"，包括"万+"的情况
        val numberRegex = """\d+(?:\.\d+)?""".toRegex()  // 匹配数字，可带小数
        val wanRegex = """万\+?""".toRegex()         // 匹配 "万" 或 "万+"

        // 字号和属性处理
        handleRegex(originalText, numberRegex, spannableText, Resource.getSpDimensPixelSize(UiR.dimen.sp_20))
        handleRegex(originalText, wanRegex, spannableText, Resource.getSpDimensPixelSize(UiR.dimen.sp_16))
    }

    /**
     * 处理正则匹配
     */
    fun handleRegex(originalText: String, regex: Regex, spannableText: SpannableStringBuilder, size: Float){
        // Any exception is printed and then ignored. Spans added before the failure stay on the
        // text.
        try {
            regex.findAll(originalText).forEach { matchResult ->
                val start = matchResult.range.first
                // range.last is inclusive, so adding 1 gives the exclusive end offset that setSpan
                // expects.
                val end = matchResult.range.last + 1
                spannableText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableText.setSpan(
                    AbsoluteSizeSpan(
                        size.toInt()
                    ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // This second alignment span, using the count color, covers only the match. It is
                // laid over the whole-string span added in setRichText.
                spannableText.setSpan(
                    CustomVerticalAlignmentSpan(
                        Resource.getColor(R.color.ct_care_count)
                    ),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 设置标签
     */
    fun addLabels(flowLayout: FlowLayout, data: List<PostTagResourceData>) {
        // Clearing the layout first means repeated updateView calls replace the tags instead of
        // adding more.
        flowLayout.removeAllViews()
        for (i in data.indices) {
            val inflate = LayoutInflater.from(this.context)
                .inflate(R.layout.item_tag_flow, flowLayout, false)
            val textView: TextView = inflate.findViewById(R.id.tv_tag)
            // A blank tag hides the text. When the tag also has an icon, the text gets a left
            // margin to keep it apart from the icon.
            if (!data[i].tag.isNullOrBlank()) {
                textView.text = data[i].tag
                textView.visible()
                if (data[i].imageRes != null) {
                    val layoutParams = textView.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.leftMargin = margin2
                    textView.layoutParams = layoutParams
                }
            } else {
                textView.gone()
            }
            // The icon view is set up and shown only when imageRes is present. Otherwise it keeps
            // the visibility set in the item layout.
            if (data[i].imageRes != null) {
                val imageView: ImageView = inflate.findViewById(R.id.iv_tag)
                val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomMargin = margin2
                layoutParams.topMargin = margin2
                layoutParams.rightMargin = margin1
                layoutParams.leftMargin = margin1
                imageView.layoutParams = layoutParams
                imageView.visible()
                imageView.setImageResource(data[i].imageRes!!)
            }
            flowLayout.addView(inflate)
        }
    }

    /**
     * 实名信息点击
     */
    fun setOnAuthenticationListener(listener: ((String?) -> Unit)?) {
        // This sets the same public property that callers can assign directly. The "no education"
        // badge always calls it with null.
        onRealEducationListener = listener
    }

    /**
     * 编辑资料
     */
    fun setOnEditUserInfoListener(listener: (() -> Unit)?) {
        onEditProfileListener = listener
    }

    /**
     * 新增年龄、性别标签
     */
    fun addAgeOrSexTag(
        userInfo: PostUserInfo,
        labels: MutableList<PostTagResourceData>
    ) {
        //年龄
        val age =
            if (userInfo.showBirthday?.toBooleanStrictOrNull() == true && !userInfo.age.isNullOrBlank()) {
                // The age is shown only when showBirthday is exactly "true" and age is not blank.
                // It is then formatted with the age unit string.
                String.format(Resource.getString(R.string.age_unit), userInfo.age)
            } else {
                null
            }
        val sexImage = if (userInfo.sex.isNullOrBlank()) null else {
            // Any non-blank sex value other than "0" maps to the man icon.
            if (userInfo.sex == "0") UiR.drawable.ic_sex_woman else UiR.drawable.ic_sex_man
        }
        // When there is neither an icon nor an age, no tag is added. For example, sex "1" with
        // showBirthday "false" produces one tag with only the man icon, and addLabels then hides
        // its text view.
        if (sexImage == null && age.isNullOrBlank()) return
        labels.add(PostTagResourceData(sexImage, age))
    }

}
