/*
 * A profile card view for a paid membership, built on ConstraintLayout. bindData stores a
 * MemberBenefitNew and picks a theme for each benefit module from two inputs: whether the member's
 * expired flag is false together with cardType, and the user's student or senior auth status. It
 * then styles the header and the bottom action, and rebuilds a row of module cards in llBenefits
 * in moduleSorts order. The current*Theme fields have to be set before updateBenefits runs,
 * because each create*View method reads its theme from those fields. Card-level helpers for more
 * than two items are collected in carouselHelpers, and the attach and detach callbacks start and
 * stop them together with the looping move-line animation. Click handlers fall back from an item
 * link to the section link, then to the view-wide link resolved from the stored data.
 */
package com.tmall.campus.profile.ui.paidvip

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri

import com.didi.drouter.api.DRouter
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.R as CommonR
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.launch

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class PaidVipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved on first use. It is nullable, so every openPage call goes through ?. and a click
     * does nothing when no INavigator service is registered.
     */
    private val navigator: INavigator? by lazy { DRouter.build(INavigator::class.java).getService() }

    /**
     * The dp_8 dimension in whole pixels. It is the start margin of every module card and the end
     * margin of the last card only.
     */
    private val benefitSpacing = Resource.getDimens(CommonR.dimen.dp_8).toInt()
    
    // 当前主题状态
    private var currentDailyCouponTheme = DailyCouponTheme.UNAUTHED
    /**
     * All four theme fields start as UNAUTHED and are overwritten on every bindData, before
     * updateBenefits inflates any card that reads them.
     */
    private var currentCampusMallTheme = CampusMallTheme.UNAUTHED
    private var currentExclusiveTheme = ExclusiveTheme.UNAUTHED
    private var currentOtherBenefitsTheme = OtherBenefitsTheme.UNAUTHED

    // 轮播管理
    private val carouselHelpers = mutableListOf<BenefitCarouselHelper>()
    /**
     * These are the left and right limits, 8dp and 12dp in pixels, of the area where the move line
     * may be seen. Both the animation path and the per-frame clip rectangle use them.
     */
    private val moveLinePaddingLeft = Resource.getDimens(CommonR.dimen.dp_8).toInt()
    private val moveLinePaddingRight = Resource.getDimens(CommonR.dimen.dp_12).toInt()

    /**
     * This block must stay above the findViewById properties. Kotlin runs property initializers
     * and init blocks in declaration order, so the children have to exist before they are looked
     * up. Otherwise a lookup returns null into a non-null property and throws.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_paid_vip_view, this, true)
    }

    // 视图引用
    private val ivLevelIcon: ImageView = findViewById(R.id.iv_level_icon)
    private val tvExpireInfo: TextView = findViewById(R.id.tv_expire_info)
    private val llBenefits: LinearLayout = findViewById(R.id.ll_benefits)
    private val tvAction: TextView = findViewById(R.id.tv_action)
    private val ivActionRight: ImageView = findViewById(R.id.iv_action_right)
    private val ivMember: ImageView = findViewById(R.id.iv_member)
    private val llAuth: LinearLayout = findViewById(R.id.ll_auth)
    private val tvAuth: TextView = findViewById(R.id.tv_auth)
    private val ivAuthIcon: ImageView = findViewById(R.id.iv_auth_icon)
    private val ivAuthTriple: ImageView = findViewById(R.id.iv_auth_triple)
    /**
     * The bar that startMoveLineAnimation slides and clips. It is shown only while the member is
     * active.
     */
    private val vMoveLine: View = findViewById(R.id.v_move_line)

    /**
     * The last data passed to bindData. The root click listener and resolveViewJumpUrl() read it,
     * so before the first bind a click opens nothing.
     */
    private var memberBenefitNew: ProfileFrameworkV2Info.MemberBenefitNew? = null
    /**
     * The animator for the current single pass of the line. It is replaced on each pass and
     * cancelled with the job.
     */
    private var moveLineAnimator: ObjectAnimator? = null
    /**
     * The coroutine that repeats the pass every five seconds. It is null whenever the animation is
     * stopped.
     */
    private var moveLineJob: Job? = null
    /**
     * Records whether the last bind asked for the line animation, so onAttachedToWindow can
     * restart it after a detach without new data.
     */
    private var isMoveLineAnimationEnabled = false

    /**
     * Turning off child and padding clipping lets children draw past their own bounds. The move
     * line's clipBounds, set per frame, then limits the part that is actually drawn.
     */
    init {
        setClipChildren(false)
        setClipToPadding(false)
        setupClickListeners()
    }

    /**
     * 绑定数据到视图
     * 
     * @param data 会员权益新数据
     */
    fun bindData(data: ProfileFrameworkV2Info.MemberBenefitNew) {
        // Stored first, because the root click and every fallback link lookup read this field
        // instead of taking the data as a parameter.
        this.memberBenefitNew = data
        val memberInfo = data.memberInfo
        // True only when memberInfo exists and expired is explicitly false. A null memberInfo or a
        // null expired both count as inactive.
        val isMemberActive = memberInfo?.expired == false

        // 计算当前用户状态对应的主题
        currentDailyCouponTheme = resolveDailyCouponTheme(memberInfo)
        // Each resolver is called separately. A module card's look is therefore decided here, not
        // when it is created, and changing a resolver affects only its own module.
        currentCampusMallTheme = resolveCampusMallTheme(memberInfo)
        currentExclusiveTheme = resolveExclusiveTheme(memberInfo)
        currentOtherBenefitsTheme = resolveOtherBenefitsTheme(memberInfo)

        // 更新背景和底部样式
        updateBgAndBottom(isMemberActive, memberInfo)

        // 更新会员信息显示（等级图标、有效期等）
        updateMemberInfo(isMemberActive, memberInfo)

        // 处理权益列表显示（动态添加各个权益模块）
        updateBenefits(data, memberInfo)
        // updateBenefits has already stopped and dropped the old helpers. New ones start now only
        // if the view is on screen; otherwise onAttachedToWindow starts them.
        if (isAttachedToWindow) {
            startAllCarousels()
        }

        // Runs last, after the background and header. An inactive state hides the line and cancels
        // any running loop.
        updateMoveLineAnimation(isMemberActive)
    }

    /**
     * The checks are tried in order. An active PREMIUM card gives SVIP and an active BASIC card
     * gives VIP. Otherwise the auth flag from the user LiveData's current value decides between
     * AUTHED and UNAUTHED. For example, an expired PREMIUM card for an authed user gives AUTHED,
     * and an active card of any other type also falls through to the auth check.
     */
    fun resolveDailyCouponTheme(memberInfo: ProfileFrameworkV2Info.MemberInfo?): DailyCouponTheme {
        val isMemberActive = memberInfo?.expired == false
        return when {
            isMemberActive && memberInfo?.cardType == "PREMIUM" -> DailyCouponTheme.SVIP
            isMemberActive && memberInfo?.cardType == "BASIC" -> DailyCouponTheme.VIP
            UserCenter.userLiveData.value?.isStudentOrSeniorAuthed() == true -> DailyCouponTheme.AUTHED
            else -> DailyCouponTheme.UNAUTHED
        }
    }

    /**
     * Uses the same four-step order as the daily coupon theme, so an active card of an unknown
     * type is themed by auth status alone.
     */
    fun resolveCampusMallTheme(memberInfo: ProfileFrameworkV2Info.MemberInfo?): CampusMallTheme {
        val isMemberActive = memberInfo?.expired == false
        return when {
            isMemberActive && memberInfo?.cardType == "PREMIUM" -> CampusMallTheme.SVIP
            isMemberActive && memberInfo?.cardType == "BASIC" -> CampusMallTheme.VIP
            UserCenter.userLiveData.value?.isStudentOrSeniorAuthed() == true -> CampusMallTheme.AUTHED
            else -> CampusMallTheme.UNAUTHED
        }
    }

    /**
     * There is no VIP step. An active BASIC card falls through to the auth check, although
     * updateBenefits also removes this module for BASIC cards.
     */
    fun resolveExclusiveTheme(memberInfo: ProfileFrameworkV2Info.MemberInfo?): ExclusiveTheme {
        val isMemberActive = memberInfo?.expired == false
        return when {
            isMemberActive && memberInfo?.cardType == "PREMIUM" -> ExclusiveTheme.SVIP
            UserCenter.userLiveData.value?.isStudentOrSeniorAuthed() == true -> ExclusiveTheme.AUTHED
            else -> ExclusiveTheme.UNAUTHED
        }
    }

    /**
     * Uses the same precedence as the daily coupon and campus mall themes: active PREMIUM, then
     * active BASIC, then auth status.
     */
    fun resolveOtherBenefitsTheme(memberInfo: ProfileFrameworkV2Info.MemberInfo?): OtherBenefitsTheme {
        val isMemberActive = memberInfo?.expired == false
        return when {
            isMemberActive && memberInfo?.cardType == "PREMIUM" -> OtherBenefitsTheme.SVIP
            isMemberActive && memberInfo?.cardType == "BASIC" -> OtherBenefitsTheme.VIP
            UserCenter.userLiveData.value?.isStudentOrSeniorAuthed() == true -> OtherBenefitsTheme.AUTHED
            else -> OtherBenefitsTheme.UNAUTHED
        }
    }

    /**
     * The click on the whole card, which is set once in init. It reads memberBenefitNew at click
     * time, so it always reflects the latest bind.
     */
    private fun setupClickListeners() {
        setOnThrottleClickListener {
            val blockEnum = if (memberBenefitNew?.memberInfo?.expired == false) {
                BlockEnum.PAID_VIP_MORE_BENEFITS
            } else {
                BlockEnum.PAID_VIP_UNLOCK
            }
            // The logged block uses the same rule as isMemberActive, and it is logged even when no
            // link is found and no page opens.
            Logger.viewClick("Page_Mine", blockEnum.block)
            resolveViewJumpUrl()?.takeIf { it.isNotEmpty() }?.let { jumpUrl ->
                navigator?.openPage(context, jumpUrl.toUri())
            }
        }
    }

    /**
     * This method toggles between two groups of views. The active group is the level icon and the
     * expiry text. The inactive group is the member image, the auth button and the triple image.
     * Each branch hides the other group, so rebinding in either direction leaves no stale views. A
     * cardType other than PREMIUM or BASIC keeps whatever level image the icon already had, but
     * still shows it.
     */
    fun updateMemberInfo(isMemberActive: Boolean, memberInfo: ProfileFrameworkV2Info.MemberInfo?) {
        if (isMemberActive) {
            // 会员已开通
            // 1. 显示等级图标
            // 根据会员类型设置等级图标
            when (memberInfo?.cardType) {
                "PREMIUM" -> ivLevelIcon.setImageResource(R.drawable.ic_svip_name)
                "BASIC" -> ivLevelIcon.setImageResource(R.drawable.ic_vip_name)
            }
            ivLevelIcon.visible()

            // 2. 显示有效期
            // 格式化到期日期
            val expireDate = try {
                // Converts a "yyyy-MM-dd HH:mm:ss" string to the "yyyy.MM.dd" form. A null
                // expireTime, a null parse result or a thrown parse error all give an empty
                // string, and the expiry text is still shown with that empty date.
                val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val outputFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                memberInfo?.expireTime?.let { expireTime ->
                    inputFormat.parse(expireTime)?.let { date ->
                        outputFormat.format(date)
                    }
                } ?: ""
            } catch (e: Exception) {
                ""
            }
            // The formatted date is inserted into the paid_vip_expire_date string resource.
            tvExpireInfo.text = context.getString(R.string.paid_vip_expire_date, expireDate)
            tvExpireInfo.visible()

            // 3. 隐藏未开通时的元素
            ivMember.gone()
            // llAuth is reused as the unlock button in the inactive branch, so it must be hidden
            // here, together with its decorations.
            llAuth.gone()
            ivAuthTriple.gone()
        } else {
            // 会员未开通
            // 1. 隐藏已开通时的元素
            ivLevelIcon.gone()
            tvExpireInfo.gone()

            // 2. 显示并配置未开通时的元素
            ivMember.visible()
            llAuth.visible()
            ivAuthTriple.visible()

            // The auth button always shows the unlock text. setImageResource(0) clears any icon
            // left from earlier.
            tvAuth.text = context.getString(R.string.paid_vip_unlock_privilege)
            ivAuthIcon.setImageResource(0)

            // 3. 根据认证状态切换认证按钮背景
            if (UserCenter.isStudentOrSeniorAuthed()) {
                // With auth, the member image, the button background and the triple image all
                // switch to the collage variants. Without auth, all three use the plain variants,
                // so the three always change together.
                ivMember.setImageResource(R.drawable.ic_member_auth)
                llAuth.setBackgroundResource(R.drawable.bg_auth_collage_btn)
                ivAuthTriple.setImageResource(R.drawable.ic_auth_collage_triple)
            } else {
                ivMember.setImageResource(R.drawable.ic_member_not_auth)
                llAuth.setBackgroundResource(R.drawable.bg_auth_btn)
                ivAuthTriple.setImageResource(R.drawable.ic_auth_triple)
            }
        }
    }

    /**
     * Sets the action label, its colour, the arrow and the root background. Every active card uses
     * the same border background and differs only in text colour and arrow. An inactive card's
     * background depends on auth.
     */
    fun updateBgAndBottom(isMemberActive: Boolean, memberInfo: ProfileFrameworkV2Info.MemberInfo?) {
        if (isMemberActive) {
            // 如果会员开通，设置按钮文字
            tvAction.text = context.getString(R.string.paid_vip_claim_benefits)
            // 会员已开通，根据会员类型设置按钮文字颜色和右箭头图标
            if (memberInfo?.cardType == "PREMIUM") {
                // 0xFFe3daff is an opaque ARGB value. It exceeds Int.MAX_VALUE, so Kotlin types
                // the literal as Long and toInt() is needed to pass it as a colour int.
                tvAction.setTextColor(0xFFe3daff.toInt())
                ivActionRight.setImageResource(R.drawable.ic_e3daff_right_arrow)
                setBackgroundResource(R.drawable.bg_paid_vip_border)
            } else {
                // Any active card that is not PREMIUM, including BASIC and unknown types, gets
                // this colour and the gold arrow.
                tvAction.setTextColor(0xFFffeeda.toInt())
                // #ffeeda
                ivActionRight.setImageResource(R.drawable.ic_gold_right_arrow)
                setBackgroundResource(R.drawable.bg_paid_vip_border)
            }
        } else {
            // 未开通会员，设置按钮文字
            tvAction.text = context.getString(R.string.paid_vip_more_benefits)
            // This literal is also a Long, and toInt() turns it into the opaque white colour int.
            tvAction.setTextColor(0xFFFFFFFF.toInt()) // 白色文字
            // 未开通会员，使用普通右箭头图标
            ivActionRight.setImageResource(CommonR.drawable.ic_right_arrow)
            // 根据认证状态设置背景
            if (UserCenter.isStudentOrSeniorAuthed()) {
                setBackgroundResource(R.drawable.bg_rec_ff4669_ff738e)
            } else {
                setBackgroundResource(R.drawable.bg_rec_ffa3a7b3_to_ff7b859b)
            }
        }
        // The action row is shown in both states, so only its content changes between binds.
        tvAction.visible()
        ivActionRight.visible()
    }

    /**
     * Rebuilds the module row from scratch on every bind. Old helpers are stopped and cleared
     * before the old views are removed, so none keeps rotating views that are no longer in the
     * layout.
     */
    fun updateBenefits(
        data: ProfileFrameworkV2Info.MemberBenefitNew,
        memberInfo: ProfileFrameworkV2Info.MemberInfo?
    ) {
        stopAllCarousels()
        llBenefits.removeAllViews()

        // 基础会员不展示专属特权模块
        val moduleSorts = if (memberInfo?.cardType == "BASIC") {
            // For BASIC cards the exclusive module is removed before any views are built. A null
            // moduleSorts gives a null list and an empty row.
            data.moduleSorts?.filter { it != "exclusivePrivilege" }
        } else {
            data.moduleSorts
        }

        // The position argument below is the count of views built so far, so a skipped module does
        // not leave a gap in the numbering. Unknown module names, null sections and a null from
        // createOtherBenefitsView are all skipped. A module name listed twice produces two cards.
        val benefitViews = mutableListOf<View>()
        moduleSorts?.forEach { moduleType ->
            val view = when (moduleType) {
                "campusMall" -> data.campusMall?.let { createCampusMallView(it, moduleType, benefitViews.size) }
                "dailyCoupon" -> data.dailyCoupon?.let { createDailyCouponView(it, moduleType, benefitViews.size) }
                "exclusivePrivilege" -> data.exclusivePrivilege?.let {
                    createExclusiveView(it, moduleType, benefitViews.size)
                }
                "otherBenefits" -> data.otherBenefits?.let {
                    createOtherBenefitsView(it, moduleType, benefitViews.size)
                }
                else -> null
            }
            if (view != null) {
                benefitViews.add(view)
            }
        }

        // 每个模块左侧留间距，最后一个模块右侧也留间距
        benefitViews.forEachIndexed { index, view ->
            val params = view.layoutParams as? LinearLayout.LayoutParams
                ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The layout params normally come from inflate with llBenefits as the parent, so the
            // cast to LinearLayout.LayoutParams succeeds. The fallback is wrap_content. With three
            // cards the spacing reads 8 A 8 B 8 C 8: each card adds a start gap and only the last
            // one adds an end gap.
            params.marginStart = benefitSpacing
            if (index == benefitViews.size - 1) {
                params.marginEnd = benefitSpacing
            }
            llBenefits.addView(view, params)
        }
    }

    /**
     * The layout is chosen by item count. Two or more items use the two-slot layout. Zero or one
     * item uses the single layout, which still shows the title and theme when there are no items
     * but binds no item content.
     */
    fun createDailyCouponView(
        data: ProfileFrameworkV2Info.BenefitSection,
        moduleType: String,
        position: Int
    ): View {
        val items = data.items
        val itemCount = items?.size ?: 0
        val layoutResId = if (itemCount >= 2) {
            R.layout.item_paid_vip_daily_coupon_2
        } else {
            R.layout.item_paid_vip_daily_coupon_1
        }

        // Inflated with llBenefits as the parent but not attached, so it gets LinearLayout params
        // while updateBenefits controls the order and margins.
        val view = LayoutInflater.from(context).inflate(layoutResId, llBenefits, false)
        // Read once from the field, so the whole card uses the theme resolved by the current
        // bindData.
        val theme = currentDailyCouponTheme
        
        // 设置标题和背景
        val cardRoot = view.findViewById<CardView>(R.id.card_root)
        val llCardRoot = view.findViewById<ConstraintLayout>(R.id.ll_card_root)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        
        // The outer card and the inner layout get the same background resource.
        cardRoot.setBackgroundResource(theme.cardBackgroundRes)
        llCardRoot.setBackgroundResource(theme.cardBackgroundRes)
        tvTitle.setTextColor(theme.titleColor)
        ivIcon.setImageResource(theme.titleIconRes)
        
        val sectionJumpUrl = resolveSectionJumpUrl(data)
        // A click anywhere on the card opens the section link, or the view-wide link if the
        // section has none.
        view.setOnThrottleClickListener {
            handleSectionClick(sectionJumpUrl = sectionJumpUrl)
            Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_DAILY_COUPON.block)
        }

        // A null title uses the string resource. An empty title is kept and shown as empty.
        tvTitle.text = data.title ?: context.getString(R.string.paid_vip_daily_coupon_title)

        if (itemCount >= 2) {
            // 找到所有 UI 元素
            val llCouponItem1 = view.findViewById<ConstraintLayout>(R.id.ll_coupon_item_1)
            val ivProduct1 = view.findViewById<ImageView>(R.id.iv_product_1)
            val tvCouponName1 = view.findViewById<TextView>(R.id.tv_coupon_name_1)
            val tvCouponCount1 = view.findViewById<TextView>(R.id.tv_coupon_count_1)
            val llCouponItem2 = view.findViewById<ConstraintLayout>(R.id.ll_coupon_item_2)
            val ivProduct2 = view.findViewById<ImageView>(R.id.iv_product_2)
            val tvCouponName2 = view.findViewById<TextView>(R.id.tv_coupon_name_2)
            val tvCouponCount2 = view.findViewById<TextView>(R.id.tv_coupon_count_2)
            
            // 设置优惠券项背景和文字样式
            llCouponItem1.setBackgroundResource(theme.couponItemBackgroundRes)
            llCouponItem2.setBackgroundResource(theme.couponItemBackgroundRes)
            tvCouponName1.setTextColor(theme.couponNameColor)
            tvCouponName2.setTextColor(theme.couponNameColor)
            tvCouponCount1.setTextColor(theme.couponCountColor)
            tvCouponCount2.setTextColor(theme.couponCountColor)

            // 定义绑定逻辑，为每个轮播组处理一次点击事件
            val bindGroup = {
                    item0: ProfileFrameworkV2Info.BenefitItem,
                    item1: ProfileFrameworkV2Info.BenefitItem ->
                ivProduct1.load(item0.icon ?: "")
                tvCouponName1.text = item0.title ?: ""
                tvCouponCount1.text = item0.desc ?: ""
                llCouponItem1.setOnThrottleClickListener {
                    handleSectionClick(sectionJumpUrl = sectionJumpUrl)
                    Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_DAILY_COUPON.block)
                }

                ivProduct2.load(item1.icon ?: "")
                tvCouponName2.text = item1.title ?: ""
                tvCouponCount2.text = item1.desc ?: ""
                llCouponItem2.setOnThrottleClickListener {
                    handleSectionClick(sectionJumpUrl = sectionJumpUrl)
                    Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_DAILY_COUPON.block)
                }
            }

            // More than two items rotate through BenefitCarouselHelper. Exactly two are bound once
            // and never change. The helper is only started by startAllCarousels, from
            // onAttachedToWindow or from bindData when the view is already attached.
            if (itemCount > 2 && items != null) {
                // 创建轮播辅助类
                val carouselHelper = BenefitCarouselHelper(items, llCouponItem1, llCouponItem2) { a, b -> if (a != null && b != null) bindGroup(a, b) }
                // Binds the first pair right away, so the card has content before startCarousel is
                // called.
                carouselHelper.bindFirstGroup()
                carouselHelpers.add(carouselHelper)
            } else if (items != null) {
                // 只绑定第一组，不创建轮播
                items.getOrNull(0)?.let { item0 ->
                    items.getOrNull(1)?.let { item1 ->
                        bindGroup(item0, item1)
                    }
                }
            }
        } else {
            // 单个优惠券，使用 1 的布局
            val ivCouponBg = view.findViewById<ImageView>(R.id.iv_coupon_bg)
            val tvCouponName = view.findViewById<TextView>(R.id.tv_coupon_name)
            val tvCouponCount = view.findViewById<TextView>(R.id.tv_coupon_count)
            
            // 设置文字颜色
            tvCouponName.setTextColor(theme.couponNameColor1)
            tvCouponCount.setTextColor(theme.couponCountColor1)
            
            // Only the first item is shown in the single layout, and a missing item leaves the
            // texts and image unset.
            items?.getOrNull(0)?.let { item ->
                ivCouponBg.load(item.icon ?: "")
                tvCouponName.text = item.title ?: ""
                tvCouponCount.text = item.desc ?: ""
            }
        }

        return view
    }

    /**
     * Builds the card the same way as createDailyCouponView, apart from its own layouts, theme,
     * title fallback and logged block, and the extra argument passed to load in the single layout.
     */
    fun createCampusMallView(
        data: ProfileFrameworkV2Info.BenefitSection,
        moduleType: String,
        position: Int
    ): View {
        val items = data.items
        val itemCount = items?.size ?: 0
        val layoutResId = if (itemCount >= 2) {
            R.layout.item_paid_vip_campus_mall_2
        } else {
            R.layout.item_paid_vip_campus_mall_1
        }

        // Inflated against llBenefits for the same reason as the daily coupon card, so the margin
        // logic in updateBenefits can reuse its params.
        val view = LayoutInflater.from(context).inflate(layoutResId, llBenefits, false)
        // The campus mall theme is read from its field, so it must already have been resolved by
        // bindData.
        val theme = currentCampusMallTheme
        
        // 设置标题和背景
        val cardRoot = view.findViewById<CardView>(R.id.card_root)
        val llCardRoot = view.findViewById<ConstraintLayout>(R.id.ll_card_root)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        
        cardRoot.setBackgroundResource(theme.cardBackgroundRes)
        llCardRoot.setBackgroundResource(theme.cardBackgroundRes)
        tvTitle.setTextColor(theme.titleColor)
        ivIcon.setImageResource(theme.titleIconRes)
        
        // A blank section link becomes null here, so clicks fall back to the view-wide link.
        val sectionJumpUrl = resolveSectionJumpUrl(data)
        view.setOnThrottleClickListener {
            handleSectionClick(sectionJumpUrl = sectionJumpUrl)
            Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_CAMPUS_MALL.block)
        }

        // The fallback title is the campus mall string, used only when data.title is null.
        tvTitle.text = data.title ?: context.getString(R.string.paid_vip_campus_mall_title)

        if (itemCount >= 2) {
            // 找到所有 UI 元素
            val llCouponItem1 = view.findViewById<ConstraintLayout>(R.id.ll_coupon_item_1)
            val ivProduct1 = view.findViewById<ImageView>(R.id.iv_product_1)
            val tvCouponName1 = view.findViewById<TextView>(R.id.tv_coupon_name_1)
            val tvCouponCount1 = view.findViewById<TextView>(R.id.tv_coupon_count_1)
            val llCouponItem2 = view.findViewById<ConstraintLayout>(R.id.ll_coupon_item_2)
            val ivProduct2 = view.findViewById<ImageView>(R.id.iv_product_2)
            val tvCouponName2 = view.findViewById<TextView>(R.id.tv_coupon_name_2)
            val tvCouponCount2 = view.findViewById<TextView>(R.id.tv_coupon_count_2)
            
            // 设置优惠券项背景和文字样式
            llCouponItem1.setBackgroundResource(theme.couponItemBackgroundRes)
            llCouponItem2.setBackgroundResource(theme.couponItemBackgroundRes)
            tvCouponName1.setTextColor(theme.couponNameColor)
            tvCouponName2.setTextColor(theme.couponNameColor)
            tvCouponCount1.setTextColor(theme.couponCountColor)
            tvCouponCount2.setTextColor(theme.couponCountColor)

            // 定义绑定逻辑，为每个轮播组处理一次点击事件
            val bindGroup = {
                    item0: ProfileFrameworkV2Info.BenefitItem,
                    item1: ProfileFrameworkV2Info.BenefitItem ->
                ivProduct1.load(item0.icon ?: "")
                tvCouponName1.text = item0.title ?: ""
                tvCouponCount1.text = item0.desc ?: ""
                llCouponItem1.setOnThrottleClickListener {
                    handleSectionClick(sectionJumpUrl = sectionJumpUrl)
                    Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_CAMPUS_MALL.block)
                }

                ivProduct2.load(item1.icon ?: "")
                tvCouponName2.text = item1.title ?: ""
                tvCouponCount2.text = item1.desc ?: ""
                llCouponItem2.setOnThrottleClickListener {
                    handleSectionClick(sectionJumpUrl = sectionJumpUrl)
                    Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_CAMPUS_MALL.block)
                }
            }

            // More than two items rotate. Exactly two are bound once below and never change.
            if (itemCount > 2 && items != null) {
                // 创建轮播辅助类
                val carouselHelper = BenefitCarouselHelper(items, llCouponItem1, llCouponItem2) { a, b -> if (a != null && b != null) bindGroup(a, b) }
                // The first pair is bound before the helper is stored, so content is visible even
                // if the view is never attached.
                carouselHelper.bindFirstGroup()
                carouselHelpers.add(carouselHelper)
            } else if (items != null) {
                // 只绑定第一组，不创建轮播
                items.getOrNull(0)?.let { item0 ->
                    items.getOrNull(1)?.let { item1 ->
                        bindGroup(item0, item1)
                    }
                }
            }
        } else {
            // 单个优惠券，使用 1 的布局
            val ivCouponBg = view.findViewById<ImageView>(R.id.iv_coupon_bg)
            val tvCouponName = view.findViewById<TextView>(R.id.tv_coupon_name)
            val tvCouponCount = view.findViewById<TextView>(R.id.tv_coupon_count)
            
            // 设置文字颜色
            tvCouponName.setTextColor(theme.couponNameColor1)
            tvCouponCount.setTextColor(theme.couponCountColor1)
            
            items?.getOrNull(0)?.let { item ->
                ivCouponBg.load(item.icon ?: "", theme.mallOffRes)
                tvCouponName.text = item.title ?: ""
                tvCouponCount.text = item.desc ?: ""
            }
        }

        return view
    }

    /**
     * Unlike the other three cards, this one sets neither title text nor title colour; only the
     * title icon is themed. The two-item layout also explicitly shows the privilege list
     * container.
     */
    fun createExclusiveView(
        data: ProfileFrameworkV2Info.BenefitSection,
        moduleType: String,
        position: Int
    ): View {
        val items = data.items
        val itemCount = items?.size ?: 0
        val layoutResId = if (itemCount >= 2) {
            R.layout.item_paid_vip_exclusive_2
        } else {
            R.layout.item_paid_vip_exclusive_1
        }

        // Inflated against llBenefits like the other cards, and picked by the same threshold of
        // two or more items.
        val view = LayoutInflater.from(context).inflate(layoutResId, llBenefits, false)
        val theme = currentExclusiveTheme
        
        // 设置标题和背景
        val cardRoot = view.findViewById<CardView>(R.id.card_root)
        val llCardRoot = view.findViewById<ConstraintLayout>(R.id.ll_card_root)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        
        cardRoot.setBackgroundResource(theme.cardBackgroundRes)
        llCardRoot.setBackgroundResource(theme.cardBackgroundRes)
        ivIcon.setImageResource(theme.titleIconRes)
        
        // The whole card and each privilege slot share this section link and fall back in the same
        // way.
        val sectionJumpUrl = resolveSectionJumpUrl(data)
        view.setOnThrottleClickListener {
            handleSectionClick(sectionJumpUrl = sectionJumpUrl)
            Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_EXCLUSIVE_PRIVILEGE.block)
        }

        if (itemCount >= 2) {
            // 显示第一个和第二个权益的布局
            val llPrivilegeList = view.findViewById<LinearLayout>(R.id.ll_privilege_list)
            val llPrivilegeItem1 = view.findViewById<ConstraintLayout>(R.id.ll_privilege_item_1)
            val ivPrivilegeIcon1 = view.findViewById<ImageView>(R.id.iv_privilege_icon_1)
            val tvPrivilegeName1 = view.findViewById<TextView>(R.id.tv_privilege_name_1)
            val tvPrivilegeDesc1 = view.findViewById<TextView>(R.id.tv_privilege_desc_1)
            val llPrivilegeItem2 = view.findViewById<ConstraintLayout>(R.id.ll_privilege_item_2)
            val ivPrivilegeIcon2 = view.findViewById<ImageView>(R.id.iv_privilege_icon_2)
            val tvPrivilegeName2 = view.findViewById<TextView>(R.id.tv_privilege_name_2)
            val tvPrivilegeDesc2 = view.findViewById<TextView>(R.id.tv_privilege_desc_2)

            // 设置权益项背景和文字样式
            llPrivilegeItem1.setBackgroundResource(theme.privilegeItemBackgroundRes)
            llPrivilegeItem2.setBackgroundResource(theme.privilegeItemBackgroundRes)
            tvPrivilegeName1.setTextColor(theme.privilegeNameColor)
            tvPrivilegeName2.setTextColor(theme.privilegeNameColor)
            tvPrivilegeDesc1.setTextColor(theme.privilegeDescColor)
            tvPrivilegeDesc2.setTextColor(theme.privilegeDescColor)

            // The privilege list container is made visible before its slots are bound.
            llPrivilegeList.visible()

            // 定义绑定逻辑，为每个轮播组处理一次点击事件
            val bindGroup = {
                    item0: ProfileFrameworkV2Info.BenefitItem,
                    item1: ProfileFrameworkV2Info.BenefitItem ->
                ivPrivilegeIcon1.load(item0.icon ?: "")
                tvPrivilegeName1.text = item0.title ?: ""
                tvPrivilegeDesc1.text = item0.desc ?: ""
                llPrivilegeItem1.setOnThrottleClickListener {
                    handleSectionClick(sectionJumpUrl = sectionJumpUrl)
                    Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_EXCLUSIVE_PRIVILEGE.block)
                }

                ivPrivilegeIcon2.load(item1.icon ?: "")
                tvPrivilegeName2.text = item1.title ?: ""
                tvPrivilegeDesc2.text = item1.desc ?: ""
                llPrivilegeItem2.setOnThrottleClickListener {
                    handleSectionClick(sectionJumpUrl = sectionJumpUrl)
                    Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_EXCLUSIVE_PRIVILEGE.block)
                }
            }

            // Uses the same carousel rule as the coupon cards: a helper only for more than two
            // items, attached later through startAllCarousels.
            if (itemCount > 2 && items != null) {
                // 创建轮播辅助类
                val carouselHelper = BenefitCarouselHelper(items, llPrivilegeItem1, llPrivilegeItem2) { a, b -> if (a != null && b != null) bindGroup(a, b) }
                // 绑定第一组（默认显示）
                carouselHelper.bindFirstGroup()
                carouselHelpers.add(carouselHelper)
            } else if (items != null) {
                // 只绑定第一组，不创建轮播
                items.getOrNull(0)?.let { item0 ->
                    items.getOrNull(1)?.let { item1 ->
                        bindGroup(item0, item1)
                    }
                }
            }
        } else {
            // 只显示第一个权益的布局
            val ivPrivilegeIcon1 = view.findViewById<ImageView>(R.id.iv_privilege_icon_1)
            val tvPrivilegeName1 = view.findViewById<TextView>(R.id.tv_privilege_name_1)
            val tvPrivilegeDesc1 = view.findViewById<TextView>(R.id.tv_privilege_desc_1)

            // 设置文字颜色
            tvPrivilegeName1.setTextColor(theme.privilegeNameColor1)
            tvPrivilegeDesc1.setTextColor(theme.privilegeDescColor1)

            // The single layout uses the *1 colour variants and binds only the first item, if
            // there is one.
            items?.getOrNull(0)?.let { item ->
                ivPrivilegeIcon1.load(item.icon ?: "")
                tvPrivilegeName1.text = item.title ?: ""
                tvPrivilegeDesc1.text = item.desc ?: ""
            }
        }

        return view
    }

    /**
     * This is the only builder that can return null, for a null or empty items list, and
     * updateBenefits then leaves the module out. It is also the only card whose slots have their
     * own links.
     */
    fun createOtherBenefitsView(
        data: ProfileFrameworkV2Info.BenefitSection,
        moduleType: String,
        position: Int
    ): View? {
        // A missing items list ends the method before any view is inflated.
        val items = data.items ?: return null
        if (items.isEmpty()) return null

        val itemCount = items.size
        // The layout is chosen by count: 1 item gives the two-slot layout, 2, 3 and 4 map
        // directly, and more than 4 use the four-slot layout, where only the first four items are
        // bound. For example, with one item the second slot gets the theme background and colour
        // but no icon, text or click.
        val layoutResId = when (itemCount) {
            2 -> R.layout.item_paid_vip_other_2
            3 -> R.layout.item_paid_vip_other_3
            4 -> R.layout.item_paid_vip_other_4
            else -> if (items.size > 4) R.layout.item_paid_vip_other_4 else R.layout.item_paid_vip_other_2
        }

        val view = LayoutInflater.from(context).inflate(layoutResId, llBenefits, false)
        val theme = currentOtherBenefitsTheme
        
        // 获取视图引用
        val cardRoot: CardView = view.findViewById(R.id.card_root)
        val llCardRoot: ConstraintLayout = view.findViewById(R.id.ll_card_root)
        // These lookups are typed nullable and used with ?., so any slot or header id that the
        // chosen layout lacks is skipped instead of throwing.
        val ivIcon: ImageView? = view.findViewById(R.id.iv_icon)
        val tvTitle: TextView? = view.findViewById(R.id.tv_title)
        val llBenefitItem1: LinearLayout? = view.findViewById(R.id.ll_benefit_item_1)
        val ivBenefitIcon1: ImageView? = view.findViewById(R.id.iv_benefit_icon_1)
        val tvBenefitName1: TextView? = view.findViewById(R.id.tv_benefit_name_1)
        val llBenefitItem2: LinearLayout? = view.findViewById(R.id.ll_benefit_item_2)
        val ivBenefitIcon2: ImageView? = view.findViewById(R.id.iv_benefit_icon_2)
        val tvBenefitName2: TextView? = view.findViewById(R.id.tv_benefit_name_2)
        val llBenefitItem3: LinearLayout? = view.findViewById(R.id.ll_benefit_item_3)
        val ivBenefitIcon3: ImageView? = view.findViewById(R.id.iv_benefit_icon_3)
        val tvBenefitName3: TextView? = view.findViewById(R.id.tv_benefit_name_3)
        val llBenefitItem4: LinearLayout? = view.findViewById(R.id.ll_benefit_item_4)
        val ivBenefitIcon4: ImageView? = view.findViewById(R.id.iv_benefit_icon_4)
        val tvBenefitName4: TextView? = view.findViewById(R.id.tv_benefit_name_4)
        
        // 设置背景和标题（应用所有主题配置）
        cardRoot.setBackgroundResource(theme.cardBackgroundRes)
        llCardRoot.setBackgroundResource(theme.cardBackgroundRes)
        ivIcon?.setImageResource(theme.titleIconRes)
        tvTitle?.setTextColor(theme.titleColor)

        // 设置权益项背景和文字颜色（应用主题配置）
        llBenefitItem1?.setBackgroundResource(theme.benefitItemBackgroundRes)
        llBenefitItem2?.setBackgroundResource(theme.benefitItemBackgroundRes)
        llBenefitItem3?.setBackgroundResource(theme.benefitItemBackgroundRes)
        llBenefitItem4?.setBackgroundResource(theme.benefitItemBackgroundRes)
        tvBenefitName1?.setTextColor(theme.benefitNameColor)
        tvBenefitName2?.setTextColor(theme.benefitNameColor)
        tvBenefitName3?.setTextColor(theme.benefitNameColor)
        tvBenefitName4?.setTextColor(theme.benefitNameColor)

        // 设置完整权益区域点击事件（section 级别）
        val sectionJumpUrl = resolveSectionJumpUrl(data)
        view.setOnThrottleClickListener {
            handleSectionClick(sectionJumpUrl = sectionJumpUrl)
            Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_OTHER_BENEFITS.block)
        }
        
        // 设置标题
        tvTitle?.text = data.title ?: ""

        // 设置每个权益项（icon 为图片，title 为文字）
        items.getOrNull(0)?.let { item ->
            ivBenefitIcon1?.load(item.icon ?: "")
            // Each slot is bound only if that item exists. Its click first tries the item's own
            // link.
            tvBenefitName1?.text = item.title ?: ""
            // 设置单个权益项点击事件
            llBenefitItem1?.setOnThrottleClickListener {
                // The click tries the item link first, then the section link, then the view-wide
                // link.
                handleBenefitItemClick(itemJumpUrl = item.jumpUrl, sectionJumpUrl = sectionJumpUrl)
                Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_OTHER_BENEFITS.block)
            }
        }

        // The second slot follows the same binding and click rule as the first.
        items.getOrNull(1)?.let { item ->
            ivBenefitIcon2?.load(item.icon ?: "")
            tvBenefitName2?.text = item.title ?: ""
            llBenefitItem2?.setOnThrottleClickListener {
                handleBenefitItemClick(itemJumpUrl = item.jumpUrl, sectionJumpUrl = sectionJumpUrl)
                Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_OTHER_BENEFITS.block)
            }
        }

        // The third slot is bound only when there are at least three items and the layout contains
        // the slot.
        items.getOrNull(2)?.let { item ->
            ivBenefitIcon3?.load(item.icon ?: "")
            tvBenefitName3?.text = item.title ?: ""
            llBenefitItem3?.setOnThrottleClickListener {
                handleBenefitItemClick(itemJumpUrl = item.jumpUrl, sectionJumpUrl = sectionJumpUrl)
                Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_OTHER_BENEFITS.block)
            }
        }

        // The fourth slot covers the last bound item. A fifth or later item is never shown.
        items.getOrNull(3)?.let { item ->
            ivBenefitIcon4?.load(item.icon ?: "")
            tvBenefitName4?.text = item.title ?: ""
            llBenefitItem4?.setOnThrottleClickListener {
                handleBenefitItemClick(itemJumpUrl = item.jumpUrl, sectionJumpUrl = sectionJumpUrl)
                Logger.viewClick("Page_Mine", BlockEnum.PAID_VIP_OTHER_BENEFITS.block)
            }
        }

        return view
    }

    // 依次取权益项、模块、整体的跳转链接并打开页面
    fun handleBenefitItemClick(itemJumpUrl: String?, sectionJumpUrl: String?) {
        // Blank strings are treated like null at every step. For example, an item link of "  "
        // with a non-blank section link opens the section link.
        val target = itemJumpUrl?.takeIf { it.isNotBlank() }
            ?: sectionJumpUrl?.takeIf { it.isNotBlank() }
            ?: resolveViewJumpUrl()
        if (!target.isNullOrBlank()) {
            navigator?.openPage(context, target.toUri())
        }
    }

    // 依次取模块、整体的跳转链接并打开页面
    fun handleSectionClick(sectionJumpUrl: String?) {
        // The same fallback as the item click, without the item step. Nothing opens when both
        // links are missing or blank.
        val target = sectionJumpUrl?.takeIf { it.isNotBlank() } ?: resolveViewJumpUrl()
        if (!target.isNullOrBlank()) {
            navigator?.openPage(context, target.toUri())
        }
    }

    /**
     * Turns a blank section link into null, so callers can chain fallbacks with ?:.
     */
    fun resolveSectionJumpUrl(data: ProfileFrameworkV2Info.BenefitSection): String? {
        return data.jumpUrl?.takeIf { it.isNotBlank() }
    }

    /**
     * Uses the data from the last bindData, so before any bind this returns null.
     */
    fun resolveViewJumpUrl(): String? {
        return resolveViewJumpUrl(memberBenefitNew)
    }

    /**
     * Enabling sets the flag and shows the line, but the loop is scheduled only when attached;
     * otherwise onAttachedToWindow schedules it. Disabling hides the line and stops any loop at
     * once.
     */
    fun updateMoveLineAnimation(isMemberActive: Boolean) {
        if (isMemberActive) {
            isMoveLineAnimationEnabled = true
            vMoveLine.visible()
            if (isAttachedToWindow) {
                scheduleMoveLineAnimation()
            }
        } else {
            isMoveLineAnimationEnabled = false
            vMoveLine.gone()
            cancelMoveLineAnimation()
        }
    }

    /**
     * One pass moves the line from completely left of the visible area to completely right of it.
     * The clip rectangle is recomputed each frame. With a 60px line, an 8px left limit, a 12px
     * right limit and a 300px-wide view, the path runs from -52 to 288. At -52 the left clip is
     * 60, so nothing shows; at 100 both clips are 0, so the whole line shows; at 258 the right
     * clip is 30, so only the left half shows.
     */
    fun startMoveLineAnimation() {
        moveLineAnimator?.cancel()
        val parentWidth = width.toFloat()
        // Before layout the width is 0, and the pass is skipped. The loop tries again after its
        // next delay.
        if (parentWidth <= 0f) return
        val lineWidthPx = Resource.getDimens(CommonR.dimen.dp_60)
        // Uses at least 1 pixel of height, so the clip rectangle is never empty vertically while
        // the line has not been laid out.
        val heightPx = vMoveLine.height.coerceAtLeast(1)

        // 真实可运动区域的左右边界（与背景框对齐）
        val pathStart = moveLinePaddingLeft - lineWidthPx
        // The right end of the path is where the line's left edge reaches the right limit, which
        // is exactly where the right clip covers the whole line.
        val pathEnd = parentWidth - moveLinePaddingRight
        val availableWidth = lineWidthPx.toInt()

        val animator = ObjectAnimator.ofFloat(vMoveLine, TRANSLATION_X, pathStart, pathEnd).apply {
            // Each pass lasts 2000ms at constant speed. With the 5000ms delay in the loop, there
            // is about 3000ms between passes.
            duration = 2000
            interpolator = LinearInterpolator()
            addUpdateListener {
                val tx = vMoveLine.translationX

                // 计算裁剪区域，确保始终在边界内
                val leftClip = (moveLinePaddingLeft - tx).coerceIn(0f, lineWidthPx).toInt()
                val rightClip =
                    (tx + lineWidthPx - (parentWidth - moveLinePaddingRight)).coerceIn(0f, lineWidthPx).toInt()

                vMoveLine.clipBounds = Rect(
                    leftClip,
                    0,
                    availableWidth - rightClip,
                    heightPx
                )
            }
        }
        // The pass is started before it is stored, so a later call or cancelMoveLineAnimation can
        // cancel it.
        animator.start()
        moveLineAnimator = animator
    }

    /**
     * Cancels any earlier loop first, so at most one loop runs. The loop starts a pass and then
     * waits 5000ms on the main dispatcher, and it ends only when the job is cancelled, because
     * delay stops on cancellation.
     */
    fun scheduleMoveLineAnimation() {
        cancelMoveLineAnimation()
        moveLineJob = context.launch(Dispatchers.Main) {
            while (true) {
                startMoveLineAnimation()
                delay(5_000L)
            }
        }
    }

    /**
     * Cancels both the loop and the current pass and clears both references, so a second call does
     * nothing.
     */
    fun cancelMoveLineAnimation() {
        moveLineJob?.cancel()
        moveLineJob = null
        moveLineAnimator?.cancel()
        moveLineAnimator = null
    }

    /**
     * Starts every helper built by the last updateBenefits. It is called from bindData when
     * attached and from onAttachedToWindow.
     */
    fun startAllCarousels() {
        carouselHelpers.forEach { it.startCarousel() }
    }

    /**
     * Unlike the detach path, this also empties the list. It is called only when the cards are
     * about to be rebuilt.
     */
    fun stopAllCarousels() {
        carouselHelpers.forEach { it.stopCarousel() }
        carouselHelpers.clear()
    }

    /**
     * A reattach restarts the carousels kept in the list, and restarts the line loop if the last
     * bind enabled it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAllCarousels()
        if (isMoveLineAnimationEnabled) {
            scheduleMoveLineAnimation()
        }
    }

    /**
     * Stops the carousels but keeps the helpers, and cancels the line but keeps
     * isMoveLineAnimationEnabled, so onAttachedToWindow can resume both without another bind.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        carouselHelpers.forEach { it.stopCarousel() }
        cancelMoveLineAnimation()
    }

    /**
     * A companion function, so the same link rule can be applied to data without a view instance.
     */
    companion object {
        /**
         * Returns the top-level jumpUrl if it is not blank. Otherwise only one section is checked:
         * the first non-null section named in moduleSorts, or, when there is no match, the first
         * non-null of dailyCoupon, campusMall, exclusivePrivilege and otherBenefits. For example,
         * with moduleSorts ["otherBenefits", "dailyCoupon"] and a blank otherBenefits link, the
         * result is null even if dailyCoupon has a link.
         */
        fun resolveViewJumpUrl(data: ProfileFrameworkV2Info.MemberBenefitNew?): String? {
            data ?: return null

            val resolvedJump = data.jumpUrl?.takeIf { it.isNotBlank() }

            if (!resolvedJump.isNullOrBlank()) {
                return resolvedJump
            }

            val moduleMap: Map<String, ProfileFrameworkV2Info.BenefitSection?> = mapOf(
                "dailyCoupon" to data.dailyCoupon,
                "campusMall" to data.campusMall,
                "exclusivePrivilege" to data.exclusivePrivilege,
                "otherBenefits" to data.otherBenefits
            )

            // Unknown type names map to null in moduleMap and are skipped. A null, empty or
            // unmatched moduleSorts falls through to the fixed order.
            val section = data.moduleSorts
                ?.firstNotNullOfOrNull { type -> moduleMap[type] }
                ?: listOfNotNull(
                    data.dailyCoupon,
                    data.campusMall,
                    data.exclusivePrivilege,
                    data.otherBenefits
                ).firstOrNull()

            // Only the chosen section's link is considered, and a blank link gives null.
            val sectionJump = section?.jumpUrl?.takeIf { it.isNotBlank() }

            return sectionJump
        }
    }

}
