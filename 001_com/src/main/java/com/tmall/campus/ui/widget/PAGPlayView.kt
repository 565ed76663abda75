package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import org.libpag.PAGView

/**
 * Plays one PAG animation once, filling this view, and reports its end (or cancel) to the
 * listener given with [setOnPAGPlayEndListener].
 */
class PAGPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val pagView = PAGView(context)
    private var onPlayEnd: (() -> Unit)? = null

    init {
        addView(pagView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        pagView.addListener(object : PAGView.PAGViewListener {
            override fun onAnimationStart(view: PAGView?) {}
            override fun onAnimationEnd(view: PAGView?) {
                onPlayEnd?.invoke()
            }
            override fun onAnimationCancel(view: PAGView?) {
                onPlayEnd?.invoke()
            }
            override fun onAnimationRepeat(view: PAGView?) {}
            override fun onAnimationUpdate(view: PAGView?) {}
        })
    }

    fun setOnPAGPlayEndListener(listener: () -> Unit) {
        onPlayEnd = listener
    }

    /**
     * Loads [path] and plays it once; [isFullScreen] stretches the view over its parent. A path
     * that cannot be loaded ends at once.
     */
    fun setPAGPath(path: String?, isFullScreen: Boolean = false) {
        if (isFullScreen) {
            layoutParams = (layoutParams ?: ViewGroup.LayoutParams(0, 0)).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        if (path.isNullOrEmpty() || !pagView.setPath(path)) {
            onPlayEnd?.invoke()
            return
        }
        pagView.setRepeatCount(1)
        pagView.play()
    }

    fun stop() {
        pagView.stop()
    }
}
