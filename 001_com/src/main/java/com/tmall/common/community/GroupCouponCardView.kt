/*
 * Renders a group-buy coupon card for a post: the price, title and minimum-spend line, up to three
 * participant avatars, and a status row whose widgets depend on resultStatus and on whether the
 * current user is the organizer or a member. bindData is the entry point: it picks the coupon,
 * fills the texts, lays out the avatars, sets the dimming, then shows or hides the countdown,
 * status text, right link and join button. For in-progress groups it starts a main-thread
 * coroutine that redraws the countdown every second. When time runs out, onCountdownFinished marks
 * the bound PostInfo UNFINISHED and calls bindData again. Detaching pauses the countdown and
 * re-attaching resumes it from lastEndTime.
 */
package com.tmall.common.community

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.didi.drouter.api.DRouter
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.extensions.launch
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class GroupCouponCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val tvPrice: TextView
    private val tvTitle: TextView
    private val tvSubtitle: TextView
    private val ivAvatar1: ImageView
    private val ivAvatar2: ImageView
    private val ivAvatar3: ImageView
    private val tvCountdown: TextView
    private val ivJoinHelp: ImageView
    private val tvStatus: TextView
    private val tvRight: TextView
    private val ivBg2: ImageView
    private val avatarList: View

    private val userCenter by lazy {
        DRouter.build(IUserCenter::class.java).service as? IUserCenter
    }

    /**
     * End-time strings must match this pattern exactly; SimpleDateFormat reads them in the
     * device's default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Non-null only while a countdown coroutine is live; onAttachedToWindow checks it so it never
     * starts a second one.
     */
    private var countdownJob: Job? = null
    /**
     * Zero means no usable end time; startCountdown then shows the default countdown text instead
     * of ticking.
     */
    private var endTimeMillis: Long = 0

    /** 当前绑定的 PostInfo，倒计时结束后用于更新为 UNFINISHED 状态并刷新 UI */
    private var currentPostInfo: PostInfo? = null

    /** 剩余可参团人数（用于启动倒计时时重新拼文案） */
    private var remainCount: Int = 0

    // 点击参团/助力按钮的回调
    var onJoinGroupClick: (() -> Unit)? = null

    init {
        // The layout is attached to this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_group_coupon_card, this, true)
        tvPrice = findViewById(R.id.tv_price)
        tvTitle = findViewById(R.id.tv_title)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        ivAvatar1 = findViewById(R.id.iv_avatar_1)
        ivAvatar2 = findViewById(R.id.iv_avatar_2)
        ivAvatar3 = findViewById(R.id.iv_avatar_3)
        tvCountdown = findViewById(R.id.tv_countdown)
        ivJoinHelp = findViewById(R.id.iv_join_help)
        tvStatus = findViewById(R.id.tv_status)
        tvRight = findViewById(R.id.tv_right)
        ivBg2 = findViewById(R.id.ib_bg2)
        avatarList = findViewById(R.id.fl_avatar_list)
        // bindData also installs a throttled listener on this same view, which opens the detail
        // URL.
        ivJoinHelp.setOnClickListener {
            onJoinGroupClick?.invoke()
        }
    }

    /**
     * 绑定拼团券数据
     */
    fun bindData(postInfo: PostInfo) {
        val groupBuyInfo = postInfo.groupBuyInfo
        // A card is shown only when the post is flagged as group-buy and actually carries
        // groupBuyInfo; every other post takes the else branch and is hidden.
        if (postInfo.isGroupBuyPost && groupBuyInfo != null) {
            visible()
            // Cancels any countdown from a previous bind and clears lastEndTime, so a reused card
            // never resumes an old deadline on re-attach.
            stopCountdown()

            // 保存当前帖子引用，倒计时结束后刷新 UI 需要用到
            currentPostInfo = postInfo

            val completedCount = groupBuyInfo.currentCount ?: 0
            val totalCount = groupBuyInfo.totalCount ?: 0
            // Clamped so over-full data never shows a negative count; this local is copied into
            // the remainCount field further down, before any startCountdown call reads it.
            val remainCount = (totalCount - completedCount).coerceAtLeast(0)

            // 根据当前用户身份选择展示组织者券 or 成员券
            // 规则：登录且是主态 → organizerCouponInfo；次态/未登录 → memberCouponInfo，无则降级组织者券
            val currentUid = userCenter?.getUIDSync() ?: ""
            // A blank uid is never treated as the organizer, even if organizerId is also blank.
            val isOrganizer = currentUid.isNotBlank() && currentUid == groupBuyInfo.organizerId
            // Organizers see their own coupon; everyone else sees the member coupon, falling back
            // to the organizer coupon when there is none.
            val displayCoupon = if (isOrganizer) {
                groupBuyInfo.organizerCouponInfo
            } else {
                (groupBuyInfo.memberCouponInfo ?: groupBuyInfo.organizerCouponInfo)
            }
            // For example, a denomination of "20.00" becomes "20" before it is put into the price
            // format; a missing value leaves the price empty.
            val formattedDenomination = formatAmount(displayCoupon?.couponDenomination)
            tvPrice.text = if (formattedDenomination.isNotBlank()) {
                context.getString(R.string.coupon_price_format, formattedDenomination)
            } else {
                ""
            }
            tvTitle.text = displayCoupon?.couponName ?: ""
            val formattedStartFee = formatAmount(displayCoupon?.couponStartFee)
            tvSubtitle.text = if (formattedStartFee.isNotBlank()) {
                context.getString(R.string.coupon_start_fee_format, formattedStartFee)
            } else {
                ""
            }
            // 参与者头像
            setAvatarList(groupBuyInfo.avatarUrlList ?: emptyList<String>(), totalCount, completedCount)
            // 保存剩余人数，供启动倒计时时使用
            this.remainCount = remainCount

            // 根据 resultStatus 决定 UI 展示
            val isUnfinished = groupBuyInfo.resultStatus == "UNFINISHED"
            // 卡券区透明度，只有 UNFINISHED 是0.5，其他都是1.0
            updateCouponViewsAlpha(isUnfinished)

            // This uid is matched against memberIdList in the branches below; a null list counts
            // as not a member because of the == true checks.
            val uid = userCenter?.getUIDSync() ?: ""
            when (groupBuyInfo.resultStatus) {
                // 拼团待开始
                "BEFORE_START" -> {
                    tvCountdown.gone()
                    tvStatus.visible()
                    tvRight.gone()
                    ivJoinHelp.gone()
                    tvStatus.text = context.getString(R.string.not_started)
                }
                // 拼团进行中
                "IN_PROGRESS" -> {
                    if (groupBuyInfo.memberIdList?.contains(uid) == true) {
                        // 已帮好友拼团
                        ivJoinHelp.gone()
                        // A member who is not the organizer, on a group with no member coupon,
                        // only helped and gets a static "helped" label. Organizers, and members of
                        // groups that have a member coupon, get the live countdown and the group
                        // link.
                        if (groupBuyInfo.memberCouponInfo?.couponDenomination.isNullOrBlank() &&
                            groupBuyInfo.organizerId != uid
                        ) {
                            tvCountdown.gone()
                            tvStatus.visible()
                            tvRight.gone()
                            tvStatus.text = context.getString(R.string.helped)
                        } else {
                            tvCountdown.visible()
                            tvStatus.gone()
                            tvRight.visible()
                            tvRight.text = context.getString(R.string.see_group)
                            // The countdown text uses the remainCount field, which was set above
                            // before this when block.
                            startCountdown(groupBuyInfo.endTime)
                            // 拼团进行中，"查看拼团" 后面有右箭头
                            tvRight.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                UiR.drawable.ic_arrow_red,
                                0
                            )
                        }
                    } else {
                        // 未帮好友拼团
                        tvCountdown.visible()
                        tvStatus.gone()
                        tvRight.gone()
                        // Non-members see the action button. Its image depends on whether a member
                        // coupon exists: "join group" if it does, "help" if it does not.
                        ivJoinHelp.visible()
                        startCountdown(groupBuyInfo.endTime)
                        // 根据 memberCouponInfo.couponDenomination 是否为空选择按钮图
                        if (!groupBuyInfo.memberCouponInfo?.couponDenomination.isNullOrBlank()) {
                            // 有成员券：参团按钮
                            ivJoinHelp.setImageResource(R.drawable.ic_join_group)
                        } else {
                            // 无成员券：帮TA助力按钮
                            ivJoinHelp.setImageResource(R.drawable.ic_help_ta)
                        }
                    }
                }
                // 拼团未成团
                "UNFINISHED" -> {
                    ivJoinHelp.gone()
                    if (groupBuyInfo.memberIdList?.contains(uid) == true) {
                        tvCountdown.visible()
                        tvStatus.gone()
                        tvRight.visible()
                        // tvCountdown is reused here for the failure reason. No countdown runs,
                        // because stopCountdown already ran at the top of bindData.
                        tvCountdown.text =  context.getString(R.string.group_fail_reason)
                        if (!groupBuyInfo.memberCouponInfo?.couponDenomination.isNullOrBlank()) {
                            tvRight.text = context.getString(R.string.see_group)
                            // 未成团，"查看拼团" 后面有右箭头
                            tvRight.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                UiR.drawable.ic_arrow_red,
                                0
                            )
                        } else {
                            tvRight.text = context.getString(R.string.helped)
                            // Compound drawables stay on the view across binds, so this clears an
                            // arrow that an earlier bind may have set.
                            tvRight.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                0,
                                0
                            )
                        }
                    } else {
                        tvCountdown.gone()
                        tvStatus.visible()
                        tvRight.gone()
                        tvStatus.text = context.getString(R.string.finished)
                    }
                }
                // 拼团已成功
                "SUCCESS" -> {
                    ivJoinHelp.gone()

                    // Members of a successful group see a congratulation plus link only when a
                    // member coupon exists; otherwise they see a thank-you line.
                    if (groupBuyInfo.memberIdList?.contains(uid) == true) {
                        // 如果调用方已经参团了，单独处理, 显示 恭喜参团成功！查看拼团
                        if (groupBuyInfo.memberCouponInfo?.couponDenomination.isNullOrBlank()) {
                            // 显示感谢文案
                            tvCountdown.gone()
                            tvStatus.visible()
                            tvRight.gone()
                            tvStatus.text = context.getString(R.string.thank_to_group_success)
                        } else {
                            // 显示 恭喜参团成功！查看拼团
                            tvCountdown.visible()
                            tvStatus.gone()
                            tvRight.visible()
                            tvCountdown.text = context.getString(R.string.happy_to_group_success)
                            tvRight.text = context.getString(R.string.see_group)
                            tvRight.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                0,
                                0,
                                UiR.drawable.ic_arrow_red,
                                0
                            )
                        }
                    } else {
                        // 其它人看到的成功拼团应显示，已成团
                        tvCountdown.gone()
                        tvStatus.visible()
                        tvRight.gone()
                        if (groupBuyInfo.memberCouponInfo?.couponDenomination.isNullOrBlank()) {
                            // Non-members get different success wording depending on whether a
                            // member coupon exists.
                            tvStatus.text = context.getString(R.string.succeed)
                        } else {
                            tvStatus.text = context.getString(R.string.group_success)
                        }
                    }
                }
                else -> {
                    // 其它状态（含空）按已结束处理
                    tvCountdown.gone()
                    tvStatus.visible()
                    tvRight.gone()
                    ivJoinHelp.gone()
                    // Any other status, including null, is shown as finished with no actions.
                    tvStatus.text = context.getString(R.string.finished)
                }
            }

            // 处理跳转
            ivJoinHelp.setOnThrottleClickListener {
                // Both click targets open the same detail URL; a null URL makes the click do
                // nothing.
                groupBuyInfo.jumpGroupCouponDetailUrl?.let { navigate(it) }
            }
            tvRight.setOnThrottleClickListener {
                groupBuyInfo.jumpGroupCouponDetailUrl?.let { navigate(it) }
            }
        } else {
            // Non-group-buy posts, or posts without groupBuyInfo, hide the whole card, and any
            // running countdown is stopped.
            stopCountdown()
            gone()
        }
    }

    private fun navigate(uriStr: String) {
        // Runs on the main dispatcher. Logged-in users open the URI through the INavigator
        // service; others are sent to login instead. Exceptions from parsing or routing are
        // swallowed, and this job is not tracked, so stopCountdown does not cancel it.
        context.launch(Dispatchers.Main) {
            try {
                if (userCenter?.isLogin() == true) {
                    val uri = Uri.parse(uriStr)
                    DRouter.build(INavigator::class.java).service?.openPage(context, uri)
                } else {
                    userCenter?.startLogin()
                }
            } catch (e: Exception) {
                // 跳转失败时忽略
            }
        }
    }

    private fun startCountdown(endTime: String?) {
        // Cancels any running ticker first, then records the end time so onAttachedToWindow can
        // restart the countdown after a detach.
        stopCountdown()
        lastEndTime = endTime
        endTimeMillis = parseEndTimeMillis(endTime)
        // A null, blank or unparseable end time shows the default countdown text once and starts
        // no job.
        if (endTimeMillis <= 0) {
            setCountdown(remainCount, context.getString(R.string.countdown_default))
            return
        }

        countdownJob = context.launch(Dispatchers.Main) {
            while (true) {
                val now = System.currentTimeMillis()
                val diff = endTimeMillis - now
                // Once the deadline passes, the default text is drawn and the status change is
                // handled. onCountdownFinished may call bindData, which cancels this job through
                // stopCountdown; the break ends the loop either way.
                if (diff <= 0) {
                    setCountdown(remainCount, context.getString(R.string.countdown_default))
                    // 倒计时结束：更新状态 + 刷新 UI
                    onCountdownFinished()
                    break
                }
                setCountdown(remainCount, formatMillisToCountdown(diff))
                // 对齐到系统时间的下一个整秒再刷新
                val sleepMs = 1000L - (now % 1000L)
                kotlinx.coroutines.delay(sleepMs)
            }
        }
    }

    private fun stopCountdown() {
        // Unlike onDetachedFromWindow, this also clears lastEndTime, so a stopped countdown is not
        // resumed on the next attach.
        countdownJob?.cancel()
        countdownJob = null
        lastEndTime = null
    }

    // 记录上次的 endTime，用于 attach/detach 时恢复倒计时
    private var lastEndTime: String? = null

    /**
     * 倒计时结束后处理：将 resultStatus 从 IN_PROGRESS 更新为 UNFINISHED，并直接刷新 UI
     */
    private fun onCountdownFinished() {
        // Mutates the bound PostInfo's groupBuyInfo in place, so other holders of that object see
        // UNFINISHED too. Only an IN_PROGRESS group changes status; any other status leaves the UI
        // as it is.
        val postInfo = currentPostInfo ?: return
        val groupBuyInfo = postInfo.groupBuyInfo ?: return
        if (groupBuyInfo.resultStatus == "IN_PROGRESS") {
            groupBuyInfo.resultStatus = "UNFINISHED"
            bindData(postInfo)
        }
    }

    private fun parseEndTimeMillis(endTime: String?): Long {
        // Returns 0 for blank input, a null parse result or a parse exception; startCountdown
        // treats 0 as having no deadline.
        if (endTime.isNullOrBlank()) return 0L
        return try {
            dateFormat.parse(endTime)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    private fun formatMillisToCountdown(diffMillis: Long): String {
        // Hours are not wrapped at 24. For example, 3,723,000 ms gives "01:03:43", and 90,000,000
        // ms gives "25:00:00".
        val hours = TimeUnit.MILLISECONDS.toHours(diffMillis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(diffMillis) % 60
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * 格式化金额：整数值去掉小数部分，有小数的数字原样返回
     * 例如 300.00 -> 300，299.50 -> 299.50，0.66 -> 0.66
     */
    private fun formatAmount(amount: String?): String {
        if (amount.isNullOrBlank()) return ""
        // Non-numeric text is returned unchanged, so "abc" is shown as "abc".
        val number = amount.toDoubleOrNull() ?: return amount
        // 去掉尾部 .00 等无意义的小数
        return if (number % 1.0 == 0.0) {
            number.toLong().toString()
        } else {
            amount
        }
    }

    /**
     * 根据拼团状态更新卡券区透明度（只有UNFINISHED是0.5，其他均1.0）
     */
    private fun updateCouponViewsAlpha(isUnfinished: Boolean) {
        // Only the price, title and avatars are dimmed; the subtitle and status row stay opaque.
        val alpha = if (isUnfinished) 0.5f else 1.0f
        tvPrice.alpha = alpha
        tvTitle.alpha = alpha
        avatarList.alpha = alpha
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The background is swapped only when the width changes. Below the dp_300 dimension the
        // short artwork is used, otherwise the long one.
        if (w != oldw) {
            // size變化后，需要切換背景图
            val bgRes =
                if (w < Resource.getDimens(UiR.dimen.dp_300).toInt()) R.drawable.bg_group_coupon_short else R.drawable.bg_group_coupon_long
            ivBg2.setImageResource(bgRes)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 重新 attach 时，如果之前有 endTime，恢复倒计时
        lastEndTime?.let { endTime ->
            if (countdownJob == null) {
                startCountdown(endTime)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The job is cancelled but lastEndTime is kept, so onAttachedToWindow can resume the
        // countdown.
        countdownJob?.cancel()
        countdownJob = null
    }

    /**
     * 设置倒计时文案，人数和倒计时时间高亮，其余部分使用另一种颜色
     */
    fun setCountdown(remainCount: Int, countdown: String) {
        // The count and the countdown string are located with indexOf, so each is highlighted at
        // its first occurrence in the formatted text.
        val remainCountStr = remainCount.toString()
        val fullText = context.getString(R.string.countdown_remain_format, remainCountStr, countdown)
        val spannable = android.text.SpannableStringBuilder(fullText)
        // 高亮色与其余文字颜色
        val highlightColor = 0xFFFF2842.toInt()
        val normalColor = 0xFFFF93A0.toInt()
        val (remainCountStart, countdownStart) = run {
            // 1. 人数高亮
            val remainCountStart = fullText.indexOf(remainCountStr)
            if (remainCountStart >= 0) {
                spannable.setSpan(
                    android.text.style.ForegroundColorSpan(highlightColor),
                    remainCountStart, remainCountStart + remainCountStr.length,
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // 2. 倒计时时间高亮（例如 03:45:23）
            val countdownStart = fullText.indexOf(countdown)
            if (countdownStart >= 0) {
                spannable.setSpan(
                    android.text.style.ForegroundColorSpan(highlightColor),
                    countdownStart, countdownStart + countdown.length,
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            remainCountStart to countdownStart
        }
        // 3. 其它所有部分使用普通颜色
        val ranges = mutableListOf<Pair<Int, Int>>()
        // The stretches between the highlights get the normal colour. For example, in a
        // 30-character text with the count at 3 (length 1) and the countdown at 10 (length 8), the
        // normal ranges are [0,3), [4,10) and [18,30). Empty or inverted ranges are skipped by the
        // s < e check.
        ranges.add(0 to remainCountStart.coerceAtLeast(0))
        if (remainCountStart >= 0)
            ranges.add(
                ((remainCountStart + remainCountStr.length) to countdownStart.coerceAtLeast(
                    0
                ))
            )
        if (countdownStart >= 0) ranges.add(((countdownStart + countdown.length) to fullText.length))
        ranges.forEach { (s, e) ->
            if (s < e) spannable.setSpan(
                android.text.style.ForegroundColorSpan(normalColor),
                s,
                e,
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        tvCountdown.text = spannable
    }

    /**
     * 渲染头像列表：
     *  - 优先渲染真实头像（取 avatarUrlList 的最后几个）
     *  - 其余可见槽位显示 "?" 占位头像
     *  - 不足 3 槽时剩余位置 GONE
     */
    fun setAvatarList(
        avatarUrlList: List<String>,
        totalCount: Int,
        currentCount: Int
    ) {
        val views = listOf(ivAvatar1, ivAvatar2, ivAvatar3)
        // One circular transform, with a white border of dp_0_5 width, is shared by every real
        // avatar loaded in this call.
        val circleBorderTransform =
            GlideCircleBorderTransform(
                Resource.getDimens(UiR.dimen.dp_0_5),
                Color.WHITE
            )

        // Worked example: total 5 and current 4 gives 3 slots and numUnknown 2, so knownToShow is
        // 2. Slots 0 and 1 show the last two URLs and slot 2 shows "?". A total of 0 hides all
        // three slots.
        val slotsToShow = totalCount.coerceAtMost(3)
        val numUnknown = totalCount - slotsToShow
        val knownToShow = (currentCount - numUnknown).coerceAtLeast(0)
            .coerceAtMost(avatarUrlList.size)

        for (i in views.indices) {
            val iv = views[i]
            if (i < slotsToShow) {
                iv.visibility = View.VISIBLE
                if (i < knownToShow) {
                    // 真实头像：取 avatarUrlList 的最后 knownToShow 个
                    val listIdx = avatarUrlList.size - knownToShow + i
                    if (listIdx in avatarUrlList.indices) {
                        iv.load(
                            avatarUrlList[listIdx],
                            UiR.drawable.avatar_placeholder,
                            transformation = circleBorderTransform
                        )
                    } else {
                        iv.setImageResource(UiR.drawable.avatar_placeholder)
                    }
                } else {
                    // "?" 占位头像
                    iv.setImageResource(R.drawable.ic_orange_unknown)
                }
            } else {
                // Slots beyond totalCount (at most three) are hidden, not left blank.
                iv.visibility = View.GONE
            }
        }
    }
}
