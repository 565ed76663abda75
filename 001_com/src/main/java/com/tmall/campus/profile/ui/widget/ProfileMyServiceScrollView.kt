/*
 * Wraps a single ProfileModuleView in a horizontal scroller so that a row of tool items wider than
 * the screen can be swiped, with subclasses choosing the item layout. setData filters the entries
 * and hands them, together with the current click listener, to the inner view.
 */
package com.tmall.campus.profile.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.annotation.LayoutRes
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info

abstract class ProfileMyServiceScrollView  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : HorizontalScrollView(context, attrs, defStyle) {
    private var profileModuleView: ProfileModuleView? = null

    var onModuleClickListener:  ((jumpUrl: String) -> Unit)? = null

    /**
     * Called from init during superclass construction, before subclass properties are initialized,
     * so an override must not depend on subclass state.
     */
    abstract @LayoutRes fun getItemLayoutId(): Int

    init {
        initView(context)
    }

    fun initView(context: Context) {
        profileModuleView?.let {
            removeView(it)
        }
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            profileModuleView?.layoutParams = this
        }

        profileModuleView = ProfileModuleView(context).also {
            it.itemLayout = getItemLayoutId()
        }
        profileModuleView?.clipChildren = false
        addView(profileModuleView)
    }

    fun setData(list: List<ProfileFrameworkV2Info.ToolInfoV2>) {
        // The listener is copied here, so a later change to onModuleClickListener takes effect
        // only on the next setData call.
        profileModuleView?.setFunctionList(dataFilter(list))
        profileModuleView?.onItemClickListener = onModuleClickListener
    }

    /**
     * Item widths are computed when items are built, so this must be called before setData.
     */
    fun setSingleLineCount(count: Float) {
        profileModuleView?.singleLineCount = count
    }

    fun dataFilter(list: List<ProfileFrameworkV2Info.ToolInfoV2>): List<ProfileFrameworkV2Info.ToolInfoV2> {
        return mutableListOf<ProfileFrameworkV2Info.ToolInfoV2>().apply {
            list.forEach {
                if (!it.icon.isNullOrBlank() || !it.subTitle.isNullOrBlank()) {
                    add(it)
                }
            }
        }
    }
}
