/*
 * Shows profile post tabs, one per location entry in tabContentList, each with a label, a post
 * count and an optional icon. The base TextTabLayout drives setup. It calls getTabText for labels,
 * initTabContent for each tab, and updateTabSelectStatus when the selection changes, and this
 * subclass restyles the count to match. updateTabCount changes a count after setup and writes it
 * back to tabContentList so the view and the data agree.
 */
package com.tmall.campus.profile.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.community.TextTabLayout

class ProfileTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TextTabLayout<ProfilePostInfo.ProfileLocationInfo>(context, attrs, defStyle) {

    /**
     * The label is the location name, which may be null.
     */
    override fun getTabText(tabContent: ProfilePostInfo.ProfileLocationInfo): String? {
        return tabContent.locationName
    }

    override fun initTabContent(tab: TabLayout.Tab, position: Int) {
        super.initTabContent(tab, position)
        val tvPostCount = tab.customView?.findViewById<TextView>(R.id.tv_post_count)
        val tabIcon = tab.customView?.findViewById<ImageView>(R.id.iv_post_tab)

        // A missing or blank postCount shows "0", so a stored count of "  " displays as 0.
        tvPostCount?.text = tabContentList.getOrNull(position)?.postCount?.takeIf { it.isNotBlank() } ?: "0"
        // Type "1" shows only the count, and type "2" also shows the icon with the
        // ic_post_tab_lock drawable. Any other type leaves visibility as the layout inflated it.
        if (tabContentList.getOrNull(position)?.tabType == "1") {
            tvPostCount?.visible()
            tabIcon?.gone()
        }
        if (tabContentList.getOrNull(position)?.tabType == "2") {
            tvPostCount?.visible()
            tabIcon?.visible()
            tabIcon?.setImageResource(R.drawable.ic_post_tab_lock)
        }
    }

    override fun updateTabSelectStatus(tab: TabLayout.Tab?, isSelected: Boolean) {
        super.updateTabSelectStatus(tab, isSelected)
        tab?.customView?.findViewById<TextView>(R.id.tv_post_count)?.apply {
            if (isSelected) {
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(Resource.getColor(R.color.color_191919))
            } else {
                // A NORMAL face is derived here because passing NORMAL as the style to setTypeface
                // would keep an already bold typeface bold.
                setTypeface(Typeface.create(typeface, Typeface.NORMAL))
                setTextColor(Resource.getColor(R.color.color_999999))
            }
        }
    }

    /**
     * 更新 Tab 上的帖子数量
     * @param position Tab 位置
     * @param count 帖子数量
     */
    @SuppressLint("SetTextI18n")
    fun updateTabCount(position: Int, count: Int) {
        // Out-of-range positions are ignored. For example, updateTabCount(2, 15) with three tabs
        // sets the third tab's count text to "15".
        if (position < 0 || position >= tabCount) return

        val tab = getTabAt(position)
        tab?.customView?.findViewById<TextView>(R.id.tv_post_count)?.text = count.toString()

        // 同步更新内部的 tabContentList
        if (position < tabContentList.size) {
            // The count is only stored when the list reaches this position, since the tab count
            // can exceed the list size.
            tabContentList[position].postCount = count.toString()
        }
    }

    /**
     * 获取 Tab 列表
     */
    fun getProfileTabList() = tabContentList
}
