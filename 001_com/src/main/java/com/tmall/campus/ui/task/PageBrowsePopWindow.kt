/*
 * Builds a popup that shows a browsing countdown: the remaining time, a tip text and a cover view
 * over a card whose width shrinks as progress grows. The caller feeds updateProgress repeatedly. A
 * residual time of zero marks the task complete, and that is the only state in which tapping the
 * popup runs the registered listener and dismisses it. The root-page flag chosen at construction
 * decides whether the finished state hides the time line or turns it into a return hint.
 */
package com.tmall.campus.ui.task

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

/**
 * 泡着浏览弹框
 */
class PageBrowsePopWindow : PopupWindow {

    private var isRootPage: Boolean = false

    private lateinit var tvTip: TextView
    private lateinit var tvTime: TextView
    private lateinit var ivFlower: ImageView
    private lateinit var coverView: View
    private lateinit var cardView: CardView

    private var isComplete = false
    private var onClickListener: (() -> Unit)? = null

    /**
     * Delegates with no attributes and a default style of 0. init runs from the full constructor,
     * so every lateinit view is set before any other call.
     */
    constructor(context: Context, parent: ViewGroup, isRootPage: Boolean) : this(context, null, 0, parent, isRootPage)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, parent: ViewGroup, isRootPage: Boolean) : super(context, attrs, defStyleAttr) {
        init(context, parent, isRootPage)
    }

    fun setOnClickListener(listener: () -> Unit) {
        onClickListener = listener
    }

    // 更新进度
    fun updateProgress(residualTime: Int, progress: Float) {
        tvTime.text = Resource.getString(R.string.popup_browse_time, residualTime.toString())
        if (residualTime == 0) {
            isComplete = true
            tvTip.text = Resource.getString(R.string.popup_browse_finished)
            if (isRootPage) {
                tvTime.gone()
            } else {
                tvTime.visible()
                tvTime.text = Resource.getString(R.string.popup_click_return)
            }
        } else {
            isComplete = false
            tvTip.text = Resource.getString(R.string.popup_browse_tip)
            tvTime.visible()
            // The flower image is reset only while counting, so the finished state keeps whatever
            // image was last set.
            ivFlower.setImageResource(R.drawable.popup_browse_flower)
        }
        // Posted so that cardView has been laid out and has a real width. For example, a width of
        // 300 and a progress of 0.25 give a cover 225 wide, so progress is expected to run from 0
        // to 1. If the cover's params are not FrameLayout params, the resize is skipped.
        coverView.post {
            val layoutParams: FrameLayout.LayoutParams =
                coverView.layoutParams as? FrameLayout.LayoutParams ?: return@post
            val width = cardView.width
            layoutParams.width = (width * (1 - progress)).toInt()
            coverView.layoutParams = layoutParams
        }
    }


    private fun init(context: Context, parent: ViewGroup, isRootPage: Boolean) {
        this.isRootPage = isRootPage
        val rootView = LayoutInflater.from(context).inflate(R.layout.popup_page_browse_countdown, parent, false)
        tvTip = rootView.findViewById(R.id.tv_tip)
        tvTime = rootView.findViewById(R.id.tv_time)
        ivFlower = rootView.findViewById(R.id.iv_flower)
        coverView = rootView.findViewById(R.id.view_cover)
        cardView = rootView.findViewById(R.id.card_view)
        // Replaces the layout params from inflation so that the root wraps its content.
        rootView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rootView.setOnThrottleClickListener {
            // Taps before completion are ignored. After completion the listener runs first and
            // then the popup is dismissed.
            if (!isComplete) return@setOnThrottleClickListener
            onClickListener?.invoke()
            dismiss()
        }
        contentView = rootView
    }
}
