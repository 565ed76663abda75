/*
 * Builds one settings row by inflating item_settings into itself, giving a left text, a right text
 * and a right icon. The constructor reads the XML attributes once to set the initial texts, the
 * right text color and whether the right text and icon are shown; the public setters change those
 * views afterwards. Clicks on the row are forwarded to a listener that can be registered at any
 * time.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class SettingsItemView : ConstraintLayout {

    /**
     * Bound in initView, which must run before initTypedArray touches them.
     */
    private lateinit var tvContent: TextView
    private lateinit var tvRightContent: TextView
    private lateinit var ivRight: ImageView
    /**
     * Stays null when no AttributeSet is given.
     */
    private var leftTitle: String? = null
    private var rightTitle: String? = null
    private var rightTextColor: Int? = null
    private var isRightIconVisible: Boolean? = null
    private var isRightTitleVisible: Boolean? = null
    private var onItemClickListener: OnClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView(context)
        initTypedArray(context, attributeSet)
    }

    private fun initView(context: Context) {
        // Passing this as the root attaches the inflated views to this row, so the id lookups find
        // them.
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_settings, this)
        tvContent = rootView.findViewById(R.id.tv_content)
        tvRightContent = rootView.findViewById(R.id.tv_right)
        ivRight = rootView.findViewById(R.id.iv_right)
    }

    private fun initTypedArray(context: Context, attributeSet: AttributeSet?) {
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.SettingsItemView
            )
            leftTitle = typedArray.getString(R.styleable.SettingsItemView_left_content)
            rightTitle = typedArray.getString(R.styleable.SettingsItemView_right_content)
            // With an AttributeSet both right views default to visible and the color to
            // color_191919; without one these stay null, so tvRightContent and ivRight end up gone
            // and the layout's own text color is kept.
            isRightIconVisible =
                typedArray.getBoolean(R.styleable.SettingsItemView_right_icon_visible, true)
            isRightTitleVisible =
                typedArray.getBoolean(R.styleable.SettingsItemView_right_content_visible, true)
            rightTextColor = typedArray.getInt(
                R.styleable.SettingsItemView_right_content_color,
                context.resources.getColor(
                    R.color.color_191919,
                    null
                )
            )
            typedArray.recycle()
        }
        tvContent.text = leftTitle
        tvRightContent.text = rightTitle
        rightTextColor?.apply {
            tvRightContent.setTextColor(this)
        }
        if (isRightIconVisible == true) {
            ivRight.visible()
        } else {
            ivRight.gone()
        }
        if (isRightTitleVisible == true) {
            tvRightContent.visible()
        } else {
            tvRightContent.gone()
        }
        // In the constructor the row has no parent yet, so the root view is the row itself and the
        // throttled click listener is set on it.
        val rootView = this.getRootView()
        rootView.setOnThrottleClickListener {
            // The listener is read at click time, so one set later through setOnItemClickListener
            // takes effect; with none set, clicks do nothing.
            onItemClickListener?.onClick(this@SettingsItemView)
        }
    }

    fun setRightContent(content: String) {
        tvRightContent.text = content
    }

    /**
     * resId is a color resource resolved through Resource.getColor, not a color value.
     */
    fun setRightColor(resId: Int) {
        tvRightContent.setTextColor(Resource.getColor(resId))
    }

    /**
     * The arrow is ivRight; this overrides the right_icon_visible attribute.
     */
    fun setRightArrowVisible(visible: Boolean) {
        if (visible) {
            ivRight.visible()
        } else {
            ivRight.gone()
        }
    }

    /** resId is a color resource id, like setRightColor's. */
    fun setContentColor(resId: Int) {
        tvContent.setTextColor(Resource.getColor(resId))
    }

    fun setContent(content: String) {
        tvContent.text = content
    }

    fun setOnItemClickListener(listener: OnClickListener) {
        this.onItemClickListener = listener
    }

}
