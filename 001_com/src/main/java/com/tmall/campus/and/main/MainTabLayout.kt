/*
 * Bottom tab bar bound to a ViewPager2 through TabLayoutMediator. Each tab gets a custom view
 * built either from local drawables or from downloaded images in the MainTabInfo set by
 * setTabConfig. Selection swaps the icons, updates badges, moves the pager and broadcasts the
 * change. Every position check compares against MainTab.sortedIndex, so rearrangeTabList must run
 * before the tabs are configured. setTabConfig must also run before setUpWithViewPager2 if the
 * tabs are to be built from the online configuration.
 */
package com.tmall.campus.and.main

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.taobao.orange.util.MD5Util
import com.tmall.campus.ad.ubixad.insertad.InsertAdHandler
import com.tmall.campus.and.R
import com.tmall.campus.and.main.manager.MainTabManager
import com.tmall.campus.and.main.manager.TabBadgeManager
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.course.CourseOnlineConfigs
import com.tmall.campus.home.bean.MainTabInfo
import com.tmall.campus.home.main.bean.HomeTabClickEvent
import com.tmall.campus.imageloader.load
import com.tmall.campus.imageloader.loadTabResource
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.bean.CommunityTabClickEvent
import com.tmall.campus.ui.enums.TabSorted
import com.tmall.campus.ui.event.TabChangeEvent
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.FileUtils
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.ui.R as UiR

/**
 *description:重写tabLayout
 */
class MainTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr), TabLayout.OnTabSelectedListener {

    /**
     *记录之前选中的tab index
     */
    var lastSelectedIndex = MainTab.HOME.sortedIndex

    /**
     * null until updateTabBySlide is called. When true and the home tab is selected, home shows
     * the back-to-top icon.
     */
    private var downward: Boolean? = null
    /**
     * Holds the tab most recently unselected.
     */
    var unSelectTab: Tab? = null
    /**
     * Online tab configuration; when it is null, tabConfigExist is false for every position and
     * only local drawables are used.
     */
    private var mainTabBar: MainTabInfo? = null

    /**
     * Set by setUpWithViewPager2; onTabSelected switches its page without animation.
     */
    private var viewPager: ViewPager2? = null

    /**
     * 是否开启点击商城tab使用webview打开链接
     */
    private var openNewPage = ConfigUtils.readBoolConfig(KEY_CLICK_MALL_OPEN_NEW_PAGE, false)
    /**
     * Read once at construction, so a later change to the config does not affect an existing
     * layout.
     */
    private var tabLayoutMediator: TabLayoutMediator? = null

    companion object {
        const val FLOWER_MAX_DISPLAY_COUNT = 99

        /**
         * Config key behind openNewPage.
         */
        const val KEY_CLICK_MALL_OPEN_NEW_PAGE = "click_mall_open_new_page"

        /**
         * 重排tab列表
         */
        fun rearrangeTabList(tabList: Array<MainTab>): Array<MainTab> {
            // Resetting first stops decrements from an earlier call from adding up, because
            // handleData changes sortedIndex in place.
            MainTab.resetSortedIndex()
            val enableCommunityTab = MainTabManager.enableCommunityTab()
            val enableWdTab = MainTabManager.enableWdTab()
            // With both off and the input in enum order, HOME=0, MEMBER=1, FLOWER=2, PROFILE=3 are
            // left, and COMMUNITY and MALL get -1.
            return if (enableCommunityTab.not() && enableWdTab.not()) { // 灰度全关闭
                //需要将社区和商城移除
                handleData(tabList, listOf(MainTab.COMMUNITY, MainTab.MALL))
            } else if (enableCommunityTab && enableWdTab) { // 灰度全开启
                //需要将会员tab移除
                handleData(tabList, listOf(MainTab.MEMBER))
            } else { //灰度有且开启一个
                // If only community is on, MALL is removed, leaving COMMUNITY at 2. If only Wd is
                // on, COMMUNITY is removed, leaving MALL at 2.
                handleData(tabList, listOf(if (enableCommunityTab) MainTab.MALL else MainTab.COMMUNITY))
            }
        }

        /**
         * A removed tab gets sortedIndex -1, which never equals a real position, so every when
         * branch for it is skipped.
         */
        fun handleData(tabList: Array<MainTab>, tabEnumList: List<MainTab>): Array<MainTab> {
            var ref = tabList
            tabEnumList.forEach {
                it.sortedIndex = -1
                //移除要删除的tab
                val tabIndex = it.index
                // Removal matches on tabName. A removed tab is no longer in ref, so later removals
                // do not shift it further.
                ref = ref.filter { e ->  e.tabName != it.tabName }.toTypedArray()
                //序号需要前移
                ref.forEach { e ->
                    if (e.index > tabIndex) {
                        // Shifts by original index rather than sortedIndex, so removal order does
                        // not matter. Removing COMMUNITY and then MALL, or MALL and then
                        // COMMUNITY, both leave FLOWER at 2.
                        e.sortedIndex -= 1
                    }
                }
            }
            return ref
        }
    }

