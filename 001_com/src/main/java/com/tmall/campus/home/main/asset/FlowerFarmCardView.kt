/*
 * Renders a farm card that switches between three exclusive modes: loading skeleton, error retry,
 * and data with a subtitle, an optional operation image and a horizontally scrolling row of
 * water-drop slots. showLoading, showError and setData each set the isLoading/isError flags and
 * the stored module together, and the whole-card click listener reads them to choose between
 * ignoring the tap, retrying or reporting a jump URL. setData maps each WaterDropRule to a
 * FlowerSlot and binds it to a reused FlowerSlotView. onMeasure computes one shared cell width
 * that the operation image and every slot view use.
 */
package com.tmall.campus.home.main.asset

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.home.R
import com.tmall.campus.home.main.bean.FlowerResourceCode
import com.tmall.campus.home.main.bean.FlowerSlot
import com.tmall.campus.home.main.bean.FlowerSlotState
import com.tmall.campus.home.main.bean.WaterDropModule
import com.tmall.campus.home.main.bean.WaterDropRule
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R.dimen
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 「我的花花」农场小卡片。
 * 展示：标题 subtitle、opr 资源图（可点击）、浇水槽位状态（水滴图标 + 时间/规则名文案 + 槽本身可点击）。
 * 支持骨架屏/错误重试两种辅助状态。仅负责 UI，点击回调由外部注入。
 */
class FlowerFarmCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    // region config
    /** 外部注入的点击回调：槽位点击 / opr 图点击（传 opr 的 jumpUrl）。 */
    var onSlotClick: ((FlowerSlot) -> Unit)? = null
    /**
     * Receives the jumpUrl captured when setData ran, which may be null even when the image is
     * shown.
     */
    var onOprClick: ((jumpUrl: String?) -> Unit)? = null
    /** 卡片点击：subtitleAction 为 CUSTOM_URL 且 subtitleUrl 有效时传该 URL，否则传 null。 */
    var onCardClick: ((customUrl: String?) -> Unit)? = null
    /**
     * Fired only by a whole-card tap while the error state is active; the error layout has no
     * listener of its own here.
     */
    var onRetryClick: (() -> Unit)? = null
    // endregion

    // region views
    private val tvSubtitle: TextView
    private val ivOpr: ImageView
    private val llSlots: LinearLayout
    // 槽位横向可滚动：每槽宽为可用宽的 1/3，超过 3 槽时横向滚动
    private val hsvSlots: HorizontalScrollView
    /**
     * Holds FlowerSlotView children that persist across setData calls; extra ones are hidden
     * rather than removed.
     */
    private val llSlotList: LinearLayout
    private val llError: LinearLayout
    private val llSkeleton: LinearLayout
    // endregion

    private var module: WaterDropModule? = null

    // 加载/错误态标记，决定整卡点击行为
    private var isLoading = false
    /**
     * Never true at the same time as isLoading, because each state method assigns both flags.
     */
    private var isError = false

    /** 每个槽位宽：(卡片宽 - llSlots 左右 margin - 2 个槽间距) / 3，测量时更新 */
    private var slotGridWidth = 0
    /**
     * Serves as the start margin between adjacent slots and is subtracted twice in the width
     * calculation, for the two gaps between three visible cells.
     */
    private val slotGap = resources.getDimensionPixelSize(dimen.dp_4)

    init {
        // Attaching to this view as root lets the findViewById calls below resolve children of the
        // inflated layout.
        LayoutInflater.from(context).inflate(R.layout.view_flower_farm_card, this, true)
        setBackgroundResource(R.drawable.bg_ffffff_corner_12)
        tvSubtitle = findViewById(R.id.tv_flower_subtitle)
        ivOpr = findViewById(R.id.iv_flower_opr)
        llSlots = findViewById(R.id.ll_flower_slots)
        hsvSlots = findViewById(R.id.hsv_flower_slots)
        llSlotList = findViewById(R.id.ll_flower_slot_list)
        llError = findViewById(R.id.ll_flower_error)
        llSkeleton = findViewById(R.id.ll_flower_skeleton)
        // 整卡点击：加载态忽略，错误态触发重试，否则回调跳转 URL
        setOnThrottleClickListener {
            // Loading is checked before error, so a tap during loading does nothing even if the
            // previous state was an error.
            when {
                isLoading -> Unit
                isError -> onRetryClick?.invoke()
                else -> onCardClick?.invoke(resolveJumpUrl())
            }
        }
    }

    /** 简单 scheme 校验：scheme 非空才用作跳转 URL */
    private fun isValidJumpUrl(url: String): Boolean = !Uri.parse(url).scheme.isNullOrEmpty()

    // region tiles

    /** 进入加载态：显示骨架，隐藏数据/错误 */
    fun showLoading() {
        isError = false
        isLoading = true
        // Clearing module makes resolveJumpUrl return null until new data arrives.
        module = null
        tvSubtitle.text = Resource.getString(R.string.flower_farm_subtitle_default)
        hsvSlots.gone()
        ivOpr.gone()
        llError.gone()
        llSkeleton.visible()
    }

    /** 请求失败：显示错误重试，隐藏骨架/数据 */
    fun showError() {
        isError = true
        isLoading = false
        // Clearing module makes resolveJumpUrl return null until new data arrives.
        module = null
        tvSubtitle.text = Resource.getString(R.string.flower_farm_subtitle_default)
        hsvSlots.gone()
        ivOpr.gone()
        llSkeleton.gone()
        llError.visible()
    }

    /** 渲染数据：标题 subtitle、opr 资源、槽位列表 */
    fun setData(module: WaterDropModule, oprResource: FlowerResourceCode.OprResource?) {
        isError = false
        isLoading = false
        llError.gone()
        llSkeleton.gone()
        // Stored for resolveJumpUrl, which reads subtitleAction and subtitleUrl when the card is
        // tapped.
        this.module = module
        tvSubtitle.text = module.subtitle.takeUnless { it.isNullOrBlank() }
            ?: Resource.getString(R.string.flower_farm_subtitle_default)

        val imgUrl = oprResource?.imgUrl
        val jumpUrl = oprResource?.jumpUrl
        // A null or blank image URL hides the image, even if a jumpUrl exists.
        if (!imgUrl.isNullOrBlank()) {
            ivOpr.visible()
            ivOpr.load(
                url = imgUrl,
                transformation = CenterCrop(),
                roundingRadius = Resource.getDimens(dimen.dp_8).toInt()
            )
            ivOpr.setOnThrottleClickListener {
                onOprClick?.invoke(jumpUrl)
            }
        } else {
            ivOpr.gone()
            // Clears the earlier listener so the hidden view keeps no callback from previous data.
            ivOpr.setOnClickListener(null)
        }

        // A null rules list behaves like an empty one, so every existing slot view is hidden.
        val slots = (module.rules ?: emptyList()).map { mapSlot(it) }
        hsvSlots.visible()
        bindSlots(slots)
    }

    /** 按 slots 逐个复用/创建 FlowerSlotView，统一平分卡片可用宽并按序加槽间 gap */
    private fun bindSlots(slots: List<FlowerSlot>) {
        // 槽视图复用，不足补建，多余隐藏
        while (llSlotList.childCount < slots.size) {
            // Before the first measure, slotGridWidth is still 0, so new views start at width 0
            // until updateSlotGridWidth resizes all children.
            llSlotList.addView(
                FlowerSlotView(context),
                LinearLayout.LayoutParams(slotGridWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
        // Index counts only FlowerSlotView children, so it lines up with positions in slots.
        llSlotList.children.filterIsInstance<FlowerSlotView>().forEachIndexed { index, view ->
            val slot = slots.getOrNull(index)
            if (slot == null) {
                view.gone()
                view.setOnClickListener(null)
            } else {
                view.visible()
                // 统一槽宽，首槽之外加起始间距
                val lp = view.layoutParams as ViewGroup.MarginLayoutParams
                lp.width = slotGridWidth
                // With three slots and a 4px gap, the margins are 0, 4 and 4, which together match
                // the two gaps in updateSlotGridWidth.
                lp.marginStart = if (index == 0) 0 else slotGap
                view.layoutParams = lp
                view.setState(slot)
                // Each listener captures its own slot value, so a reused view reports the slot
                // from the latest bind.
                view.setOnThrottleClickListener { onSlotClick?.invoke(slot) }
            }
        }
        // 复用视图可能保留上次滚动位置，重置回首槽
        hsvSlots.scrollTo(0, 0)
    }

    // endregion

    // region measure

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 卡片宽改变时按可用宽重算每槽固定宽（≤3 铺满、>3 溢出滚动）
        updateSlotGridWidth(MeasureSpec.getSize(widthMeasureSpec))
        // The width is updated first so that children are measured with the new cell width in this
        // same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /** 按卡片总宽重算每格固定宽（opr 图与各槽同宽），≤3 槽可均分铺满、>3 槽超宽由外层横向滚动承载 */
    private fun updateSlotGridWidth(cardWidth: Int) {
        val mlp = llSlots.layoutParams as? ViewGroup.MarginLayoutParams
        // For example, with a card width of 360, start and end margins of 12 and a slotGap of 4,
        // avail is 360 - 24 - 8 = 328 and each cell is 109 because the integer division drops the
        // remainder.
        val avail = cardWidth - (mlp?.marginStart ?: 0) - (mlp?.marginEnd ?: 0) - slotGap * 2
        val width = avail / 3
        // A spec size that gives a width of 0 or less keeps the previous width, and an unchanged
        // width skips resetting the layout params.
        if (width <= 0 || width == slotGridWidth) return
        slotGridWidth = width
        ivOpr.layoutParams = ivOpr.layoutParams.apply { this.width = width }
        // Hidden children are resized too, so they come back at the right width when shown again.
        llSlotList.children.forEach { v -> v.layoutParams = v.layoutParams.apply { this.width = width } }
    }

    // endregion

    // region private

    /**
     * claimStatus → 4 态映射：
     * - CLAIMABLE → CLAIMABLE
     * - CLAIMED → CLAIMED
     * - INCOMPLETE → LOCKED
     * - NOT_IN_CLAIM_TIME：当前时刻晚于 availableEnd → MISSED；否则（含时间数据缺失）→ LOCKED
     * - 其余（含空）→ MISSED
     * 图标：CLAIMED 用已领水滴，MISSED 用灰色水滴，其余用普通水滴。
     * 文案：availableStart 时间，为空时用规则名；奖励文案为 "+N"。
     */
    private fun mapSlot(rule: WaterDropRule): FlowerSlot {
        // Status strings must match exactly, so a null or unknown status becomes MISSED.
        val state = when (rule.claimStatus) {
            "CLAIMABLE" -> FlowerSlotState.CLAIMABLE
            "INCOMPLETE" -> FlowerSlotState.LOCKED
            // 按 availableEnd 判断是否已过可领时间
            "NOT_IN_CLAIM_TIME" -> resolveNotInClaimTimeState(rule)
            "CLAIMED" -> FlowerSlotState.CLAIMED
            else -> FlowerSlotState.MISSED
        }
        val iconRes = when (state) {
            FlowerSlotState.CLAIMED -> R.drawable.ic_drop_claimed
            FlowerSlotState.MISSED -> R.drawable.ic_drop_gray
            else -> R.drawable.ic_drop
        }
        // For example, an availableStart of "09:00" is shown as is, and a blank one falls back to
        // ruleName.
        val actionText = rule.availableStart.takeUnless { it.isNullOrBlank() } ?: rule.ruleName
        // A null awardAmount shows "+0".
        return FlowerSlot(
            state = state,
            timeText = actionText,
            dropIconRes = iconRes,
            ruleId = rule.ruleId,
            amountText = "+${rule.awardAmount ?: 0}"
        )
    }

    /** NOT_IN_CLAIM_TIME 判定：起止时间都有且当前时刻晚于 availableEnd → MISSED，否则 LOCKED */
    private fun resolveNotInClaimTimeState(rule: WaterDropRule): FlowerSlotState {
        // A missing end time keeps the slot LOCKED, and so does a blank start time.
        val end = rule.availableEnd ?: return FlowerSlotState.LOCKED
        val start = rule.availableStart
        if (start.isNullOrBlank() || end.isBlank()) return FlowerSlotState.LOCKED
        // HH:mm 字面量顺序即时刻顺序
        val now = TIME_FORMAT.format(Date())
        // Strings are compared lexicographically, which follows clock order only for zero-padded
        // HH:mm values. For example, now "21:30" > end "20:00" gives MISSED, while "19:59" gives
        // LOCKED.
        return if (now > end) FlowerSlotState.MISSED else FlowerSlotState.LOCKED
    }

    /** 卡片点击 URL：subtitleAction 为 CUSTOM_URL 且有 scheme 才用 subtitleUrl，否则返回 null */
    private fun resolveJumpUrl(): String? {
        val module = this.module ?: return null
        val subtitleUrl = module.subtitleUrl
        // All three conditions must hold; otherwise the card click passes null.
        return if (module.subtitleAction == "CUSTOM_URL" && subtitleUrl != null
            && isValidJumpUrl(subtitleUrl)
        ) subtitleUrl else null
    }

    // endregion

    companion object {
        // 固定东八区 HH:mm，用于判断 NOT_IN_CLAIM_TIME 槽是否已过结束时间
        private val TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.CHINA).apply {
            // A fixed zone makes "now" Shanghai wall-clock time whatever the device's time zone,
            // so it can be compared with availableEnd.
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }
    }
}
