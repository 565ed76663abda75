/*
 * Hosts one ProfileModuleView inside a horizontal scroller so a row wider than the screen can be
 * swiped. setData filters the tools and hands them, along with the click listener, to the inner
 * view.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import com.tmall.campus.profile.bean.ProfileFrameworkInfo.ToolInfo

/**
 * Description: 用于包裹我的服务
 */
class ProfileMyServiceScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle) {

    private var profileModuleView: ProfileModuleView? = null
    /**
     * Copied into the inner view only when setData runs, so it must be assigned before setData to
     * take effect.
     */
    var onModuleClickListener: ((jumpUrl: String) -> Unit)? = null

    init {
        setupModuleView(context)
    }

    private fun setupModuleView(context: Context) {
        profileModuleView?.let {
            removeView(it)
        }
        val param = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        profileModuleView?.layoutParams = param
        profileModuleView = ProfileModuleView(context)
        profileModuleView?.clipChildren = false
        addView(profileModuleView)
    }

    fun setData(list: List<ToolInfo>) {
        profileModuleView?.setFunctionList(filterCompleteTools(list))
        profileModuleView?.onItemClickListener = onModuleClickListener
    }

    // 过滤掉图片和说明文字都为空的toolInfo
    private fun filterCompleteTools(list: List<ToolInfo>): List<ToolInfo> {
        val filterList = mutableListOf<ToolInfo>()
        list.forEach {
            // isNullOrBlank drops whitespace-only icons and subtitles here, before the inner view
            // applies its own filter.
            if (!it.icon.isNullOrBlank() || !it.subTitle.isNullOrBlank()) {
                filterList.add(it)
            }
        }
        return filterList
    }

}
