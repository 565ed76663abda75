/*
 * A bottom navigation tab bar that builds a custom view for each page of a ViewPager2 and keeps
 * the tabs and the pager in step. setTabContentList must be called before setUpWithViewPager2,
 * because TabLayoutMediator calls setupTabView for each page, and setupTabView reads the label by
 * position. A selection passes through selectTab, where an optional tabRouter can allow or hold
 * back the switch. Then onTabSelected records the index, restyles the tab through updateTabState
 * and moves the pager without animation. Position 2 carries a count badge, and position 0 swaps
 * its icon and label for a cover image while rocketShown is true.
 */
package com.tmall.campus.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.tmall.campus.ui.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible

class MainTabLayout : TabLayout, TabLayout.OnTabSelectedListener {
    /**
     * tab点击路由处理
     *
     * 设置后由它决定是否调用doNext切换到该tab; 未设置时直接切换
     */
    var tabRouter: ((Int?, doNext: () -> Unit) -> Unit)? = null
    /**
     * Position of the most recently selected tab; it starts at 0 and is written only in
     * onTabSelected.
     */
    var lastSelectedIndex: Int = 0
    /**
     * Null until setRocketShown stores a value; every check compares it with true, so null behaves
     * like false.
     */
    private var rocketShown: Boolean? = null
    /**
     * Set by setUpWithViewPager2; while it is null, a selected tab is restyled but no page
     * changes.
     */
    private var viewPager: ViewPager2? = null
    /**
     * Labels indexed by tab position; there must be an entry for every page, or setupTabView
     * throws IndexOutOfBoundsException.
     */
    private val tabContentList = mutableListOf<String>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {
        // Registers this view as its own listener, so the selection callbacks below receive every
        // selection change.
        initTabListener()
    }

    override fun onTabSelected(tab: Tab?) {
        // 点击后选中的tab页
        tab?.let {
            lastSelectedIndex = tab.position  // 记下点击后选中的导航页
            updateTabState(tab, true)   // 更新选中状态的点击效果，UI变化
            viewPager?.setCurrentItem(tab.position, false)  // 切换ViewPager2显示的tab，不使用跳转动画
        }
    }


    override fun onTabUnselected(tab: Tab?) {
        tab?.let {
            // Restores the unselected icon, colour and visibility on the tab that is losing
            // selection.
            updateTabState(tab, false)
        }
    }

    /**
     * Reselecting the current tab does nothing.
     */
    override fun onTabReselected(tab: Tab?) {
    }

    /**
     * 业务层想要生效, 就需要选择tab之前设置好是否可以点击的状态
     */
    override fun selectTab(tab: Tab?) {
        // The let block returns Unit, not null, so the fallback runs only when no router is set. A
        // router that never calls doNext leaves the selection unchanged.
        tabRouter?.let {
            it(tab?.position) {
                super.selectTab(tab)
            }
        } ?: super.selectTab(tab)
    }

    /**
     * 鲜花标签设置角标数量
     */
    fun setFlowerBadgeCount(count: Int) {
        // Index 2 is the only tab whose setup keeps the badge view; the call does nothing until
        // that tab and its custom view exist.
        val tab = getTabAt(2) ?: return
        val tabView = tab.customView ?: return
        val tvBadge = tabView.findViewById<TextView>(R.id.tv_badge)
        if (count > 0) {
            // For example, 5 shows "5" and 150 shows "99+"; zero and negative counts clear and
            // hide the badge.
            tvBadge.text = if (count > 99) "99+" else count.toString()
            tvBadge.visible()
        } else {
            tvBadge.text = ""
            tvBadge.gone()
        }
    }

    /**
     * tab标签数据
     */
    fun setTabContentList(tabs: List<String>) {
        tabContentList.clear()
        tabContentList.addAll(tabs)
    }

    fun setUpWithViewPager2(viewPager2: ViewPager2) {
        viewPager = viewPager2
        TabLayoutMediator(this, viewPager2) { tab, position ->
            setupTabView(tab, position)
        }.attach()
    }

    fun initTabListener() {
        addOnTabSelectedListener(this);
    }

    fun setupTabView(tab: Tab, position: Int) {
        // Inflated with attachToRoot false, so the view is attached only once it is assigned as
        // the tab's custom view.
        val tabView = LayoutInflater.from(context).inflate(R.layout.item_main_tab, this, false)
        val ivTab = tabView.findViewById<ImageView>(R.id.iv_tab)
        val tvTab = tabView.findViewById<TextView>(R.id.tv_tab)
        val tvBadge = tabView.findViewById<TextView>(R.id.tv_badge)
        val tabLottie = tabView.findViewById<LottieAnimationView>(R.id.tab_lottie_view)
        // Only position 2 keeps its badge view and hides its Lottie view; every other tab hides
        // the badge and shows the Lottie view.
        if (position == 2) {
            tabLottie.gone()
        } else {
            tvBadge.gone()
            tabLottie.visible()
        }
        tvTab.text = tabContentList[position]
        // Every tab starts with its unselected icon; updateTabState swaps in the selected one.
        ivTab.setImageResource(
            when (position) {
                0 -> R.drawable.ic_tab_main
                1 -> R.drawable.ic_tab_membership
                2 -> R.drawable.ic_tab_flower
                else -> R.drawable.ic_tab_personal
            }
        )
        tab.customView = tabView
        // 默认选中tab效果处理
        if (position == 0) {
            // Tab.select() calls back into selectTab above, so a tabRouter also decides this
            // default selection.
            getTabAt(position)?.select()
        }
    }