    init {
        // Runs at construction: it registers this layout as its own selection listener and turns
        // off clipping on the indicator strip.
        init()
    }

    fun init() {
        setTabIndicatorClipChildren(this)
        addOnTabSelectedListener(this)
    }

    /**
     * 装饰Tab布局Tab Item
     */
    private fun initTabContent(tab: Tab, position: Int) {
        // Not attached to the layout here; the view is installed below as the tab's custom view.
        val view = LayoutInflater.from(context).inflate(UiR.layout.item_main_tab, this, false)
        val ivTab = view.findViewById<ImageView>(UiR.id.iv_tab)
        val tvBadge = view.findViewById<TextView>(UiR.id.tv_badge)
        // Only the FLOWER and COMMUNITY tabs keep the badge view; the others hide it.
        if (position != MainTab.FLOWER.sortedIndex && position != MainTab.COMMUNITY.sortedIndex) {
            tvBadge.gone()
        }
        // Stays null when the position matches none of the listed tabs (for example MEMBER's
        // position), leaving the inflated icon unchanged.
        var drawableResId: Int? = null
        when (position) {
            MainTab.HOME.sortedIndex -> {
                drawableResId = R.drawable.ic_unselect_home
            }

            MainTab.FLOWER.sortedIndex -> {
                drawableResId = R.drawable.ic_unselect_flower
            }

            MainTab.MALL.sortedIndex -> {
                drawableResId = R.drawable.ic_unselect_mall
            }

            MainTab.PROFILE.sortedIndex -> {
                drawableResId = R.drawable.ic_unselect_profile
            }

            MainTab.COMMUNITY.sortedIndex -> {
                drawableResId = R.drawable.ic_unselect_community
            }
        }

        drawableResId?.let { ivTab.load(it) }

        tab.customView = view
        if (position == MainTab.HOME.sortedIndex) getTabAt(position)?.select()

        // Repeated for every configured tab, which sets the same white background each time.
        background = ColorDrawable(Color.WHITE)

    }

