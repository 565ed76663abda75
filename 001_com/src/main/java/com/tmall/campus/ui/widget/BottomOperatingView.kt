/*
 * Inflates a text line and a button label into this ConstraintLayout. Taps anywhere on the whole
 * view are throttled and passed to the listener set through setOnItemClickListener.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener

/**
 * 包含一个文本，一个按钮的控件
 */
class BottomOperatingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attributeSet, defStyle) {

    private lateinit var tvContent: TextView
    private lateinit var clButton: ConstraintLayout
    private lateinit var tvButton: TextView

    private var onItemClickListener: OnClickListener? = null

    init {
        init(context)
    }

    private fun init(context: Context) {
        // With a non-null root and no attachToRoot flag, inflate attaches the layout to this view
        // and returns this view. The click handler below is therefore on the whole view, not just
        // the button.
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_bottom_operating, this)
        tvContent = inflate.findViewById(R.id.tv_content)
        clButton = inflate.findViewById(R.id.cl_button)
        tvButton = inflate.findViewById(R.id.tv_button_content)
        inflate.setOnThrottleClickListener {
            // The listener is read at tap time. Before one is set, taps are ignored.
            onItemClickListener?.onClick(inflate)
        }
    }

    fun setOnItemClickListener(listener: OnClickListener) {
        onItemClickListener = listener
    }

    fun setButtonContent(content: String) {
        tvButton.text = content
    }

    fun setContent(content: String) {
        tvContent.text = content
    }
}
