/*
 * A compound view that inflates its own layout with an icon, a gradient-coloured label, an inner
 * root container and a mask view. Every constructor ends in initView, so the lateinit child
 * references are set before any setter can run. Callers then change the icon, the text and the
 * enabled state, and the label gradient is reapplied each time the text changes.
 */
package com.tmall.campus.community.post.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.Resource

class AIPostButton : ConstraintLayout {
    private lateinit var ivButton: ImageView
    private lateinit var tvButton: TextView
    private lateinit var clRoot: ConstraintLayout
    private lateinit var maskView: View
    /**
     * The one- and two-argument constructors chain down to the three-argument one, so initView
     * runs exactly once per instance.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context,
        attributeSet,
        0
    )
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_ai_post_button, this, true)
        ivButton = view.findViewById(R.id.iv_button)
        tvButton = view.findViewById(R.id.tv_button)
        clRoot = view.findViewById(R.id.cl_root)
        maskView = view.findViewById(R.id.view_mask)
        // The inner root starts disabled, but the mask's starting visibility is left to the
        // layout, so call setEnable to keep the two in step.
        clRoot.isEnabled = false
        // The gradient is built from the label text that the inflated layout supplies, running
        // through three colour resources.
        PostUtils.setTextGradient(
            tvButton, tvButton.text.toString(),
            Resource.getColor(com.tmall.campus.ui.R.color.ct_ai_keyword),
            Resource.getColor(com.tmall.campus.ui.R.color.cb_ai_keyword_center),
            Resource.getColor(com.tmall.campus.ui.R.color.cb_ai_keyword_end)
        )
    }

    fun setButtonIcon(resId: Int?) {
        // A null id hides the icon instead of clearing its image; a later non-null id makes it
        // visible again.
        if (null == resId) {
            ivButton.gone()
            return
        }
        ivButton.visible()
        ivButton.setImageResource(resId)
    }

    fun setButtonText(text: String) {
        tvButton.text = text
        // The gradient is given the new string, which is why it is recomputed after every text
        // change.
        PostUtils.setTextGradient(
            tvButton, tvButton.text.toString(),
            Resource.getColor(com.tmall.campus.ui.R.color.ct_ai_keyword),
            Resource.getColor(com.tmall.campus.ui.R.color.cb_ai_keyword_center),
            Resource.getColor(com.tmall.campus.ui.R.color.cb_ai_keyword_end)
        )
    }

    fun setEnable(enable: Boolean) {
        // Enabled clears the mask; disabled shows it over the content.
        clRoot.isEnabled = enable
        if (enable) {
            maskView.gone()
        } else {
            maskView.visible()
        }
    }
}
