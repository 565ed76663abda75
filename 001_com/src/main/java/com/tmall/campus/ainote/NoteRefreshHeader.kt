/*
 * A pull-to-refresh header for SmartRefreshLayout that plays a looping PAG loading animation and
 * reports drag offsets to an optional listener. Every constructor inflates the layout and starts
 * the animation, so the header is animating from creation onward. onStateChanged records the
 * latest refresh state, and onMoving reads it to stop offset reports while a refresh is loading.
 */
package com.tmall.campus.ainote

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.tmall.campus.ui.safePlay
import org.libpag.PAGView

@SuppressLint("RestrictedApi")
class NoteRefreshHeader : LinearLayout, RefreshHeader {

    private lateinit var refreshPagView: PAGView
    var onScrollDistanceListener: ((Int, Int) -> Unit)? = null
    /**
     * Null until the first onStateChanged call, so offsets are reported during drags that happen
     * before any state change.
     */
    private var state: RefreshState? = null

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

    private fun initView(context: Context) {
        // Inflating with attachToRoot true returns this layout itself, so findViewById searches
        // the whole inflated header for the animation view.
        refreshPagView = LayoutInflater.from(context)
            .inflate(R.layout.header_refresh_note, this, true)
            .findViewById(R.id.pag_loading)

        refreshPagView.setRepeatCount(-1)
        refreshPagView.setPath("assets://pag/loading.pag")

        // Played once at construction and never stopped here, so the animation runs regardless of
        // refresh state.
        refreshPagView.safePlay()
    }

    override fun getView(): View {
        return this  // 真实的视图就是自己，不能返回null
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate    // 指定为平移，不能null
    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        // kernel是刷新布局的控制器，通过它可以直接控制刷新布局的移动等等
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        // While Refreshing, the header holds still at its refresh height, so no offset is
        // forwarded; e.g. after release into Refreshing, the listener stays silent until the state
        // changes again.
        if (state != RefreshState.Refreshing) {
            // 监听刷新头的回弹高度
            onScrollDistanceListener?.invoke(offset, height)
        }
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // The return value is the delay in milliseconds before the layout collapses the header, so
        // 0 collapses it immediately.
        return 0
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // This is the only place the state is written, and onMoving depends on it.
        this.state = newState
    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean = false

    override fun setPrimaryColors(@ColorInt vararg colors: Int) {

    }

    companion object
}
