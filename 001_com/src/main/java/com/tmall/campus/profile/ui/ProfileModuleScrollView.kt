/*
 * Horizontally scrolling strip that holds a single ProfileModuleView of tool items. setData drops
 * tools that have neither an icon nor a subtitle. It then hands the current onModuleClickListener
 * to the inner view, so the listener must be set before setData to take effect.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import com.tmall.campus.profile.bean.ProfileFrameworkInfo

class ProfileModuleScrollView : HorizontalScrollView {

    private var moduleView: ProfileModuleView? = null
    var onModuleClickListener: ((String) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initModuleView(context)
    }

    fun initModuleView(context: Context) {
        // A HorizontalScrollView accepts only one direct child, so any previous module view is
        // removed before a new one is added.
        moduleView?.let {
            removeView(it)
        }

        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        moduleView?.layoutParams = params
        moduleView = ProfileModuleView(context)
        moduleView?.clipChildren = false
        addView(moduleView)
    }


    fun setData(list: List<ProfileFrameworkInfo.ToolInfo>) {
        moduleView?.setFunctionList(filterValidTools(list))
        moduleView?.onItemClickListener = onModuleClickListener
    }

    // 保留图标或副标题不为空的工具项
    fun filterValidTools(list: List<ProfileFrameworkInfo.ToolInfo>): List<ProfileFrameworkInfo.ToolInfo> {
        val filterList = mutableListOf<ProfileFrameworkInfo.ToolInfo>()
        list.toMutableList().forEach { entity ->
            val iconUrl = entity.icon
            val text = entity.subTitle
            // Example: a blank icon with subtitle text is kept, while a null icon with a blank
            // subtitle is dropped.
            if (!iconUrl.isNullOrBlank() || !text.isNullOrBlank()) {
                filterList.add(entity)
            }
        }
        return filterList
    }
}
