/*
 * Tab strip that draws each tab from channel data and bolds the selected tab's text. A tab shows
 * its icon when one is given and its title otherwise. setTabContentList stores the data, and
 * setUpWithViewPager2 attaches a mediator that builds one custom tab view per pager page from it.
 * The class listens to its own selection events to restyle tabs and to pass reselections to
 * onTabReselected.
 */
package com.tmall.campus.home.commodity.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.home.R
import com.tmall.campus.home.main.bean.FeedsChannelResourceCode
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class CommodityTabLayout : TabLayout, TabLayout.OnTabSelectedListener {

    private var viewPager: ViewPager2? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    private val tabContentList = arrayListOf<FeedsChannelResourceCode.FeedsChannel>()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Receives the reselected tab's position, or null when the tab itself is null.
     */
    var onTabReselected: ((Int?) -> Unit)? = null

    private fun init() {
        addOnTabSelectedListener(this)
    }

    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        viewPager = viewPager2
        // The mediator calls this once per page each time it builds tabs, including right at
        // attach.
        val strategy = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            initTabContent(tab, position)
        }
        tabLayoutMediator = TabLayoutMediator(this, viewPager2, strategy).also {
            it.attach()
        }
    }

    /**
     * Replaces only the stored data; tabs already built keep their views until the mediator builds
     * them again.
     */
    fun setTabContentList(tabContents: List<FeedsChannelResourceCode.FeedsChannel>) {
        tabContentList.clear()
        tabContentList.addAll(tabContents)
    }

    private fun initTabContent(tab: Tab, position: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tab_commodity, this, false)
        val ivTab = view.findViewById<ImageView>(R.id.iv_tab)
        val tvTab = view.findViewById<TextView>(R.id.tv_tab)
        // This lookup sits outside the try, so a list shorter than the page count throws here
        // rather than being caught.
        val tabContent = tabContentList[position]
        try {

            // icon不为null且不为空白，显示icon
            if (!tabContent?.icon.isNullOrBlank()) {
                ivTab.visible()
                tvTab.gone()
                ivTab.load(tabContent?.icon.orEmpty())
                // title不为null且不为空白，显示title
            } else if (!tabContent?.title.isNullOrBlank()) {
                ivTab.gone()
                tvTab.visible()
                tvTab.text = tabContent?.title
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Failures while filling the view are only logged, and the view is installed in every
            // case. When both icon and title are blank, it is installed as inflated.
            tab.customView = view
        }
    }

    override fun onTabSelected(tab: Tab?) {
        updateTabSelectStatus(tab, true)
    }

    override fun onTabUnselected(tab: Tab?) {
        updateTabSelectStatus(tab, false)
    }

    override fun onTabReselected(tab: Tab?) {
        onTabReselected?.invoke(tab?.position)
    }

    private fun updateTabSelectStatus(tab: Tab?, isSelected: Boolean) {
        // 选中时加粗，未选中时恢复常规字重
        tab ?: return
        tab.customView?.apply {
            val tvTab = findViewById<TextView>(R.id.tv_tab)
            // Tabs without a custom view are skipped. The text view is marked enabled only while
            // its tab is selected.
            tvTab.isEnabled = isSelected
            if (isSelected) {
                // Bold keeps the current typeface family. The unselected branch builds a NORMAL
                // typeface instead, because setTypeface(typeface, NORMAL) would keep an already
                // bold typeface as it is.
                tvTab.setTypeface(tvTab.typeface, Typeface.BOLD)
            } else {
                tvTab.typeface = Typeface.create(tvTab.typeface, Typeface.NORMAL)
            }
        }
    }

}