    /**
     * 初始化ViewPager2
     */
    fun setUpWithViewPager2(
        viewPager2: ViewPager2
    ) {
        this.viewPager = viewPager2

        // The mediator creates one tab per adapter page and calls onConfigureTab for each. A tab
        // whose entry exists in mainTabBar takes the online path; the others use local drawables.
        tabLayoutMediator = TabLayoutMediator(
            this,
            viewPager2,
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: Tab, position: Int) {
                    if (tabConfigExist(position)) {
                        updateTabContent(tab, position)
                    } else {
                        initTabContent(tab, position)
                    }
                }
            }).apply {
            // attach populates the tabs immediately and keeps them in sync with the pager.
            attach()
        }
    }

    /**
     * Only stores the configuration; it does not redraw tabs that already exist.
     */
    fun setTabConfig(data: MainTabInfo?) {
        this.mainTabBar = data
        val activityImageUrl = data?.community?.activityImageUrl
        val spActivityImageUrl =
            KVPreferences.get("community_activity_image_url", "")
        // A new, non-blank activity image URL resets the clicked and jumped flags and stores the
        // URL, so the community activity mark shows again.
        if (!activityImageUrl.isNullOrBlank() && spActivityImageUrl != activityImageUrl) {
            CommunityUtils.isCommunityActivityClicked = false
            KVPreferences.put("community_activity_jumped", false)
            KVPreferences.put(
                "community_activity_image_url",
                activityImageUrl
            )
        }
    }

    /**
     * Ignores out-of-range indices. A tab whose online config has a non-blank tag keeps that tag,
     * and the count is dropped.
     */
    fun setTabBadgeCount(tabIndex: Int, count: Int) {
        if (tabIndex >= tabCount) {
            return
        }

        if (tabIndex == MainTab.HOME.sortedIndex) {
            if (mainTabBar?.home?.tag.isNullOrBlank().not()) return
        } else if (tabIndex == MainTab.MALL.sortedIndex) {
            if (mainTabBar?.mall?.tag.isNullOrBlank().not()) return
        } else if (tabIndex == MainTab.FLOWER.sortedIndex) {
            if (mainTabBar?.flower?.tag.isNullOrBlank().not()) return
        } else if (tabIndex == MainTab.PROFILE.sortedIndex) {
            if (mainTabBar?.profile?.tag.isNullOrBlank().not()) return
        } else if (tabIndex == MainTab.COMMUNITY.sortedIndex) {
            if (mainTabBar?.community?.tag.isNullOrBlank().not()) return
        }
        val tvBadge = getTabAt(tabIndex)?.customView?.findViewById<TextView>(UiR.id.tv_badge)
        tvBadge?.apply {
            updateBadge(this, count, tabIndex)
        }
    }

    /**
     * 1..9 uses the circular background, and 10 or more uses the wider one. Counts over 99 show
     * "99+", so 150 displays as "99+". A count of 0 or less clears and hides the badge.
     */
    fun updateBadge(tvBadge: TextView, count: Int, tabIndex: Int? = null) {
        if (count in 1..9) {
            tvBadge.background = Resource.getDrawable(UiR.drawable.bg_circle_tab_badge)
        } else if (count >= 10) {
            tvBadge.background = Resource.getDrawable(UiR.drawable.bg_tab_badge)
        }
        if (count > 0) {
            tvBadge.text = if (count > 99) "99+" else count.toString()
            //当前选中的tab不展示未读角标
            if (tabIndex == null || tabIndex != lastSelectedIndex) {
                tvBadge.visible()
            } else {
                tvBadge.gone()
            }
        } else {
            tvBadge.text = ""
            tvBadge.gone()
        }
    }

    /**
     * Handles the local-drawable path, used when tabConfigExist is false. Tabs without a custom
     * view are skipped.
     */
    private fun updateTabSelectStatus(tab: Tab, isSelected: Boolean) {
        val view = tab.customView ?: return
        val ivTab = view.findViewById<ImageView>(UiR.id.iv_tab)
        val ivTabMark = view.findViewById<ImageView>(UiR.id.iv_tab_mark)
        val tvBadge = view.findViewById<TextView>(UiR.id.tv_badge)
        // The flower badge is hidden on both select and unselect.
        if (tab.position == MainTab.FLOWER.sortedIndex) {
            tvBadge.gone()
        }
        when (tab.position) {
            MainTab.HOME.sortedIndex -> {
                if (isSelected) {
                    //大首页计算是上滑还是下滑，返回不同的resId
                    val resId = if (downward == true) {
                        R.drawable.ic_home_back_top
                    }else{
                        R.drawable.ic_select_home
                    }
                    ivTab.loadTabResource(resId)
                } else {
                    ivTab.load(R.drawable.ic_unselect_home)
                }
            }

            MainTab.FLOWER.sortedIndex -> {
                if (isSelected) {
                    ivTab.loadTabResource(R.drawable.ic_select_flower)
                } else {
                    ivTab.load(R.drawable.ic_unselect_flower)
                }
            }

            MainTab.MALL.sortedIndex -> {
                if (isSelected) {
                    ivTab.loadTabResource(R.drawable.ic_select_mall)
                } else {
                    ivTab.load(R.drawable.ic_unselect_mall)
                }
            }

            MainTab.PROFILE.sortedIndex -> {
                if (isSelected) {
                    ivTab.loadTabResource(R.drawable.ic_select_profile)
                } else {
                    ivTab.load(R.drawable.ic_unselect_profile)
                }
            }

            // While community is selected, its badge is hidden. With no activity URL, the activity
            // counts as clicked; otherwise the mark image shows until
            // CommunityUtils.isCommunityActivityClicked becomes true.
            MainTab.COMMUNITY.sortedIndex -> {
                if (isSelected) {
                    if (mainTabBar?.community?.activityImageUrl.isNullOrBlank()) {
                        CommunityUtils.isCommunityActivityClicked = true
                        ivTabMark.gone()
                    } else {
                        if (!CommunityUtils.isCommunityActivityClicked) {
                            ivTabMark.visible()
                            mainTabBar?.community?.activityImageUrl?.let { ivTabMark.load(it) }
                        } else {
                            ivTabMark.gone()
                        }
                    }
                    ivTab.loadTabResource(R.drawable.ic_select_community)
                    tvBadge.gone()
                } else {
                    ivTabMark.gone()
                    ivTab.load(R.drawable.ic_unselect_community)
                    // On unselect, the badge comes back as the configured tag, or failing that as
                    // the community count.
                    unSelectCommunityShowTvBadge(tvBadge, mainTabBar?.community)
                }
            }
        }
        Log.d("MainTabLayout", "updateTabSelectStatus: ${tab.position} $isSelected $downward")

        //首页tab最终恢复为默认的选中/未选中图标
        if (isSelected) {
            if (downward != true && tab.position == MainTab.HOME.sortedIndex) {
                ivTab.loadTabResource(R.drawable.ic_select_home)
            }
        } else {
            if (tab.position == MainTab.HOME.sortedIndex) {
                ivTab.load(R.drawable.ic_unselect_home)
            }
        }
    }

    /**
     * Online counterpart of initTabContent: it inflates a fresh view and loads the unselected icon
     * and badge from mainTabBar.
     */
    fun updateTabContent(tab: Tab, position: Int) {
        val view = LayoutInflater.from(context).inflate(UiR.layout.item_main_tab, this, false)
        val ivTab = view.findViewById<ImageView>(UiR.id.iv_tab)
        val tvBadge = view.findViewById<TextView>(UiR.id.tv_badge)
        when (position) {
            MainTab.HOME.sortedIndex -> {
                loadOnlineTabConfig(
                    ivTab,
                    tvBadge,
                    mainTabBar?.home,
                    position
                )
            }

            MainTab.FLOWER.sortedIndex -> {
                loadOnlineTabConfig(
                    ivTab,
                    tvBadge,
                    mainTabBar?.flower,
                    position
                )
            }

            MainTab.PROFILE.sortedIndex -> {
                // Writes the fallback badge into mainTabBar.profile.tag itself. A non-blank result
                // therefore also makes setTabBadgeCount ignore counts for the profile tab.
                mainTabBar?.profile?.tag= mainTabBar?.profile?.tag?.takeIf {
                    it.isNotEmpty()
                }?:CourseOnlineConfigs.getMineTabBadge()
                loadOnlineTabConfig(
                    ivTab,
                    tvBadge,
                    mainTabBar?.profile,
                    position
                )
            }

            MainTab.COMMUNITY.sortedIndex -> {
                loadOnlineTabConfig(
                    ivTab,
                    tvBadge,
                    mainTabBar?.community,
                    position
                )
            }

            MainTab.MALL.sortedIndex -> {
                loadOnlineTabConfig(
                    ivTab,
                    tvBadge,
                    mainTabBar?.mall,
                    position
                )
            }
        }
        tab.customView = view
        (tab.customView?.parent as? ViewGroup)?.clipChildren = false
        if (position == MainTab.HOME.sortedIndex) getTabAt(position)?.select()
    }

    fun loadOnlineTabConfig(
        ivTab: ImageView,
        tvBadge: TextView,
        tabInfo: MainTabInfo.TabInfo?,
        position: Int
    ) {

        // Downloaded images are looked up by the MD5 of their URL under TAB_BASE_PATH. The file is
        // used only when the URL is non-blank and the file exists; otherwise the local drawable is
        // loaded.
        val file = FileUtils.findFile(MainTabManager.TAB_BASE_PATH, MD5Util.md5(tabInfo?.unselectUrl))
        if (tabInfo?.unselectUrl.isNullOrBlank().not() && file != null) {
            ivTab.load(file)
        } else {
            when (position) {
                MainTab.HOME.sortedIndex -> ivTab.load(R.drawable.ic_unselect_home)
                MainTab.FLOWER.sortedIndex -> ivTab.load(R.drawable.ic_unselect_flower)
                MainTab.PROFILE.sortedIndex -> ivTab.load(R.drawable.ic_unselect_profile)
                MainTab.COMMUNITY.sortedIndex -> ivTab.load(R.drawable.ic_unselect_community)
                MainTab.MALL.sortedIndex -> ivTab.load(R.drawable.ic_unselect_mall)
            }
        }
        // A blank tag falls back to the TabBadgeManager counts, for FLOWER and COMMUNITY only; a
        // non-blank tag is shown as text.
        if (tabInfo?.tag.isNullOrBlank()) {
            when (position) {
                MainTab.FLOWER.sortedIndex -> {
                    TabBadgeManager.getFlowerBadge()?.apply {
                        updateBadge(tvBadge, this)
                    }
                }

                MainTab.COMMUNITY.sortedIndex -> {
                    TabBadgeManager.getCommunityBadge()?.apply {
                        updateBadge(tvBadge, this)
                    }
                }
            }
        } else {
            tvBadge.visible()
            tvBadge.text = tabInfo?.tag
        }
    }

    /**
     * Online counterpart of updateTabSelectStatus, used by the selection callbacks when
     * tabConfigExist is true.
     */
    fun updateTabSelectByOnlineConfig(
        tab: Tab,
        isSelected: Boolean
    ) {
        val view = tab.customView ?: return
        val ivTab = view.findViewById<ImageView>(UiR.id.iv_tab)
        val ivTabMark = view.findViewById<ImageView>(UiR.id.iv_tab_mark)
        val tvBadge = view.findViewById<TextView>(UiR.id.tv_badge)
        when (tab.position) {
            MainTab.HOME.sortedIndex -> {
                selectTab(ivTab, tab.position, isSelected, mainTabBar?.home)
            }

            MainTab.FLOWER.sortedIndex -> {
                selectTab(ivTab, tab.position, isSelected, mainTabBar?.flower)
            }

            MainTab.MALL.sortedIndex -> {
                selectTab(ivTab, tab.position, isSelected, mainTabBar?.mall)
            }

            MainTab.PROFILE.sortedIndex -> {
                selectTab(ivTab, tab.position, isSelected, mainTabBar?.profile)
            }

            MainTab.COMMUNITY.sortedIndex -> {
                selectTab(ivTab, tab.position, isSelected, mainTabBar?.community)
                if (isSelected) {
                    if (mainTabBar?.community?.activityImageUrl.isNullOrBlank()) {
                        CommunityUtils.isCommunityActivityClicked = true
                        ivTabMark.gone()
                    } else {
                        if (!CommunityUtils.isCommunityActivityClicked) {
                            ivTabMark.visible()
                            mainTabBar?.community?.activityImageUrl?.let { ivTabMark.load(it) }
                        } else {
                            ivTabMark.gone()
                        }
                    }
                    tvBadge.gone()
                } else {
                    ivTabMark.gone()
                    unSelectCommunityShowTvBadge(tvBadge, mainTabBar?.community)
                }
            }
        }

        // The flower badge stays visible after a selection change only if the config gives it a
        // tag.
        if (tab.position == MainTab.FLOWER.sortedIndex) {
            val tag = mainTabBar?.flower?.tag
            if (tag.isNullOrBlank()) {
                tvBadge.gone()
            }
        }
        Log.d("MainTabLayout", "updateTabSelectByOnlineConfig: $isSelected $downward")
    }

    /**
     * Does nothing when tabInfo is null, so the icon keeps its current image.
     */
    fun selectTab(
        ivTab: ImageView,
        position: Int,
        isSelected: Boolean,
        tabInfo: MainTabInfo.TabInfo?
    ) {
        tabInfo ?: return
        if (isSelected) {
            // A non-blank highPrioritySelectUrl takes precedence over selectUrl.
            val url = tabInfo.highPrioritySelectUrl?.takeIf { it.isNotBlank() } ?: tabInfo.selectUrl
            val file = FileUtils.findFile(MainTabManager.TAB_BASE_PATH, MD5Util.md5(url))
            if (url.isNullOrBlank().not() && file != null) {
                ivTab.loadTabResource(file = file)
                return
            }
            when (position) {
                MainTab.HOME.sortedIndex -> {
                    //大首页如果配置了线上素材,不再使用本地兜底
                    if (downward == true && mainTabBar?.isHomeUrlsEmpty() == true) {
                        ivTab.loadTabResource(R.drawable.ic_home_back_top)
                    }else{
                        ivTab.loadTabResource(R.drawable.ic_select_home)
                    }
                }

                MainTab.FLOWER.sortedIndex -> ivTab.loadTabResource(R.drawable.ic_select_flower)
                MainTab.MALL.sortedIndex -> ivTab.loadTabResource(R.drawable.ic_select_mall)
                MainTab.PROFILE.sortedIndex -> ivTab.loadTabResource(R.drawable.ic_select_profile)
                MainTab.COMMUNITY.sortedIndex -> ivTab.loadTabResource(R.drawable.ic_select_community)
            }
        } else {
            val file = FileUtils.findFile(MainTabManager.TAB_BASE_PATH, MD5Util.md5(tabInfo.unselectUrl))
            if (tabInfo.unselectUrl.isNullOrBlank().not() && file != null) {
                ivTab.load(file)
            } else {
                when (position) {
                    MainTab.HOME.sortedIndex -> ivTab.load(R.drawable.ic_unselect_home)
                    MainTab.FLOWER.sortedIndex -> ivTab.load(R.drawable.ic_unselect_flower)
                    MainTab.MALL.sortedIndex -> ivTab.load(R.drawable.ic_unselect_mall)
                    MainTab.PROFILE.sortedIndex -> ivTab.load(R.drawable.ic_unselect_profile)
                    MainTab.COMMUNITY.sortedIndex -> ivTab.load(R.drawable.ic_unselect_community)
                }
            }
        }

    }

    /**
     * Stores the direction even when home is not selected, so the next home selection uses it.
     */
    fun updateTabBySlide(downward: Boolean) {
        getTabAt(MainTab.HOME.sortedIndex)?.also {
            this.downward = downward
            //只处理首页被选中的情况
            if (!it.isSelected) return
            val ivTab = it.customView?.findViewById<ImageView>(UiR.id.iv_tab) ?: return
            if (downward) {
                //本次下滑首页线上没有下发素材，使用默认资源
                if (mainTabBar == null || mainTabBar?.isHomeUrlsEmpty() == true) {
                    ivTab.loadTabResource(R.drawable.ic_home_back_top)
                }
            } else {
                //上滑时优先使用线上素材，没有则使用默认资源
                val url = mainTabBar?.home?.selectUrl
                val file = FileUtils.findFile(MainTabManager.TAB_BASE_PATH, MD5Util.md5(url))
                if (url.isNullOrBlank().not() && file != null) {
                    //使用线上资源
                    ivTab.loadTabResource(file = file)
                } else {
                    //使用默认资源
                    ivTab.loadTabResource(R.drawable.ic_select_home)
                }
            }
        }
    }
    /**
     * lastSelectedIndex is updated first, so that updateBadge hides the badge of the newly
     * selected tab.
     */
    override fun onTabSelected(tab: Tab?) {
        tab?.apply {
            lastSelectedIndex = this.position
            if (tabConfigExist(position)) updateTabSelectByOnlineConfig(tab, true)
            else updateTabSelectStatus(tab, true)
            // With openNewPage on, tapping mall opens the configured web page, and the pager stays
            // on its current page.
            if (openNewPage && position == MainTab.MALL.sortedIndex) {
                context.openWebViewUrl(ConfigUtils.readStringConfig("mall_home_url", ""))
            } else {
                viewPager?.setCurrentItem(position, false)
            }
            // getTabSorted returns null for positions without a mapping, such as MEMBER's.
            LiveEventBus.send(TabChangeEvent(getTabSorted(position)))
            InsertAdHandler.setMainTabCurrentItem(position)
        }
    }

    override fun onTabUnselected(tab: Tab?) {
        tab?.apply {
            // Records the tab that lost selection.
            unSelectTab = tab
            if (tabConfigExist(position)) updateTabSelectByOnlineConfig(this, false)
            else updateTabSelectStatus(this, false)
        }
    }

    override fun onTabReselected(tab: Tab?) {
        tab?.let {
            // Reselecting home or community sends an event; reselecting any other tab does
            // nothing.
            if (it.position == MainTab.HOME.sortedIndex) {
                LiveEventBus.send(HomeTabClickEvent())
            } else if (it.position == MainTab.COMMUNITY.sortedIndex) {
                LiveEventBus.send(
                    CommunityTabClickEvent(
                        mainTabBar?.community?.activityImageUrl,
                        mainTabBar?.community?.activityJumpUrl
                    ),
                    false
                )
            }
        }
    }

    /**
     * Converts a current position back to the shared TabSorted value through each tab's
     * sortedIndex, so it depends on the most recent rearrangement.
     */
    fun getTabSorted(position: Int): Int? {
        return when (position) {
            MainTab.HOME.sortedIndex -> {
                TabSorted.HOME.sorted
            }

            MainTab.MALL.sortedIndex -> {
                TabSorted.MALL.sorted
            }

            MainTab.COMMUNITY.sortedIndex -> {
                TabSorted.COMMUNITY.sorted
            }

            MainTab.FLOWER.sortedIndex -> {
                TabSorted.FLOWER.sorted
            }

            MainTab.PROFILE.sortedIndex -> {
                TabSorted.PROFILE.sorted
            }

            else -> {
                null
            }
        }
    }

    /**
     * When set, selectTab hands the target position and a callback that performs the real
     * selection to this router, which decides whether and when to call the callback. When it is
     * null, the default selection runs.
     */
    var tabRouter: ((Int?, () -> Unit) -> Unit)? = null

    override fun selectTab(tab: Tab?) {
        // invoke returns Unit rather than null, so the elvis fallback runs only when tabRouter is
        // null.
        tabRouter?.invoke(tab?.position, {
            super@MainTabLayout.selectTab(tab)
        }) ?: super.selectTab(tab)
    }

    /**
     * Returns true only when mainTabBar has an entry for the tab at this position; unmatched
     * positions give false.
     */
    fun tabConfigExist(position: Int): Boolean {
        if (position == MainTab.HOME.sortedIndex) {
            return mainTabBar?.home != null
        } else if (position == MainTab.MALL.sortedIndex) {
            return mainTabBar?.mall != null
        } else if (position == MainTab.FLOWER.sortedIndex) {
            return mainTabBar?.flower != null
        } else if (position == MainTab.PROFILE.sortedIndex) {
            return mainTabBar?.profile != null
        } else if (position == MainTab.COMMUNITY.sortedIndex) {
            return mainTabBar?.community != null
        }
        return false
    }

    /**
     * A non-blank configured tag takes precedence over the community count.
     */
    fun unSelectCommunityShowTvBadge(tvBadge: TextView, tabInfo: MainTabInfo.TabInfo?) {
        when {
            tabInfo?.tag.isNullOrBlank().not() -> {
                tvBadge.visible()
                tvBadge.text = tabInfo?.tag
            }

            else -> {
                TabBadgeManager.getCommunityBadge()?.let { updateBadge(tvBadge, it) }
            }
        }
    }

    /**
     * 隐藏社区tab的活动标记
     */
    fun updateCommunityTab() {
        // Uses fixed position 2, which is where COMMUNITY sits in every arrangement from
        // rearrangeTabList that keeps it, given input in enum order.
        if (CommunityUtils.isCommunityActivityClicked) {
            getTabAt(2)?.customView?.findViewById<ImageView>(UiR.id.iv_tab_mark)?.gone()
        }
    }

    /**
     * 关闭指示器容器的clipChildren
     */
    private fun setTabIndicatorClipChildren(tabLayout: TabLayout) {
        try {
            // Reads TabLayout's private slidingTabIndicator field by reflection. If the field is
            // missing or inaccessible, the error is printed and clipping stays on.
            val tabStrip = TabLayout::class.java.getDeclaredField("slidingTabIndicator")
            tabStrip.isAccessible = true
            (tabStrip[tabLayout] as? LinearLayout)?.clipChildren = false
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
