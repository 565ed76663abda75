/*
 * A reusable publish button: a FrameLayout that inflates an icon and a label and fills them from
 * XML attributes. The three-argument constructor, which the other two call, first inflates the
 * layout and then reads the buttonContent and buttonIcon attributes. When an attribute is absent
 * it falls back to the immediate_post text and the ic_post_huhu drawable. The public setters can
 * replace the text or icon later, and setEnable toggles only the inner clickable container.
 */
package com.tmall.campus.community.post.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.community.R
import com.tmall.campus.ui.util.Resource

/**
 * 发布动态按钮组件
 */
class PublishPostButton : FrameLayout {

    private lateinit var ivButton: ImageView
    private lateinit var tvButtonContent: TextView
    private var clPublish: ConstraintLayout? = null
    private var rootView: View? = null
    private var buttonContent: String? = null
    private var buttonIcon: Int? = null

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attributeSet: AttributeSet?
    ) : this(context, attributeSet, 0)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int
    ) : super(context, attributeSet, defStyle) {
        // The order matters: initTypedArray calls setters that write to the lateinit views bound
        // in init, which would throw if they were not yet assigned.
        init(context)
        initTypedArray(context, attributeSet)
    }

    fun setEnable(enable: Boolean) {
        // Only the inner cl_publish container changes state; this FrameLayout itself keeps its own
        // enabled flag.
        clPublish?.isEnabled = enable
    }

    private fun init(context: Context) {
        // With attachToRoot set to true, inflate returns this FrameLayout rather than the layout's
        // own root, so rootView ends up referring to the button itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_post_button, this, true)
        ivButton = view.findViewById(R.id.iv_button)
        tvButtonContent = view.findViewById(R.id.tv_button_content)
        clPublish = view.findViewById(R.id.cl_publish)
        rootView = view
    }

    @SuppressLint("Recycle")
    private fun initTypedArray(context: Context, attributeSet: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.PublishPostButton,
            0,
            0
        )
        buttonContent =
            typedArray.getString(R.styleable.PublishPostButton_buttonContent)
                ?: Resource.getString(R.string.immediate_post)
        // getResourceId returns ic_post_huhu when the attribute is not set, so an icon is always
        // applied.
        buttonIcon =
            typedArray.getResourceId(
                R.styleable.PublishPostButton_buttonIcon,
                R.drawable.ic_post_huhu
            )

        // Recycling after both reads returns the TypedArray to the system; no attribute may be
        // read after this line.
        typedArray.recycle()

        buttonContent?.run { setButtonContent(this) }
        buttonIcon?.run { setButtonIcon(this) }
    }

    fun setButtonContent(content: String?) {
        tvButtonContent.text = content
    }

    fun setButtonIcon(@DrawableRes iconResId: Int) {
        ivButton.setImageResource(iconResId)
    }
}
