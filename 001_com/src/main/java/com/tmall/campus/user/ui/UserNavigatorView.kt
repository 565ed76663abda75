/*
 * Back-arrow image view: when clicked inside a BaseActivity, it hides the input panel for the view
 * and then triggers back navigation; in any other context the click does nothing.
 */
package com.tmall.campus.user.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ali.user.mobile.base.ui.BaseActivity

class UserNavigatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    init {
        setOnClickListener { view ->
            (context as? BaseActivity)?.let {
                it.hideInputMethodPannel(view)
                it.onBackPressed()
            }
        }
    }
}
