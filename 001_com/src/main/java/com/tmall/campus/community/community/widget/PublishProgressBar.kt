/*
 * A publishing status strip built from a CustomProgressBar, a result text area and retry and
 * cancel buttons. It starts in the publishing state during construction, and setPublishResult
 * switches it to success or failure from a PublishResultEvent. On success a callback is posted on
 * a caller-supplied Handler; successPending records that it is still owed, so detaching cancels it
 * and reattaching posts it again. The retry, cancel and after-success actions are nullable lambdas
 * read when they fire.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.tmall.campus.community.R
import com.tmall.campus.community.post.bean.PublishProcess
import com.tmall.campus.community.post.bean.PublishResultEvent
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils

class PublishProgressBar : LinearLayout {

    private lateinit var flRetry: FrameLayout
    private lateinit var flCancel: FrameLayout
    private lateinit var tvResult: TextView
    private lateinit var groupRetry: Group
    private lateinit var progressBar: CustomProgressBar
    private lateinit var clPublishResult: ConstraintLayout

    /**
     * Null until setPublishResult supplies it, so every removeCallbacks or postDelayed before then
     * is skipped.
     */
    private var mHandler: Handler? = null
    /**
     * Set by showSuccessUI and cleared when the runnable runs or the strip returns to the
     * publishing or failure state.
     */
    private var successPending = false
    /**
     * One fixed instance, so removeCallbacks can find and cancel the exact posted runnable; the
     * flag is cleared before the listener runs.
     */
    private val successRunnable = Runnable {
        successPending = false
        afterSuccessListener?.invoke()
    }
    var onRetryClick: (() -> Unit)? = null
    var onCancelClick: (() -> Unit)? = null
    var afterSuccessListener: (() -> Unit)? = null

    companion object {
        /**
         * Out of 100, so the bar shows four fifths full while publishing.
         */
        const val DEFAULT_PROGRESS = 80
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    private fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun setProgressColor(@ColorRes resId: Int) {
        progressBar.setProgressColor(resId)
    }

    fun setBackGroundColor(@ColorRes resId: Int) {
        progressBar.setBackGroundColor(resId)
    }

    /**
     * The handler is stored before the state methods run, since showSuccessUI posts on it. Text
     * turns white for every process, replacing the publishing color, and other processes change
     * nothing else.
     */
    fun setPublishResult(handler: Handler,publishResultEvent: PublishResultEvent) {
        mHandler = handler
        tvResult.setTextColor(Resource.getColor(R.color.white))
        when (publishResultEvent.publishProcess) {
            PublishProcess.PUBLISH_SUCCESS -> {
                showSuccessUI()
            }

            PublishProcess.PUBLISH_FAILED -> {
                // A null errorTip falls back to a generic message in showNetworkErrorUI.
                showNetworkErrorUI(publishResultEvent.errorTip)
            }

            else -> {

            }
        }
    }

    fun showSuccessUI() {
        // The retry controls are hidden because a successful publish has nothing to retry.
        gone(groupRetry)
        clPublishResult.setBackgroundColor(Resource.getColor(com.tmall.campus.ui.R.color.cb_publish_success))
        tvResult.text = Resource.getString(R.string.publish_post_success)
        // Listener fires 5000 ms after success. No callback is posted if no handler has been set,
        // and a pending one is removed when the state changes or the view is detached, and posted
        // again when it is reattached.
        successPending = true
        // Removing first keeps at most one callback queued, so repeated success calls restart the
        // delay instead of firing twice.
        mHandler?.removeCallbacks(successRunnable)
        mHandler?.postDelayed(successRunnable, 5000)
    }

    fun showNetworkErrorUI(errorTip: String? = null) {
        // Clearing the flag and removing the callback means success followed by failure never runs
        // afterSuccessListener.
        successPending = false
        mHandler?.removeCallbacks(successRunnable)
        visible(groupRetry)
        clPublishResult.setBackgroundColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF485E))
        val errorString = errorTip ?: Resource.getString(R.string.publish_unknown_error)
        tvResult.text = errorString
        // The same message appears in the strip and as a toast.
        ToastUtils.showToast(errorString)
    }

    /**
     * The views must be looked up before showPublishStartUI writes to them; the handler is still
     * null here, so nothing is removed.
     */
    fun init(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_publish_progressbar, this, true)
        flRetry = view.findViewById(R.id.fl_retry)
        flCancel = view.findViewById(R.id.fl_cancel)
        tvResult = view.findViewById(R.id.tv_publish_result)
        groupRetry = view.findViewById(R.id.group_retry)
        progressBar = view.findViewById(R.id.bg_progress_bar)
        clPublishResult = view.findViewById(R.id.cl_publish_result)
        showPublishStartUI()

        flRetry.setOnThrottleClickListener {
            onRetryClick?.invoke()
        }

        flCancel.setOnThrottleClickListener {
            onCancelClick?.invoke()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (successPending) {
            mHandler?.removeCallbacks(successRunnable)
            // The full 5000 ms restarts on reattach: detached 3 s after success, the listener runs
            // 5 s after reattaching, not 2 s.
            mHandler?.postDelayed(successRunnable, 5000)
        }
    }

    override fun onDetachedFromWindow() {
        // successPending is left as it is, so a later attach can post the callback again.
        mHandler?.removeCallbacks(successRunnable)
        super.onDetachedFromWindow()
    }

    /**
     * Resets the strip to publishing: cancels any owed success callback, hides retry, clears the
     * background and fills the bar to DEFAULT_PROGRESS at once.
     */
    fun showPublishStartUI() {
        successPending = false
        mHandler?.removeCallbacks(successRunnable)
        gone(groupRetry)
        clPublishResult.setBackgroundColor(Resource.getColor(android.R.color.transparent))
        tvResult.setTextColor(Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842))
        tvResult.text = Resource.getString(R.string.publishing)
        progressBar.progress = DEFAULT_PROGRESS
    }
}
