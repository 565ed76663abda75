/*
 * A ConstraintLayout that shows an order section: a title, a view-all link, a horizontally
 * scrolling row of order shortcuts and a carousel of unpaid orders whose pay labels count down to
 * a deadline. setData turns the order functions into ToolInfoV2 items for the scroll view and
 * hands unpaid orders to showUnpaidOrders, which rebuilds the carousel and starts a coroutine
 * countdown for each label with a future deadline. countdownJobs and countdownEndTimes are both
 * keyed by the label view: jobs are cancelled on detach, while end times are kept so
 * onAttachedToWindow can restart the countdowns.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.bizwebview.plugin.Navigator
import com.tmall.campus.imageloader.load
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.profile.ui.widget.ProfileMyServiceScrollView
import com.tmall.campus.ui.setOnThrottleClickListener

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ProfileOrderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var tvTitle: TextView? = null
    private var tvViewAll: TextView? = null
    private var orderScrollView: ProfileMyServiceScrollView? = null
    var onOrderClickListener: ((String) -> Unit)? = null
    var onViewAllClickListener: ((String) -> Unit)? = null
    /**
     * Passed to the view-all listener; it stays empty until setData receives a first function that
     * has a jumpUrl.
     */
    var firstJumpUrl: String = ""
    private var llUnpaidOrder : CarouselView? = null

    /**
     * Uses the Main dispatcher so countdown coroutines can write TextView text directly.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())
    private val countdownJobs = mutableMapOf<TextView, Job>()
    /**
     * Kept apart from the jobs so a countdown can be rebuilt after its job has been cancelled by a
     * detach.
     */
    private val countdownEndTimes = mutableMapOf<TextView, Long>()

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_profile_order, this, true)

        tvTitle = view.findViewById(R.id.tv_order_title)
        tvViewAll = view.findViewById(R.id.tv_view_all)
        orderScrollView = view.findViewById(R.id.scroll_order_functions)
        llUnpaidOrder = view.findViewById(R.id.ll_unpaid_order)

        tvViewAll?.setOnClickListener {
            onViewAllClickListener?.invoke(firstJumpUrl)
        }
    }

    fun setData(orderInfo: ProfileFrameworkV2Info.OrderInfo) {
        tvTitle?.text = orderInfo.title

       // When functions is null, the scroll view and firstJumpUrl keep their earlier values.
       orderInfo.functions?.let { functions ->
            val toolInfoList = functions.map { function ->
                ProfileFrameworkV2Info.ToolInfoV2(
                    function.jumpUrl,
                    null,
                    function.title,
                    function.icon,
                    null,
                    function.unpaid
                )
            }
            // The current listener value is copied here, so onOrderClickListener must be assigned
            // before setData for it to reach the scroll view.
            orderScrollView?.onModuleClickListener = onOrderClickListener
            orderScrollView?.setSingleLineCount(5f)
            orderScrollView?.setData(toolInfoList)

            functions.firstOrNull()?.jumpUrl?.let { firstJumpUrl = it }
        }

        // A null list leaves the carousel's visibility unchanged, while an empty list hides it.
        orderInfo.unpaidOrder?.let { eventOrder ->
            if (eventOrder.isNotEmpty()) {
                llUnpaidOrder?.visibility = VISIBLE

                showUnpaidOrders(eventOrder)

            } else {
                llUnpaidOrder?.visibility = GONE
            }
        }
    }

    fun showUnpaidOrders(events: List<ProfileFrameworkV2Info.UnpaidOrderItem>) {
        // Stops the countdowns on the previous labels before those views are removed from the
        // carousel.
        clearAllCountdowns()

        llUnpaidOrder?.removeAllCarouselViews()

        events.forEach { event ->
            val eventView = LayoutInflater.from(context)
                .inflate(R.layout.item_unpaid_order, null, false)

            val tvTitle = eventView.findViewById<TextView>(R.id.tv_unpaid_title)
            val unpaidImg = eventView.findViewById<ImageView>(R.id.iv_unpaid)
            val payTextView = eventView.findViewById<TextView>(R.id.tv_pay_button)

            tvTitle?.text = event.title
            event.icon?.let {
                unpaidImg.load(it)
            }

            // payRemainingTime is the payment deadline as an absolute timestamp in ms
            val remainingTime = event.payRemainingTime

            remainingTime?.let {
                val endTime = it.toLong()
                // For example, an endTime 90,000 ms ahead gives the label plus " 1:30".
                val initialRemaining = max(0, endTime - System.currentTimeMillis())
                if (initialRemaining > 0) {
                    payTextView.text = context.getString(R.string.to_pay) + parseTime(initialRemaining)
                    startCountdown(payTextView,endTime)
                } else {
                    payTextView.text = context.getString(R.string.to_pay)
                }
            } ?: run {
                payTextView.text = context.getString(R.string.to_pay)
            }

            eventView.setOnThrottleClickListener {
                event.jumpUrl?.let {
                    val uri = Uri.parse(it)
                    Navigator.openPage(context, uri)
                }
            }
            llUnpaidOrder?.addCarouselView(eventView)
            llUnpaidOrder?.updateCarouselState()
        }
    }

    fun startCountdown(textView: TextView, endTime: Long) {

        // Replaces any running loop on the same label so that two jobs never write to one view.
        countdownJobs[textView]?.cancel()
        countdownEndTimes[textView] = endTime

        // The remaining time is read from the clock once. The loop then subtracts 1000 per tick,
        // and a reattach computes it again from the stored end time.
        val initialRemaining = max(0, endTime - System.currentTimeMillis())

         val job = coroutineScope.launch {

            var remaining = initialRemaining

            if (remaining > 0) {
                delay(1000) // 等待第一秒
                while (true) {
                    // Trace for 2,500 ms: it shows " 0:01" at 1,500 and " 0:00" at 500, then
                    // reaches 0, where parseTime returns an empty string, and the loop stops.
                    remaining = max(0, remaining - 1000)
                    if (isActive) {
                        textView.text = context.getString(R.string.to_pay) + parseTime(remaining)
                    }
                    if (remaining <= 0) break
                    delay(1000)
                }
            }

            // On a normal finish only the job entry is removed. The end time stays, so a later
            // reattach restarts the countdown and it falls straight through to the plain label.
            if (isActive) {
                textView.text = context.getString(R.string.to_pay)
                countdownJobs.remove(textView)
            }
        }

        countdownJobs[textView] = job
    }



    /**
     * Whole seconds are truncated, so 3,725,000 ms gives " 1:02:05" and 125,000 ms gives " 2:05".
     * The leading space separates the time from the label.
     */
    fun parseTime(remainingTime: Long): String {
        if (remainingTime <= 0) return ""
        val totalSeconds = (remainingTime / 1000).toInt()
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        val timeFormat = if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%d:%02d", minutes, seconds)
        }
        return " $timeFormat"
    }

    /**
     * Leaves countdownEndTimes untouched so the countdowns can be resumed later.
     */
    private fun cancelCountdownJobs() {
        countdownJobs.values.forEach { job ->
            job.cancel()
        }
        countdownJobs.clear()
    }

    fun clearAllCountdowns() {
        cancelCountdownJobs()
        countdownEndTimes.clear()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Iterates over a copy because startCountdown writes back into countdownEndTimes.
        countdownEndTimes.toList().forEach { (textView, endTime) ->
            startCountdown(textView, endTime)
        }
    }

    override fun onDetachedFromWindow() {
        // Cancels the running jobs but keeps the end times, so onAttachedToWindow can resume the
        // countdowns.
        cancelCountdownJobs()
        super.onDetachedFromWindow()
    }

}
