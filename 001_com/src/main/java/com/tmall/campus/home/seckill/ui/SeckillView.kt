/*
 * Renders a flash-sale slot on the home screen, using activity data held by SeckillManager.
 * setData maps the raw activities and hands them to the manager. updateUI then asks the manager
 * which activity to show, loads its image, sets the tap target and, when countdowns are enabled,
 * runs CountDownView toward the activity's start or end. Attaching the view or finishing a
 * countdown refreshes the UI, and checkNextActivity may then arm a one-shot timer that refreshes
 * it again when the next activity's countdown window opens. Each refresh publishes the resulting
 * visibility as a SeckillShowEvent, and the interval timer is released on detach and before a new
 * one is armed.
 */
package com.tmall.campus.home.seckill.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.didi.drouter.api.DRouter
import com.google.android.material.imageview.ShapeableImageView
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.home.R
import com.tmall.campus.home.seckill.SeckillManager
import com.tmall.campus.home.seckill.bean.SeckillInfo
import com.tmall.campus.home.seckill.bean.SeckillInfoMapper
import com.tmall.campus.home.seckill.bean.SeckillResourceCode
import com.tmall.campus.home.seckill.bean.SeckillShowEvent
import com.tmall.campus.home.seckill.bean.SeckillStatus
import com.tmall.campus.home.seckill.isContentValid
import com.tmall.campus.home.seckill.isTimerValid
import com.tmall.campus.home.seckill.timer.CountDownView
import com.tmall.campus.home.seckill.timer.CustomCountDownTimer
import com.tmall.campus.home.seckill.timer.DynamicConfig
import com.tmall.campus.imageloader.load
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class SeckillView : LinearLayout {

    companion object {
        /**
         * Lead time used when the next activity has no preheatTime: its countdown window opens
         * this long before activeTime.
         */
        const val RESERVED_PRE_TIME = 2 * DateUtils.DAY_IN_MILLIS
    }

    val TAG = "SeckillView"

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attributeSet: AttributeSet?
    ) : this(context, attributeSet, 0)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int
    ) : super(context, attributeSet, defStyle) {
        // initView must run here so the lateinit views exist before any setter or attach callback
        // uses them.
        initView(context)
    }

    /**
     * 秒杀倒计时View
     */
    lateinit var countDownView: CountDownView

    /**
     * 秒杀状态文案
     */
    lateinit var tvCountDownStatus: TextView

    /**
     * 秒杀背景
     */
    lateinit var ivTimeBg: ImageView

    /**
     * 秒杀运营配图
     */
    lateinit var ivContent: ShapeableImageView

    lateinit var clCountdown: ConstraintLayout

    /**
     * 秒杀资源位点击跳转地址
     */
    var itemJumpUrl: String? = null

    lateinit var seckInfoMapper: SeckillInfoMapper

    fun initView(context: Context) {
        seckInfoMapper = SeckillInfoMapper()

        // With attachToRoot true the layout is added under this LinearLayout and root is this
        // view, so the click listener below covers the whole slot.
        val root = LayoutInflater.from(context).inflate(R.layout.view_seckill, this, true)
        countDownView = root.findViewById(R.id.countdown_view)
        tvCountDownStatus = root.findViewById(R.id.tv_countdown_status)
        ivTimeBg = root.findViewById(R.id.iv_bg_time)
        ivContent = root.findViewById(R.id.iv_content)
        clCountdown = root.findViewById(R.id.cl_countdown)
        countDownView.setOnCountdownEndListener(object : CountDownView.OnCountdownEndListener {
            /**
             * 状态变更
             * @param cv countdownView
             */
            override fun onEnd(cv: CountDownView?) {
                // Otherwise the status has rolled over, so the view redraws for the new status and
                // checks whether a timer for the next activity is needed.
                if (cv == null) return
                updateUI()
                checkNextActivity()
            }
        })

        // Throttled against rapid repeat taps; nothing happens when itemJumpUrl is null or no
        // INavigator service is resolved.
        root.setOnThrottleClickListener {
            itemJumpUrl?.let {
                DRouter.build(INavigator::class.java).service?.let { service ->
                    service.openPage(this@SeckillView.context, Uri.parse(it))
                }
            }
        }
    }

    /**
     * 更改倒计时背景颜色
     */
    fun changeBgColor(color: Int) {
        val d = ivTimeBg.drawable
        // SRC_ATOP paints the color only where the drawable already has pixels, so the background
        // keeps its shape and takes the color.
        d.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        ivTimeBg.setImageDrawable(d)
    }

    fun setData(data: SeckillResourceCode.SeckillActivities) {
        // Null entries are dropped before mapping; a null activities list passes null to the
        // manager.
        SeckillManager.setActivities(
            data.activities?.filterNotNull()?.let {
                seckInfoMapper.transform(it)
            }
        )
    }

    override fun onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow:")
        super.onAttachedToWindow()
        // Refreshing on attach catches up with status changes missed while detached, since the
        // interval timer was released then.
        updateUI()
        checkNextActivity()
    }

    override fun onDetachedFromWindow() {
        releaseTimer()
        super.onDetachedFromWindow()
    }

    /**
     * 更新业务ui
     */
    fun updateUI() {
        // Starts as GONE so every hiding branch reports GONE; only the fully valid branch switches
        // it to VISIBLE.
        var showState = View.GONE
        val info = SeckillManager.getCurrentShowSeckillInfo()
        if (info == null) { //节点无法匹配
            gone()
        } else {
            if (info.isContentValid()) {
                val isContentValid =
                    if (SeckillManager.isCountdownExits) info.isTimerValid() else true
                if (isContentValid) {
                    visible()
                    info.imgUrl?.let { ivContent.load(it) }
                    itemJumpUrl = info.jumpUrl
                    if (!SeckillManager.isCountdownExits) {
                        clCountdown.gone()
                    } else {
                        updateCountdownView(info)
                    }
                    showState = View.VISIBLE
                } else {
                    gone()
                }
            } else {
                gone()
            }
        }
        LiveEventBus.send(SeckillShowEvent(showState))
    }

    fun updateCountdownView(info: SeckillInfo) {
        clCountdown.visible()
        // Falls back to color_FF2842 when countDownColor cannot be parsed; the same color tints
        // both the background and the digits.
        val color = Resource.safeParseColor(
            info.countDownColor,
            Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842)
        )
        changeBgColor(color)

        countDownView.dynamicShow(
            DynamicConfig.Builder().apply {
                setTimeTextColor(color)
                setConvertDaysToHours(true)
            }.build()
        )

        // Preheating counts to activeTime and ongoing counts to endTime, e.g. activeTime 10:00:00
        // at now 09:58:30 starts at 90000 ms. Other statuses leave the text and the countdown
        // untouched, and a missing activeTime or endTime throws on the non-null assertion.
        if (info.status == SeckillStatus.PREHEATING) {
            tvCountDownStatus.text = if (!info.preheatText.isNullOrBlank()) info.preheatText else
                Resource.getString(R.string.default_preheat_text)
            val diff = info.activeTime!! - System.currentTimeMillis()
            countDownView.start(diff)
        } else if (info.status == SeckillStatus.ONGOING) {
            tvCountDownStatus.text = if (!info.activeText.isNullOrBlank()) info.activeText else
                Resource.getString(R.string.default_active_text)
            val diff = info.endTime!! - System.currentTimeMillis()
            countDownView.start(diff)
        }
    }

    // 检查下一场活动
    fun checkNextActivity() {
        // Acts only once the current activity has ended and the manager says the next one needs a
        // countdown.
        if (!SeckillManager.isCountdownExits) return
        val now = System.currentTimeMillis()
        if (!SeckillManager.isActivityEnd(now)) return
        val nextInfo = SeckillManager.getNextShowSeckillInfo()
        if (nextInfo != null && nextInfo.isTimerValid()) {
            val hasNextCountdown = SeckillManager.needCountdownForNext(now)
            if (!hasNextCountdown) return
            // With no preheatTime and activeTime T, the target is T minus two days. If that moment
            // has already passed, interval is negative and nothing is armed. When both times are
            // null the target is 0, which also returns early.
            val nextPreheatCountDownTime = nextInfo.preheatTime ?: (nextInfo.activeTime?.let {
                it - RESERVED_PRE_TIME
            } ?: 0L)

            val interval = nextPreheatCountDownTime - now
            if (interval < 0L) return

            // Drops any earlier timer so only one wait is pending.
            releaseTimer()

            // Ticks each second with no action; only onFinish matters, redrawing the slot once the
            // next activity's countdown window opens.
            intervalCdTimer = object : CustomCountDownTimer(interval, DateUtils.SECOND_IN_MILLIS) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    updateUI()
                }
            }.apply { start() }
        }
    }

    /**
     * Kept so releaseTimer can stop it on detach or before a new one is armed.
     */
    var intervalCdTimer: CustomCountDownTimer? = null

    fun releaseTimer() {
        intervalCdTimer?.stop()
        intervalCdTimer = null
    }

}
