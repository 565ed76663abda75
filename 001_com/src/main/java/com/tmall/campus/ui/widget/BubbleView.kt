/*
 * Shows a list of strings as labels inside a popup bubble. The constructor builds a 300dp-wide
 * PopupWindow around the inflated content. setData refills the flow layout with one inflated label
 * per string and returns this so it can be chained before show. show measures the content and
 * places it below the anchor with right edges aligned. A dismissal, including a touch outside the
 * popup, runs onBubbleViewDismissListener.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.flowlayout.FlowLayout

/**
 * 气泡弹框
 */
class BubbleView(val context: Context) {

    /**
     * Read on dismissal, so it may be set before or after show.
     */
    var onBubbleViewDismissListener: (() -> Unit)? = null
    val list: MutableList<String> by lazy { ArrayList<String>() }
    private val margin300 = Resource.getDimens(R.dimen.dp_300).toInt()
    private val popupWindow: PopupWindow
    private val flowLayout: FlowLayout

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_bubble, null)
        // Width is fixed to the dp_300 dimension, and height wraps the labels.
        popupWindow = PopupWindow(view, margin300, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isFocusable = true
            // Together with isFocusable, touches outside the popup dismiss it.
            isOutsideTouchable = true
            // With overlapAnchor set, showAsDropDown places the popup's top at the anchor's top.
            // Adding anchor.height to y moves it just below the anchor.
            overlapAnchor = true
        }
        flowLayout = view.findViewById(R.id.flowlayout)
        initListener()
    }

    fun initListener() {
        popupWindow.setOnDismissListener {
            onBubbleViewDismissListener?.invoke()
        }
    }

    /**
     * Earlier label views are removed from the flow layout before the new labels are added, so a
     * second call replaces the labels already shown along with list.
     */
    fun setData(data: List<String>): BubbleView {
        list.clear()
        list.addAll(data)
        flowLayout.removeAllViews()
        addLabels(list)
        return this
    }

    fun show(
        anchorView: View,
        xOffset: Int = 0,
        yOffset: Int = 0
    ) {
        val y: Int = anchorView.height + yOffset
        // Measuring at exactly margin300 wide with unbounded height gives measuredWidth before the
        // popup is shown.
        popupWindow.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(
                margin300,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Right-aligns the popup with the anchor. For example, an anchor 100px wide and content
        // 900px wide give x = -800.
        val x: Int = -(popupWindow.contentView.measuredWidth - anchorView.width)
        popupWindow.showAsDropDown(anchorView, x + xOffset, y)
    }

    /**
     * Only appends views and never clears them. setData removes the old labels first.
     */
    fun addLabels(list: List<String>) = list.size.let {
        for (i in 0 until it) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_flow, flowLayout, false)
            val textView = view.findViewById<TextView>(R.id.tv_label)
            textView.text = list[i]
            flowLayout.addView(view)
        }
    }

    fun setOnBubbleDismissListener(listener: () -> Unit) {
        onBubbleViewDismissListener = listener
    }

}
