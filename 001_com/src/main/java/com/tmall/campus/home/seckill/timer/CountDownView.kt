/*
 * Displays a remaining time driven by a [CustomCountDownTimer]. start replaces any running timer,
 * each tick rewrites the text through updateShow, and at the end the listener is called with this
 * view. dynamicShow only changes how later updates draw. Detaching from the window stops the
 * timer, so no ticks arrive for a view that is gone.
 */
package com.tmall.campus.home.seckill.timer

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows the time left as HH:MM:SS (with days first unless they are folded into hours) and tells
 * its listener when the count reaches zero.
 */
class CountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OnCountdownEndListener {
        fun onEnd(cv: CountDownView?)
    }

    private var listener: OnCountdownEndListener? = null
    private var convertDaysToHours = false
    private var timer: CustomCountDownTimer? = null

    init {
        gravity = Gravity.CENTER
    }

    fun setOnCountdownEndListener(listener: OnCountdownEndListener?) {
        this.listener = listener
    }

    fun dynamicShow(config: DynamicConfig) {
        config.timeTextColor?.let { setTextColor(it) }
        config.isConvertDaysToHours?.let { convertDaysToHours = it }
    }

    fun start(millis: Long) {
        stop()
        // A zero or negative time skips the timer: the text shows 00:00:00 and the listener fires
        // at once.
        if (millis <= 0) {
            updateShow(0)
            listener?.onEnd(this)
            return
        }
        timer = object : CustomCountDownTimer(millis, DateUtils.SECOND_IN_MILLIS) {
            override fun onTick(millisUntilFinished: Long) = updateShow(millisUntilFinished)

            override fun onFinish() {
                updateShow(0)
                listener?.onEnd(this@CountDownView)
            }
        }.start()
    }

    fun stop() {
        timer?.stop()
        timer = null
    }

    fun updateShow(millis: Long) {
        val totalSeconds = millis / 1000
        val days = totalSeconds / 86400
        // For example, 90061000 ms is 90061 s, which is one day plus 3661 s. Folded, this shows
        // 25:01:01; otherwise it shows 1天 01:01:01.
        val hours = if (convertDaysToHours) totalSeconds / 3600 else (totalSeconds % 86400) / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        text = if (!convertDaysToHours && days > 0) {
            String.format("%d天 %02d:%02d:%02d", days, hours, minutes, seconds)
        } else {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }
}
