/*
 * An abstract TabLayout that shows each tab in a custom layout, with the text supplied by the
 * subclass through getTabText, and links to a ViewPager2 through TabLayoutMediator. It registers
 * itself as its own selection listener, so selecting or unselecting a tab turns the tv_tab text's
 * enabled state and bold typeface on or off. setTabContentList must run before
 * setUpWithViewPager2, because attaching builds every tab at once and reads tabContentList by
 * position. tabRouter can intercept a selection and choose whether to finish it through the
 * callback it receives.
 */
package com.tmall.campus.ui.widget.community

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.ui.R

abstract class TextTabLayout <T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TabLayout(context, attrs, defStyle), TabLayout.OnTabSelectedListener {

    /**
     * Indexed by tab position: initTabContent reads it and updateTabContent replaces entries.
     */
    val tabContentList: MutableList<T> = mutableListOf()
    var pageName: String? = null //埋点页面名称


    private var viewPager: ViewPager2? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    /**
     * Gets the target position, which is null when the tab is null, plus a callback that carries
     * out the real selection. The router decides whether and when to call it.
     */
    var tabRouter: ((Int?, () -> Unit) -> Unit)? = null //入参为 Integer 的可空类型
    var onTabReselected: (() -> Unit)? = null

    init {
        init()
    }


    open fun getTabLayout() = R.layout.item_tab_community
    abstract fun getTabText(tabContent: T): String?

    private fun init() {
        addOnTabSelectedListener(this)

    }

    /**
     * 设置tabLayout和ViewPager2关联
     */
    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        viewPager = viewPager2
        tabLayoutMediator = TabLayoutMediator(
            this, viewPager2,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                initTabContent(tab, position)
            }
        )
        // attach builds tabs from the pager's adapter right away, calling initTabContent for each
        // position. A list shorter than the adapter's item count makes the indexing throw.
        tabLayoutMediator?.attach()
    }

    /**
     * Only the backing list changes. Tabs that already exist keep their text until
     * updateTabContent is called or the mediator rebuilds them.
     */
    fun setTabContentList(tabContents: List<T>) {
        tabContentList.clear()
        tabContentList.addAll(tabContents)
    }

    fun setAppPage(pageName: String) {
        this.pageName = pageName
    }

    open fun initTabContent(tab: Tab, position: Int) {
        val tabView = LayoutInflater.from(context)
            .inflate(getTabLayout(), this, false)
        val tab_tv: TextView = tabView.findViewById(R.id.tv_tab)
        tab_tv.text = getTabText(tabContentList[position])
        // A disabled text view gives the unselected look; onTabSelected enables it.
        tab_tv.isEnabled = false
        tab.customView = tabView
    }

    override fun onTabSelected(tab: Tab?) {
        updateTabSelectStatus(tab, true)
    }

    override fun selectTab(tab: Tab?) {
        // When tabRouter is set, invoke returns Unit, so the elvis fallback runs only when
        // tabRouter is null. With a router, the tab stays unselected unless the router calls the
        // lambda.
        tabRouter?.invoke(tab?.position) {
            super.selectTab(tab)
        } ?: super.selectTab(tab)
    }

    override fun onTabUnselected(tab: Tab?) {
        updateTabSelectStatus(tab, false)
    }

    override fun onTabReselected(tab: Tab?) {
        onTabReselected?.invoke()
    }

    open fun updateTabSelectStatus(tab: Tab?, isSelected: Boolean) {
        if (tab == null) {
            return
        }
        val view = tab.customView
        if (view != null) {
            val textView = view.findViewById<TextView>(R.id.tv_tab)
            textView.isEnabled = isSelected
            // Selecting bolds the current typeface. Unselecting rebuilds it as NORMAL from the
            // current one, so the base family is kept.
            if (isSelected) {
                textView.setTypeface(textView.typeface, Typeface.BOLD)
            } else {
                textView.typeface = Typeface.create(textView.typeface, Typeface.NORMAL)
            }
        }

    }

    /**
     * 更新tab内容，通过实现抽象方法 getTabText 来获取tab 标题。
     */
    fun updateTabContent(position: Int, tabContent: T) {
        // Only the upper bound is checked, so a position past the end of the list is ignored.
        if (position >= tabContentList.size) {
            return
        }
        tabContentList[position] = tabContent
        val tabTv =
            getTabAt(position)?.customView?.findViewById<TextView>(R.id.tv_tab)
        tabTv?.text = getTabText(tabContent)
        // The custom view's parent is the tab's container. Its layout params are reset to full
        // height and wrap width so the tab can resize to fit the new text.
        val tabView = getTabAt(position)?.customView?.parent as? ViewGroup
        val lp = tabView?.layoutParams
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        tabView?.layoutParams = lp
    }

}
