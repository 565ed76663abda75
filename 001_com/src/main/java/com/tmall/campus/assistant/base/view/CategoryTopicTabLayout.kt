/*
 * A TabLayout that shows one text tab per topic group. The selected tab is bold, larger and
 * painted with a horizontal gradient; the others use a flat color. It listens to its own selection
 * changes, restyles the tabs involved, forwards the new position to onTabSelectedListener and logs
 * a click event. selectTab lets the card set the selection by index, restyling every tab first.
 */
package com.tmall.campus.assistant.base.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.google.android.material.tabs.TabLayout
import com.tmall.campus.assistant.settings.AITopicResponse
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil

/**
 * 分类话题卡片上半区的 TAB 栏
 * 样式：选中时文字加粗并为 color_F3BBFF～color_B387FF 渐变色；未选中为 color_A892CB
 */
class CategoryTopicTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr), TabLayout.OnTabSelectedListener {

    companion object {
        /**
         * Resolved once when the companion initializes and shared by every instance. They serve as
         * the gradient's start and end colors.
         */
        private val SELECTED_COLORS = intArrayOf(
            Resource.getColor(R.color.color_F3BBFF),
            Resource.getColor(R.color.color_B387FF)
        )

        private val UNSELECTED_COLOR = Resource.getColor(R.color.color_A892CB)
    }

    /**
     * Receives the position on every selection change, whether it came from a tap or from
     * selectTab.
     */
    var onTabSelectedListener: ((Int) -> Unit)? = null

    init {
        addOnTabSelectedListener(this)
    }

    /**
     * 填充tab数据
     */
    fun bindGroups(groups: List<AITopicResponse.TopicGroup>) {
        // Old tabs are cleared first, then one tab is added per group in list order, so tab
        // positions match indexes into the groups list.
        removeAllTabs()
        groups.forEach { group ->
            val tab = newTab()
            val tabView = LayoutInflater.from(context)
                .inflate(com.tmall.campus.assistant.R.layout.item_category_topic_tab, this, false) as TextView
            tabView.text = group.groupName
            // applyTabStyle only acts on tabs whose custom view is a TextView, as set here.
            tab.customView = tabView
            addTab(tab)
        }
    }

    /**
     * 选中指定index的tab
     */
    fun selectTab(tabIndex: Int) {
        // Styling every tab here covers a tabIndex that is already selected, since no
        // onTabSelected fires in that case.
        updateAllTabStyles(tabIndex)
        if (selectedTabPosition != tabIndex) {
            getTabAt(tabIndex)?.select()
        }
    }

    override fun onTabSelected(tab: Tab) {
        applyTabStyle(tab, true)
        onTabSelectedListener?.invoke(tab.position)
        val tabView = tab.customView as? TextView
        // Uses the position as text when the custom view is not a TextView.
        val tabName = tabView?.text?.toString() ?: tab.position.toString()
        Logger.viewClick(
            "page_ai_chat",
            BlockEnum.AI_CATEGORY_QUESTION_TAB.block,
            UTDataUtil.getArgsData(null, tabName)
        )
    }

    override fun onTabUnselected(tab: Tab) {
        applyTabStyle(tab, false)
    }

    override fun onTabReselected(tab: Tab) {}

    private fun updateAllTabStyles(selectedIndex: Int) {
        for (i in 0 until tabCount) {
            val tab = getTabAt(i) ?: continue
            applyTabStyle(tab, i == selectedIndex)
        }
    }

    private fun applyTabStyle(tab: Tab, isSelected: Boolean) {
        val tabView = tab.customView as? TextView ?: return
        tabView.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Text size is in sp. Changing it requests a new layout, which is why the width check
        // below also looks at isLayoutRequested.
        tabView.textSize = if (isSelected) 14f else 12f
        if (isSelected) {
            if (ViewCompat.isLaidOut(tabView) && !tabView.isLayoutRequested) {
                // The gradient spans the view's full width left to right, and CLAMP holds the end
                // colors beyond it.
                val gradient = LinearGradient(
                    0f, 0f, tabView.width.toFloat(), 0f,
                    SELECTED_COLORS, null, Shader.TileMode.CLAMP
                )
                tabView.paint.shader = gradient
                tabView.invalidate()
            } else {
                // 尚未完成布局时宽度未知，等布局完成后再设置渐变
                tabView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View?, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // One-shot: the listener removes itself first so later layouts do not
                        // rebuild the shader.
                        tabView.removeOnLayoutChangeListener(this)
                        // Skips the gradient if the tab lost selection before layout finished.
                        if (!tab.isSelected) return
                        val gradient = LinearGradient(
                            0f, 0f, tabView.width.toFloat(), 0f,
                            SELECTED_COLORS, null, Shader.TileMode.CLAMP
                        )
                        tabView.paint.shader = gradient
                        tabView.invalidate()
                    }
                })
            }
        } else {
            // Clearing the shader lets the plain text color below show, since a shader on the
            // paint would override it.
            tabView.paint.shader = null
            tabView.setTextColor(UNSELECTED_COLOR)
            tabView.invalidate()
        }
    }
}
