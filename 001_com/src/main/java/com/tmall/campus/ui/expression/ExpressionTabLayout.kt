/*
 * TabLayout whose tabs show each expression package's icon and stay in step with a ViewPager2
 * through TabLayoutMediator. tabContentList must be filled before setUpWithViewPager2, because
 * attach runs at once and the mediator builds each tab's view from the entry at the same position.
 * The layout listens to its own selection changes and puts a background behind the selected icon,
 * only when more than one package is listed.
 */
package com.tmall.campus.ui.expression

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.tmall.campus.ui.expression.bean.ExpressionPackage
import java.io.File

class ExpressionTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TabLayout(context, attrs, defStyle), TabLayout.OnTabSelectedListener {

    /**
     * Read by tab position, so it needs an entry for every pager page or initTabContent throws.
     */
    val tabContentList: MutableList<ExpressionPackage> = mutableListOf()

    private var viewPager: ViewPager2? = null

    private var tabLayoutMediator: TabLayoutMediator? = null

    init {
        init()
    }

    private fun init() {
        addOnTabSelectedListener(this)
    }

    /**
     * Attaches at once, so the pager's adapter and tabContentList must already be set.
     */
    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        viewPager = viewPager2
        tabLayoutMediator = TabLayoutMediator(
            this,
            viewPager2
        ) { tab, position ->
            //绑定Tab与ViewPager2，这样点击Tab的时候就会滚动页面，反之页面滚动Tab也会随着滚动
            initTabContent(tab, position)
        }.apply {
            //attach方法需要在setAdapter方法调用之后才能调用
            attach()
        }
    }

    /**
     * Only swaps the list; tabs already built keep their views until the mediator rebuilds them.
     */
    fun setTabContentList(tabContents: List<ExpressionPackage>) {
        tabContentList.clear()
        tabContentList.addAll(tabContents)
    }

    /**
     * A package with a blank code gets no custom view, so its tab keeps the default look and
     * selection styling skips it.
     */
    private fun initTabContent(tab: TabLayout.Tab, position: Int) {
        val tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_emoji, this, false)
        val imageView = tabView.findViewById<ImageView>(R.id.iv_emoji)
        val ep = tabContentList[position]
        if (ep.code.isNullOrBlank().not()) {
            imageView.load(File(ep.getIconPath(ep.code)))
        } else {
            return
        }
        tab.customView = tabView
    }

    override fun onTabSelected(tab: Tab?) {
        updateTabSelectStatus(tab, true)
    }

    override fun onTabUnselected(tab: Tab?) {
        updateTabSelectStatus(tab, false)
    }

    override fun onTabReselected(tab: Tab?) {}

    /**
     * Resource id 0 removes the background.
     */
    private fun updateTabSelectStatus(tab: Tab?, isSelected: Boolean) {
        if (tab == null) return
        val customView = tab.customView
        customView?.apply {
            val imageView = findViewById<View>(R.id.iv_emoji)
            if (isSelected && tabContentList.size > 1) {
                imageView.setBackgroundResource(R.drawable.ic_emoji_rec)
            } else {
                imageView.setBackgroundResource(0)
            }
        }
    }
}
