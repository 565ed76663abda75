/*
 * Card view that inflates its layout into itself and opens the campus selection route through
 * DRouter when the main text is tapped; it ignores any card data passed to refresh.
 */
package com.tmall.campus.assistant.chat.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.didi.drouter.api.DRouter
import com.tmall.campus.assistant.R

class CampusChooseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), IAICardView {
    /**
     * Lazy so the lookup runs only after init has inflated the layout.
     */
    private val tvMain by lazy { findViewById<TextView>(R.id.tv_main) }

    init {
        View.inflate(context, R.layout.view_card_choose_campus, this)

        tvMain.setOnClickListener {
            DRouter.build("/school/choose").start(context)
        }
    }

    override fun refresh(item: String?) {

    }
}