    fun updateTabState(tab: Tab, isSelected: Boolean) {
        val tabView = tab.customView ?: return
        val tvTab = tabView.findViewById<TextView>(R.id.tv_tab)
        val ivTab = tabView.findViewById<ImageView>(R.id.iv_tab)
        val tabLottie = tabView.findViewById<LottieAnimationView>(R.id.tab_lottie_view)
        val tvBadge = tabView.findViewById<TextView>(R.id.tv_badge)
        val ivCover = tabView.findViewById<ImageView>(R.id.iv_cover)
        // The tab at position 2 has its own selected colour, while the other tabs share one; all
        // tabs use the same unselected colour.
        val tvColor = if (tab.position == 2) {
            if (isSelected) R.color.ct_tab_flower_selected else R.color.ct_tab_unselected
        } else {
            if (isSelected) R.color.cb_benefits_bar_handle else R.color.ct_tab_unselected
        }
        val iconId = when (tab.position) {
            0 -> if (isSelected) R.drawable.ic_tab_main_selected else R.drawable.ic_tab_main
            1 -> if (isSelected) R.drawable.ic_tab_membership_selected else R.drawable.ic_tab_membership
            2 -> if (isSelected) R.drawable.ic_tab_flower_selected else R.drawable.ic_tab_flower
            else -> if (isSelected) R.drawable.ic_tab_personal_selected else R.drawable.ic_tab_personal
        }
        // Every restyle of position 2 hides its badge, so a count from setFlowerBadgeCount
        // disappears on the next select or unselect until the count is set again.
        if (tab.position == 2) {
            tvBadge.gone()
        }

        val lottieAnimation = when (tab.position) {
            0 -> "lottie/tab_main.json"
            1 -> "lottie/tab_member.json"
            2 -> "lottie/tab_personal.json"
            else -> "lottie/tab_personal.json"
        }
        // The asset is loaded on every state change, whether the tab is selected or not.
        tabLottie.setAnimation(lottieAnimation)
        // Position 2 never takes this branch, so when selected it falls to the else branch and
        // keeps its static icon visible.
        if (isSelected && tab.position != 2) {
            if (rocketShown == true && tab.position == 0) {
                ivCover.visible()
                ivTab.gone()
                tvTab.gone()
                tabLottie.gone()
            } else {
                ivTab.gone()
                tabLottie.visible()
                tabLottie.g()
            }
        } else {
            // Leaving tab 0 while rocketShown is true hides the cover and brings back the icon and
            // label that the selected branch hid.
            if (rocketShown == true && tab.position == 0) {
                ivCover.gone()
                ivTab.visible()
                tvTab.visible()
            } else {
                ivTab.visible()
                tabLottie.gone()
            }
        }

        ivTab.setImageResource(iconId)
        tvTab.setTextColor(ResourcesCompat.getColor(resources, tvColor, null))

        // 动画播放到结尾时停止
        tabLottie.removeAllUpdateListeners()
        tabLottie.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener {
            // toInt truncates, so any fraction below 1.0 gives 0, and the body runs only once the
            // fraction reaches 1.0.
            if (it.animatedFraction.toInt() == 1) {
                tabLottie.b()
            }
        })

    }

    fun setRocketShown(show: Boolean) {
        // If there is no tab at position 0, the flag is not stored either.
        val currentTab = getTabAt(0) ?: return
        // Stored before the selection check, so an unselected tab 0 shows the cover the next time
        // updateTabState selects it.
        rocketShown = show
        // Only a selected tab 0 is changed here; an unselected one keeps its normal icon and
        // label.
        if (!currentTab.isSelected) return
        val tabView = currentTab.customView ?: return
        val tvTab = tabView.findViewById<TextView>(R.id.tv_tab)
        val tabRaw = tabView.findViewById<ImageView>(R.id.iv_tab)
        val tabCover = tabView.findViewById<ImageView>(R.id.iv_cover)
        val tabLottie = tabView.findViewById<LottieAnimationView>(R.id.tab_lottie_view)
        val tabBadge = tabView.findViewById<TextView>(R.id.tv_badge)
        if (show) {
            //显示盖子图标
            tvTab.gone()
            tabRaw.gone()
            tabLottie.gone()
            tabBadge.gone()
            tabCover.visible()
            val iconId = R.drawable.ic_tab_main_rocket
            tabCover.setImageResource(iconId)
        } else {
            // 恢复显示文字和图标
            tvTab.visible()
            // Turning the cover off leaves the Lottie view hidden until the next updateTabState
            // call on this tab.
            tabRaw.visible()
            tabCover.gone()
        }
    }

}
