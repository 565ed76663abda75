/*
 * A horizontally scrolling wrapper around a single ProfileModuleView, which is built in code when
 * the view is constructed. setData filters the tool list and passes it, together with
 * onModuleClickListener, to the inner view, so the listener must be assigned before setData for it
 * to take effect.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import com.tmall.campus.ui.bean.ProfileFrameworkInfo

class ProfileModuleScrollView : HorizontalScrollView {
    private var moduleView: ProfileModuleView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        createModuleView(context)
    }

    /**
     * 点击事件外面接收，
     */
    var onModuleClickListener: ((jumpUrl: String) -> Unit)? = null




    /**
     * 创建ModuleView,通过代码方式创建
     */
    fun createModuleView(context: Context) {
        // Removes any earlier inner view, so calling this again still leaves exactly one child,
        // which is all a HorizontalScrollView accepts.
        moduleView?.let { removeView(it) }
        // A wrap-content width lets the row grow wider than the screen so that it can scroll.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        moduleView = ProfileModuleView(context = context).apply {
            clipChildren = false
        }
        addView(moduleView, layoutParams)
    }

    fun setData(list: List<ProfileFrameworkInfo.ToolInfo>) {
        moduleView?.setFunctionList(filterValidTools(list))
        // The listener is copied at this moment; assigning onModuleClickListener later has no
        // effect until setData runs again.
        moduleView?.onItemClickListener = onModuleClickListener
    }


    /**
     * Keeps tools with a non-blank icon or subtitle. A whitespace-only value counts as missing
     * here, while the inner view's own filter checks only for empty values.
     */
    fun filterValidTools(list: List<ProfileFrameworkInfo.ToolInfo>) = list.toMutableList()
        .filter { !it.icon.isNullOrBlank() || !it.subTitle.isNullOrBlank() }
}
