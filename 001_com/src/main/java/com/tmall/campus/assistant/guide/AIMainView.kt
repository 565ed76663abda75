/*
 * Inflates view_ai_main into itself and starts the logo animation during construction: initView
 * binds ivLogo, then setupPAGAnimation loads the bundled PAG file and plays it.
 */
package com.tmall.campus.assistant.guide

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.tmall.campus.assistant.R
import com.tmall.campus.ui.widget.FixedPAGView

class AIMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var ivLogo: FixedPAGView

    init {
        View.inflate(context, R.layout.view_ai_main, this)
        initView()
    }

    fun initView() {
        // This must run after the inflate in init, or pag_logo is not found.
        ivLogo = findViewById(R.id.pag_logo)
        setupPAGAnimation()
    }

    fun setupPAGAnimation() {
        ivLogo.setPath("assets://pag/ai_logo_small.pag")
        ivLogo.setRepeatCount(-1)
        ivLogo.play()
    }
}
