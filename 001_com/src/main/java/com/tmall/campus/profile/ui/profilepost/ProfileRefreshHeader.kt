/*
 * Custom pull-to-refresh header for SmartRefreshLayout that plays a looping PAG animation and
 * reports drag distance to a listener. The animation starts as soon as any constructor runs, and
 * it loops regardless of refresh state. onStateChanged records the latest state, and onMoving
 * reads it to suppress reports while Loading. The other layout callbacks do nothing, and onFinish
 * asks for no delay.
 */
package com.tmall.campus.profile.ui.profilepost

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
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

@SuppressLint("RestrictedApi")
class ProfileRefreshHeader : LinearLayout, RefreshHeader {
    private lateinit var refreshPagView: PAGView

    companion object {
        const val REFRESH_PAG_PATH = "assets://pag/user_profile_refresh.pag"
    }

    /**
     * Called with (offset, height) from onMoving. For example, a 120px drag on a 200px header
     * gives (120, 200).
     */
    var onScrollDistanceListener: ((Int, Int) -> Unit)? = null

    /**
     * Null until the first state change, so offsets are still reported before then.
     */
    private var state:RefreshState? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    /**
     * Inflates with attachToRoot true, so findViewById searches the inflated children of this
     * header.
     */
    private fun initView(context: Context) = LayoutInflater.from(context)
        .inflate(R.layout.header_refresh_post, this, true).run {
            refreshPagView = findViewById(R.id.pag_loading)
            // Infinite repeat keeps the animation running for as long as the header exists.
            refreshPagView.setRepeatCount(ValueAnimator.INFINITE)
            refreshPagView.setPath(REFRESH_PAG_PATH)
            refreshPagView.safePlay()
        }


    override fun getView(): View = this

    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate // 指定为平移

    override fun isSupportHorizontalDrag(): Boolean = false

    /**
     * Returning false declines automatic opening of the header.
     */
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        // While Loading, offset changes are not forwarded, so the listener does not see the
        // header's movement during a refresh.
        if(state != RefreshState.Loading) {
            onScrollDistanceListener?.invoke(offset, height)
        }
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    /**
     * Zero means the header collapses with no extra delay after finishing.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int { return 0 }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        state = newState
    }
}
