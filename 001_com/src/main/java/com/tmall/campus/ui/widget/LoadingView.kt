/*
 * A full-screen loading overlay that inflates its layout and plays a PAG animation, or shows a
 * static image instead for the "flower" type. setLoadingConfig picks the mode, applies any
 * optional path, text, colour and size overrides, then restarts playback through playAnim. In
 * "backToSchool" mode the animation plays a single pass. When that pass ends, the overlay closes
 * at once through hideSelfAction if hideBackToSchool has already run; otherwise a progress bar
 * runs and closes the overlay after five seconds. Visibility changes and detaching stop or resume
 * playback and cancel that timer.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.libpag.PAGView

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    companion object {
        const val TAG = "LoadingView"
        const val PAG_LOADING_PATH = "assets://pag/loading.pag"
        
        const val PAG_BACK_TO_SCHOOL_PATH = "assets://pag/back_to_school.pag"
        /**
         * Milliseconds over which the back-to-school bar fills from 0 to 100; for example, 2500 ms
         * elapsed gives 2500*100/5000 = 50.
         */
        const val BACK_TO_SCHOOL_PROGRESS_DURATION = 5000L
    }

    private var mRootView: View? = null
    private var pagLoading: PAGView? = null
    private var tvLoading: TextView? = null
    private var ivLoading: ImageView? = null
    private var backToSchoolBar: ProgressBar? = null
    /**
     * Reset by setLoadingConfig for each type, then replaced by a non-null path argument; only
     * playAnim reads it.
     */
    private var pagPath: String = PAG_LOADING_PATH
    private var loadType: String = "normal"
    private var bgColor: Int? = null
    var hideSelfAction: (() -> Unit)? = null

    /**
     * Together with isFrontendClosed, this decides who dismisses the overlay. Whichever of
     * animation end and hideBackToSchool comes second calls hideSelfAction.
     */
    private var isAnimationFinished = false
    private var isFrontendClosed = false
    private var isProgressRunning = false

    /**
     * Holds the progress-bar loop. It is cancelled by a new backToSchool config, by
     * hideBackToSchool and on detach.
     */
    private var autoCloseJob: Job? = null

    private var backToSchoolListener: PAGView.PAGViewListener? = null
    
    init {
        initView(context)
    }

    private fun initView(mContext: Context) {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_fullscreen_loading, this, true)
        mRootView?.background = ColorDrawable(Resource.getColor(R.color.cb_loading_bg))
        pagLoading = mRootView?.findViewById(R.id.pag_loading)
        pagLoading?.scaleMode = 3
        tvLoading = mRootView?.findViewById(R.id.tv_loading)
        ivLoading = mRootView?.findViewById(R.id.iv_loading)
        backToSchoolBar = mRootView?.findViewById(R.id.progress_seekbar)
        try {
            // This first play uses the default path and "normal" type, so it loops. Any exception
            // is discarded, so construction still completes.
            playAnim()
        } catch (e: Exception) {
        }
    }

    fun setLoadingConfig(
        path: String?,
        content: String?,
        @ColorRes textColor: Int?,
        @ColorRes bgColor: Int?,
        pagWidth: Int?,
        pagHeight: Int?,
        loadType: String?
    ) {
        // A null loadType keeps the stored value, but the when below tests the argument itself. So
        // null falls into the else branch and resets pagPath to the default loading file.
        loadType?.let { this.loadType = it }
        
        // 加载不同类型动画
        when {
            loadType == "flower" -> {
                ivLoading?.load(R.drawable.flower_loading)
                ivLoading?.visible()
                pagLoading?.gone()
                backToSchoolBar?.gone()
            }
            loadType == "backToSchool" -> {
                ivLoading?.gone()
                pagLoading?.visible()
                backToSchoolBar?.gone()
                pagPath = PAG_BACK_TO_SCHOOL_PATH
                // Clearing these flags and cancelling the old job gives a re-shown overlay a fresh
                // handshake, and stops a previous bar from calling hideSelfAction.
                isAnimationFinished = false
                isFrontendClosed = false
                isProgressRunning = false
                autoCloseJob?.cancel()
            }
            else -> {
                ivLoading?.gone()
                pagLoading?.visible()
                backToSchoolBar?.gone()
                pagPath = PAG_LOADING_PATH
            }
        }
        
        // This runs after the when, so a caller-supplied path overrides the per-type default.
        path?.let {
            pagPath = it
        }
        content?.let {
            tvLoading?.text = it
        }
        textColor?.let {
            tvLoading?.setTextColor(Resource.getColor(it))
        }
        // Width and height are written into the existing params object, which is assigned back
        // below so the view lays out again.
        val pagParams = pagLoading?.layoutParams
        pagWidth?.let {
            pagParams?.width = it
        }
        pagHeight?.let {
            pagParams?.height = it
        }
        bgColor?.let {
            this.bgColor = it
            mRootView?.background = ColorDrawable(Resource.getColor(it))
        }
        pagLoading?.layoutParams = pagParams
        try {
            playAnim()
        } catch (e: Exception) {
        }
    }


    fun playAnim() {
        pagLoading?.setPath(pagPath)
        if (loadType == "backToSchool") {
            pagLoading?.setRepeatCount(1)
            // The previous backToSchool listener is removed before a new one is added, so only one
            // listener fires handleBackToSchoolAnimationEnd on end.
            backToSchoolListener?.let { pagLoading?.removeListener(it) }
            val listener = object : PAGView.PAGViewListener {
                override fun onAnimationStart(pagView: PAGView?) {}
                override fun onAnimationEnd(pagView: PAGView?) {
                    isAnimationFinished = true
                    handleBackToSchoolAnimationEnd()
                }
                override fun onAnimationCancel(pagView: PAGView?) {}
                override fun onAnimationRepeat(pagView: PAGView?) {}
                override fun onAnimationUpdate(pagView: PAGView?) {}
            }
            backToSchoolListener = listener
            pagLoading?.addListener(listener)
        } else {
            // Other types use repeat count -1 instead of the single pass set above.
            pagLoading?.setRepeatCount(-1)
        }
        pagLoading?.safePlay()
    }

    /**
     * Runs from the listener once the single pass finishes. It dismisses now if the frontend has
     * already closed, and otherwise hands dismissal to the timed bar.
     */
    fun handleBackToSchoolAnimationEnd() {
        if (loadType != "backToSchool") return
        if (isFrontendClosed) {
            hideSelfAction?.invoke()
        } else {
            showBackToSchoolProgressBar()
        }
    }

    fun showBackToSchoolProgressBar() {
        backToSchoolBar?.visible()
        isProgressRunning = true
        autoCloseJob = context.launch {
            val startTime = System.currentTimeMillis()
            // The loop polls every 50 ms and leaves early once hideBackToSchool sets
            // isFrontendClosed or clears isProgressRunning.
            while (isProgressRunning && !isFrontendClosed) {
                val elapsed = System.currentTimeMillis() - startTime
                // Progress comes from wall-clock time, not from a tick count. For example, 1234 ms
                // elapsed gives 123400/5000 = 24, and 5000 ms or more is capped at 100.
                val progress = (elapsed * 100 / BACK_TO_SCHOOL_PROGRESS_DURATION).toInt().coerceAtMost(100)
                backToSchoolBar?.progress = progress
                if (progress >= 100) {
                    hideSelfAction?.invoke()
                    isProgressRunning = false
                    backToSchoolBar?.gone()
                    backToSchoolBar?.progress = 0
                    break
                }
                delay(50)
            }
        }
    }

    /**
     * Marks the frontend as closed. If the animation has already ended, it dismisses immediately;
     * otherwise the animation-end handler dismisses later. In both cases it stops and resets the
     * bar.
     */
    fun hideBackToSchool() {
        if (loadType != "backToSchool") return
        isFrontendClosed = true
        if (isAnimationFinished) {
            hideSelfAction?.invoke()
        }
        autoCloseJob?.cancel()
        isProgressRunning = false
        backToSchoolBar?.gone()
        backToSchoolBar?.progress = 0
    }

    /**
     * Called for visibility changes of this view or any ancestor. Playback is stopped and reset
     * while hidden and resumed when shown.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == INVISIBLE || visibility == GONE) {
            pagLoading?.stopAndReset()
        }
        if (visibility == VISIBLE) {
            pagLoading?.safePlay()
        }
    }

    /**
     * Any exception from resolving the colour is discarded, leaving the previous background in
     * place.
     */
    fun setLoadingViewBackground(resId: Int) {
        try {
            mRootView?.background = ColorDrawable(Resource.getColor(resId))
        } catch (e: Exception) {
        }
    }

    /**
     * Cancelling the job keeps the loop from updating the bar or calling hideSelfAction after the
     * view is detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pagLoading?.stopAndReset()
        autoCloseJob?.cancel()
    }
}
