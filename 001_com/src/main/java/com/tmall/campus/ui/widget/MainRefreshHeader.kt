/*
 * Works as a SmartRefreshLayout header that inflates a PAG animation view, moves the animation
 * progress along as the user drags, and starts playback when the drag is released. onMoving
 * records the latest offset, so the state callbacks in onStateChanged can report it, and
 * onStateChanged records the state, so onMoving can skip distance callbacks while loading. The
 * animation file is chosen with setRefreshPagPath, usually with one of the asset paths in the
 * companion object.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.tmall.campus.ui.R
import com.tmall.campus.ui.safePlay

import org.libpag.PAGView

/**
 * 刷新头图
 */
class MainRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, attrs, defStyle), RefreshHeader {

    /**
     * Assigned in init, so the view exists before any callback from the refresh layout.
     */
    lateinit var refreshPagView: PAGView
    var onScrollDistanceListener: ((offset: Int, height: Int) -> Unit)? = null
    var onScrollStateChangedListener: ((state: String, offset: Int) -> Unit)? = null
    private var state: RefreshState? = null
    private var offset = 0

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        refreshPagView = LayoutInflater.from(context)
            .inflate(R.layout.header_refresh_loading, this, true)
            .findViewById(R.id.pag_loading)
        refreshPagView.setRepeatCount(-1)
    }

    fun setRefreshPagPath(path: String) {
        refreshPagView.setPath(path)
    }

    /**
     * Keeps the new state (the second argument) and reports its name together with the last offset
     * seen in onMoving.
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, state: RefreshState, refreshState: RefreshState) {
        this.state = state
        onScrollStateChangedListener?.invoke(state.name, offset)
    }

    override fun getSpinnerStyle() = SpinnerStyle.Translate

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {}

    @Suppress("SpellCheckingInspection")
    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int,
    ) {
        try {
            this.offset = offset
            // Example: offset 120 with maxDragHeight 400 gives 0.3; the float division gives
            // Infinity or NaN rather than throwing when maxDragHeight is 0.
            val fixedPercent = offset.toFloat() / maxDragHeight
            // Progress follows the finger only during a drag, so the rebound after release does
            // not move the animation.
            if (isDragging) {
                refreshPagView.setProgress(fixedPercent.toDouble())
            }
            // While the header is loading, distance callbacks are suppressed even though the
            // offset is still recorded.
            if (state != RefreshState.Loading) {
                onScrollDistanceListener?.invoke(offset, height)
            }
        } catch (e: Exception) {
        }
    }

    override fun onReleased(refreshLayout: RefreshLayout, headerHeight: Int, extendHeight: Int) {
        Log.d(TAG, "onReleased: headerHeight: $headerHeight extendHeight: $extendHeight")
        refreshPagView.safePlay()
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {}

    /**
     * Returns 0, so the layout is given no extra delay after finishing.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = 0

    override fun isSupportHorizontalDrag() = false

    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun getView() = this

    companion object {
        const val TAG = "MainRefreshHeader"

        /**
         * Asset locations of the PAG files, for the main page and the profile page, to pass to
         * setRefreshPagPath.
         */
        const val MAIN_REFRESH_PAG_PATH = "assets://pag/main_refresh.pag"
        const val PROFILE_REFRESH_PAG_PATH = "assets://pag/profile_refresh.pag"
    }
}
