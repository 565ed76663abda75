/*
 * Connects a ViewPager2 to a Material tab layout and styles its tabs. Each tab gets a view from a
 * shared item layout, and its title comes from the subclass's formatTabTitle applied to the entry
 * at that position in tabContentList. The constructor registers the layout as its own selection
 * listener, so selecting a tab enables and bolds its title and deselecting reverses that.
 * setTabContentList should be called before setUpWithViewPager2, because binding reads the list by
 * page position. tabRouter can step in and control when a requested tab switch actually happens.
 */
package com.tmall.campus.community.community.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.community.R

/**
 * 主要处理 viewpager2 与 tablayout 绑定的逻辑，以及 tab 样式
 */
abstract class TextTabLayout<T> : TabLayout, TabLayout.OnTabSelectedListener {

    /**
     * Indexed by tab position. It needs an entry for every pager page, otherwise bindTabView
     * throws IndexOutOfBoundsException.
     */
    val tabContentList: MutableList<T> = mutableListOf()

    private var viewPager: ViewPager2? = null
    private var tabLayoutMediator: TabLayoutMediator? = null

    // 页面名称
    var pageName: String? = null

    // 拦截 tab 切换：收到位置和真正执行切换的回调
    var tabRouter: ((Int?, () -> Unit) -> Unit)? = null
    constructor(context: Context) : this(context, null)


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        registerTabListener()
    }

    fun setAppPage(pageName: String) {
        this.pageName = pageName
    }

    fun setTabContentList(tabContents: List<T>) {
        this.tabContentList.clear()
        this.tabContentList.addAll(tabContents)
    }

    abstract fun formatTabTitle(tabContent: T): String?

    private fun registerTabListener() {
        addOnTabSelectedListener(this)
    }

    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        viewPager = viewPager2
        // The mediator creates one tab per adapter page and calls bindTabView to build that tab's
        // view.
        tabLayoutMediator = TabLayoutMediator(this, viewPager!!) { tab: Tab, position: Int ->
            bindTabView(tab, position)
        }
        tabLayoutMediator?.attach()
    }

    private fun bindTabView(tab: Tab, position: Int) {
        val tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_community, this, false)
        val textView = tabView.findViewById<TextView>(R.id.tv_tab)
        textView.text = formatTabTitle(tabContentList[position])
        // Each new title starts disabled. onTabSelected enables the one that becomes selected.
        val enable = false
        textView.isEnabled = enable
        tab.customView = tabView
    }

    private fun updateTabSelection(tab: Tab?, isSelected: Boolean) {
        if (tab == null) {
            return
        }
        val tabView = tab.customView
        if (tabView != null) {
            val textView = tabView.findViewById<TextView>(R.id.tv_tab)
            // The title's enabled state is what marks the tab as selected.
            textView.isEnabled = isSelected
            if (isSelected) {
                // 选中的 tab 加粗
                textView.setTypeface(textView.typeface, Typeface.BOLD)
            } else {
                // Typeface.create with NORMAL removes the bold style that was applied on
                // selection.
                textView.setTypeface(Typeface.create(textView.typeface, Typeface.NORMAL))
            }
        }
    }

    fun updateTabContent(position: Int, tabContent: T) {
        // Positions at or past the end of the list are ignored and nothing changes.
        if (position >= tabContentList.size) {
            return
        }
        tabContentList[position] = tabContent
        val tab = getTabAt(position)
        if (tab != null) {
            val tabView = tab.customView
            if (tabView != null) {
                val textView = tabView.findViewById<TextView>(R.id.tv_tab)
                textView.text = formatTabTitle(tabContent)
                val tab1 = getTabAt(position)
                val tabView1 = tab1?.customView
                val parent: ViewParent? = tabView1?.parent
                val group = parent as? ViewGroup
                val params = group?.layoutParams

                // Makes the tab's container match the parent height and wrap its width, so it
                // resizes to the new title.
                params?.height = ViewGroup.LayoutParams.MATCH_PARENT
                params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                group?.layoutParams = params
            }
        }
    }

    override fun selectTab(tab: Tab?) {
        // With a router set, it receives the target position (null for a null tab) and a callback
        // that does the real selection. It may run that callback later or not at all. Without a
        // router, selection goes straight through.
        tabRouter?.invoke(tab?.position) { super.selectTab(tab) } ?: super.selectTab(tab)
    }

    override fun onTabSelected(tab: Tab?) {
        updateTabSelection(tab, true)
    }

    override fun onTabUnselected(tab: Tab?) {
        updateTabSelection(tab, false)
    }

    /**
     * Does nothing here. Subclasses can override it to respond when the current tab is tapped
     * again.
     */
    override fun onTabReselected(tab: Tab?) {

    }
}
