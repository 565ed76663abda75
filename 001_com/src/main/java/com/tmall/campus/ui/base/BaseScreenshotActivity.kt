/*
 * Shows a small feedback popup when a screenshot is taken while the activity is resumed and the
 * enable_screenshot_feedback config is on. onResume registers the screenshot helper and a
 * window-focus listener, and onPause removes both. Each screenshot resets the flags and shows the
 * popup for 3 seconds through a main-thread coroutine; tapping it opens the feedback web page. If
 * focus comes back within 10 seconds of the last show and the popup was not tapped, it is shown
 * once more. The popup is built on first use, reused afterwards and cleared in onDestroy.
 */
package com.tmall.campus.ui.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.annotation.MainThread
import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.ScreenshotDetectHelper
import com.tmall.campus.utils.extensions.launch

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

abstract class BaseScreenshotActivity : BaseActivity(), ScreenshotDetectHelper.ScreenshotDetectionListener,
    ViewTreeObserver.OnWindowFocusChangeListener {
    /**
     * Built lazily on the first registration.
     */
    val screenDetectHelper by lazy { ScreenshotDetectHelper(this) }
    /**
     * Horizontal inset of the popup from the end edge.
     */
    private val xOffset = Resource.getDimens(R.dimen.dp_12).toInt()
    private val windowWidth = Resource.getDimens(R.dimen.dp_108).toInt()
    private val windowHeight = Resource.getDimens(R.dimen.dp_36).toInt()

    /**
     * The android.R.id.content frame, set in onCreate; null before that.
     */
    var rootView: ViewGroup? = null

    /**
     * Time of the last show, compared against DEFAULT_GAP_TIME in onWindowFocusChanged.
     */
    private var popupWindowShowTime = 0L
    /**
     * Set when the popup is tapped, which blocks the reshow on focus return.
     */
    private var hasFeedbackClicked = false
    /**
     * Limits the focus-return reshow to one per screenshot.
     */
    private var hasShown = false
    /**
     * The pending show-then-hide coroutine, cancelled when a new show starts.
     */
    private var showJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = findViewById(android.R.id.content)
    }

    fun registerScreenDetect() {
        screenDetectHelper.registerScreenshotDetection()
        screenDetectHelper.setOnScreenshotListener(this)
    }

    fun unRegisterScreenDetect() {
        screenDetectHelper.unRegisterScreenshotDetection()
    }

    /**
     * Listens on the first child of the content frame; nothing is registered if the root is not a
     * FrameLayout or has no child.
     */
    fun registerWindowChange() {
        (rootView as? FrameLayout)?.getChildAt(0)?.viewTreeObserver?.addOnWindowFocusChangeListener(this)
    }

    fun unRegisterWindowChange() {
        (rootView as? FrameLayout)?.getChildAt(0)?.viewTreeObserver?.removeOnWindowFocusChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (needDetectScreenshot()) {
            registerScreenDetect()
            registerWindowChange()
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs even when needDetectScreenshot returned false in onResume.
        unRegisterScreenDetect()
        unRegisterWindowChange()
    }

    override fun onScreenCaptureSuccess() {
        // Clearing both flags lets this screenshot's popup be reshown once on focus return.
        hasFeedbackClicked = false
        hasShown = false
        showFeedbackWindow()
    }

    private var fbPopupWindow: PopupWindow? = null

    @MainThread
    fun showFeedbackWindow() {
        rootView?.run {
            if (fbPopupWindow == null) {
                fbPopupWindow = PopupWindow(this, windowWidth, windowHeight)
                val inflateView = layoutInflater.inflate(R.layout.view_feedback_popupwindow, this@BaseScreenshotActivity.rootView, false)
                // Transparent background around the inflated layout.
                fbPopupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Replaces the content given to the constructor with the inflated feedback layout.
                fbPopupWindow?.contentView = inflateView
                val clFeedback = inflateView.findViewById<ConstraintLayout>(R.id.cl_feedback)
                clFeedback.setOnThrottleClickListener {
                    fbPopupWindow?.dismiss()
                    // Marks the tap so a later focus gain does not bring the popup back.
                    hasFeedbackClicked = true
                    goToFeedbackPage()
                }
                doShowWindow()
            } else {
                doShowWindow()
            }
        }
    }

    fun doShowWindow() {
        try {
            // A job still running is cancelled and its popup dismissed, so the 3-second timer
            // restarts for the new show.
            if (showJob == null || showJob?.isCompleted == false) {
                if (fbPopupWindow?.isShowing == true) {
                    fbPopupWindow?.dismiss()
                }
                showJob?.cancel()
            }
            showJob = launch(Dispatchers.Main) {
                if (fbPopupWindow?.isShowing == true) {
                    fbPopupWindow?.dismiss()
                }
                // Detaches the content view from any old parent before it is shown again.
                val parent = fbPopupWindow?.contentView?.parent
                if (parent is ViewGroup) {
                    parent.removeView(fbPopupWindow?.contentView)
                }
                // Pinned to the end edge, vertically centred, inset by xOffset.
                fbPopupWindow?.showAtLocation(rootView, Gravity.END or Gravity.CENTER_VERTICAL, xOffset, 0)
                popupWindowShowTime = System.currentTimeMillis()
                // 3 seconds, that is 3000 ms, before the popup is hidden.
                delay(TimeUnit.SECONDS.toMillis(3))
                fbPopupWindow?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun goToFeedbackPage() {
        openWebViewUrl(LocalUrlConfig.getFeedbackUrl("screenshot"))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - popupWindowShowTime
        if (hasShown) {
            return
        }
        // Example: shown at 0 s, focus back at 4 s gives diff 4000 < 10000 and a reshow; at 12 s
        // there is none.
        if (hasFocus && !hasFeedbackClicked && diff < DEFAULT_GAP_TIME) {
            hasShown = true
            doShowWindow()
        }
    }

    open fun needDetectScreenshot(): Boolean {
        // Off unless the config sets it.
        return ConfigUtils.readBoolConfig("enable_screenshot_feedback", false)
    }


    override fun onDestroy() {
        super.onDestroy()
        fbPopupWindow?.dismiss()
        // Cleared so a later show builds a new popup.
        fbPopupWindow = null
    }

    companion object {
        const val DEFAULT_SHOW_DURATION = 3000L
        /**
         * In milliseconds; 10 * 1000 is 10 seconds.
         */
        const val DEFAULT_GAP_TIME = 10 * 1000 //上次弹出后多久允许再次弹出
    }
}
