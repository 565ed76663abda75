package com.tmall.campus.and.main

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.didi.drouter.annotation.Router
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.orange.util.MD5Util
import com.tmall.campus.and.R
import com.tmall.campus.and.init.ClipBoardTask
import com.tmall.campus.and.init.MainPageInitTask
import com.tmall.campus.and.main.bean.MainTabUpdateEvent
import com.tmall.campus.and.main.lifecycle.MainTabLifecycleCallback
import com.tmall.campus.and.main.manager.MainTabManager
import com.tmall.campus.and.main.manager.ShortcutManagerHelper
import com.tmall.campus.and.main.manager.TabBadgeManager
import com.tmall.campus.and.main.mapper.MainTabMapper
import com.tmall.campus.assistant.settings.AITopicsProvider
import com.tmall.campus.baseapi.chain.InitFlow
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.baseschool.bean.CampusUpdateType
import com.tmall.campus.community.PostDetailHandler
import com.tmall.campus.community.community.bean.CommunityTabSelectEvent
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.flower.FlowerViewModel
import com.tmall.campus.home.bean.MainTabInfo
import com.tmall.campus.home.bean.MainTabResource
import com.tmall.campus.home.main.HomeModuleEvent
import com.tmall.campus.home.main.HomeModuleType
import com.tmall.campus.home.main.bean.ScrollEvent
import com.tmall.campus.home.popup.HomePopupManager
import com.tmall.campus.home.popup.IPopupSwitcher
import com.tmall.campus.launcher.track.LaunchTracker
import com.tmall.campus.messager.Messager
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.util.ColorFilterUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.AppLifecycle
import com.tmall.campus.utils.DoubleClickExitUtils
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.extensions.getCurrentFragment
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.ConfigKVPreferences
import com.tmall.campus.utils.kv.KVPreferences
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * Registered under the router path /main/page. The page hosts a ViewPager2 of tab fragments driven
 * by the bottom MainTabLayout, and it implements IPopupSwitcher so the home popup manager can ask
 * whether popups may show.
 */
@Router(path = "/main/page")
class MainActivity : BaseScreenshotActivity(), IPopupSwitcher {

    private val tlMain: MainTabLayout by lazy { findViewById(R.id.tl_main) }
    private val vpMain: ViewPager2 by lazy { findViewById(R.id.vp_main) }
    /**
     * Built once from every MainTab value and passed to FragmentAdapter, so a tab's sortedIndex
     * and its pager position are meant to line up.
     */
    private val tabList by lazy { MainTabLayout.rearrangeTabList(MainTab.values()) }

    private val flowerViewModel: FlowerViewModel by lazy { FlowerViewModel[this] }
    private val mainViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(this)[MainActivityViewModel::class.java]
    }
    private lateinit var fragmentAdapter: FragmentAdapter
    /**
     * Set on the first window focus after create or after each onPause, so InitFlow.start runs
     * once per return to the foreground rather than on every focus change.
     */
    private var initFlowProcessed = false
    /**
     * Holds the page read back from KEY_TAB_INDEX and used by the delayed restore.
     */
    private var savedIndex = 0

    companion object {
        /**
         * Remote config keys read in initView; both page-limit keys fall back to 2 when absent.
         */
        const val CONFIG_ENABLE_MAIN_PAGE_LAZY = "enable_main_page_lazy"
        const val CONFIG_OFFSCREEN_PAGE_LIMIT_LAZY = "offscreen_page_limit_lazy"
        const val CONFIG_OFFSCREEN_PAGE_LIMIT = "offscreen_page_limit"
        const val KEY_TAB_INDEX = "key_tab_index"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getTrackPageName(): String? {
        return null
    }

    override fun isUTPageTrackEnabled(): Boolean {
        return false
    }

    override fun shouldSkipTaskRegistration(): Boolean {
        return true
    }

    override fun isDispatchWindowFocusChangeEvent(): Boolean {
        return false
    }

    override fun isStartExpoTrack(): Boolean {
        return true
    }

    /**
     * Tasks queued here do not run yet: they wait until startInitFlow, which is triggered by the
     * first window focus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        grayOutPage()
        InitFlow.addTask(0, MainPageInitTask)
        // HomePopupManager is bound with this activity as its IPopupSwitcher, so isPopupEnable
        // gates its popups; onDestroy resets it.
        InitFlow.addTask(HomePopupManager.bind(this, supportFragmentManager))
        ShortcutManagerHelper.createDynamicShortcuts(this)
    }

    private fun grayOutPage() {
        // Reads enableGrayMode on every create and passes 0F when it is on and 1F when it is off,
        // so the root view's filter always follows the current stored flag; a null rootView is
        // skipped.
        if (ConfigKVPreferences.getBoolean(
                "enableGrayMode",
                false
            )
        ) rootView?.let { ColorFilterUtils.colorFilterView(it, 0F) } else rootView?.let { ColorFilterUtils.colorFilterView(it, 1F) }
    }

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)
        //读取远程配置判断是否适配懒加载，根据配置设置滑动切换控件offScreenPageLimit
        val enableMainPageLazy = ConfigUtils.readBoolConfig(CONFIG_ENABLE_MAIN_PAGE_LAZY, true)
        // With lazy loading on, FragmentAdapter receives true and the lazy page-limit key is used;
        // otherwise the plain key is used.
        val targetLimit = if (enableMainPageLazy) {
            ConfigUtils.readIntConfig(CONFIG_OFFSCREEN_PAGE_LIMIT_LAZY, 2)
        } else {
            ConfigUtils.readIntConfig(CONFIG_OFFSCREEN_PAGE_LIMIT, 2)
        }
        // ViewPager2 throws for a limit below 1 other than -1; the catch keeps its default limit
        // and lets setup continue.
        try {
            vpMain.offscreenPageLimit = if (targetLimit == -1) targetLimit else targetLimit
        } catch (e: Exception) {
        }
        fragmentAdapter =
            FragmentAdapter(supportFragmentManager, lifecycle, tabList, enableMainPageLazy)
        // The adapter must be attached before initMaintab, because setUpWithViewPager2 binds the
        // tab bar to vpMain's pages.
        vpMain.adapter = fragmentAdapter
        // Swiping is off, so pages change only through tab taps, intents, logout and restore.
        vpMain.isUserInputEnabled = false
        initMaintab()
        registerUserEvent()
        registerTabRouter()
        registerMainTabUpdateEvent()
        // Applies a tab extra from the launch intent; onNewIntent repeats this for later intents.
        selectTargetTab(intent)
        // A tag read before the start (cold launch through the splash) opens its page now.
        com.tmall.campus.nfc.NfcDispatcher.handle(this)
        AITopicsProvider.registerCampusChange(this)

        //监听底部tab显隐状态
        LiveEventBus.on(ScrollEvent::class.java).observe(this) {
            // A downward ScrollEvent shows the bottom bar and any other direction hides it.
            if (it.downward) {
                tlMain.updateTabBySlide(downward = true)
            } else {
                tlMain.updateTabBySlide(downward = false)
            }
        }
        // Registered last, after the cached tab setup has been launched; results arrive once
        // startWork calls loadMainTabConfig.
        registerMainTabConfigure()
    }

    private fun registerMainTabUpdateEvent() {
        // On each update event the cache is reread. A null cache or an empty frame list falls back
        // to the local tabs with their badges restored; otherwise the cached resource goes through
        // the same checks as a network result.
        LiveEventBus.on(MainTabUpdateEvent::class.java).observe(this) {
            launch(Dispatchers.Main) {
                mainViewModel.getMainTabCache().run {
                    if (this == null || this.resourceFrameList?.firstOrNull() == null) {
                        restoreLocalMainTab()
                    } else {
                        updateMainTabCache(this)
                    }
                }
            }
        }
    }

    private fun initMaintab() {
        launch(Dispatchers.Main) {
            //获取filterCache，获取对应的view的展示逻辑
            mainViewModel.getMainTabCache()?.resourceFrameList?.firstOrNull()?.planData?.run {
                if (MainTabManager.tabBarSwitch() && MainTabManager.isValidTime(this)) {
                    //再检验素材
                    val resourceUrls = MainTabMapper.getTabResourceUrl(this)
                    if (MainTabManager.checkCompleteResource(resourceUrls)) {
                        tlMain.setTabConfig(this)
                        tlMain.setUpWithViewPager2(vpMain)
                        updateMainTabView(this)
                    } else {
                        showLocalTab()
                    }
                } else {
                    showLocalTab()
                }
            } ?: showLocalTab()

            // Badge observers and the lifecycle callback are registered only after one of the tab
            // setups has run, so badge counts land on a configured bar.
            registerTabBadgeChange()
            registerMainTabLifecycleCallback()
        }
    }

    /**
     * Passing null to setTabConfig selects the built-in tab look, and the white background follows
     * from updateMainTabView(null).
     */
    private fun showLocalTab() {
        tlMain.setTabConfig(null)
        tlMain.setUpWithViewPager2(vpMain)
        updateMainTabView(null)
    }

    private fun restoreLocalMainTab() {
        tlMain.setTabConfig(null)
        tlMain.setUpWithViewPager2(vpMain)
        // Unlike showLocalTab, this applies the badge counts stored in TabBadgeManager after the
        // bar is rebuilt.
        TabBadgeManager.getFlowerBadge()?.also {
            tlMain.setTabBadgeCount(MainTab.FLOWER.sortedIndex, it.toInt())
        }
        TabBadgeManager.getCommunityBadge()?.also {
            tlMain.setTabBadgeCount(MainTab.COMMUNITY.sortedIndex, it.toInt())
        }
        updateMainTabView(null)
    }

    /**
     * 注册底部tab生命周期回调接口
     */
    private fun registerMainTabLifecycleCallback() {
        AppLifecycle.registerAppLifecycleCallback(MainTabLifecycleCallback())
    }

    /**
     * 监听底部tab配置接口结果，更新底部tab
     */
    private fun registerMainTabConfigure() {
        mainViewModel.mainTabResource.observe(this) {
            launch(Dispatchers.Main) {
                // A null result shows the local tabs. An unsuccessful result, or a success with
                // null data, changes nothing, so the current tabs stay.
                if (it == null) {
                    showLocalTab()
                } else {
                    if (it.isSuccessful) {
                        if (it.data == null) {
                            return@launch
                        }
                        updateMainTabCache(it.data)
                    }
                }
            }
        }
    }

    /**
     * Unlike initMaintab, this downloads and prepares the images before checking completeness, and
     * it does not consult tabBarSwitch. When there is no plan, nothing changes.
     */
    private suspend fun updateMainTabCache(resource: MainTabResource?) {
        resource ?: return
        resource.resourceFrameList?.firstOrNull()?.planData?.also { planData ->
            if (MainTabManager.isValidTime(planData)) {
                val resourceUrls = MainTabMapper.getTabResourceUrl(planData)
                MainTabManager.downloadImage(resourceUrls)
                MainTabManager.resourcePrepare(resourceUrls, resource)
                if (MainTabManager.checkCompleteResource(resourceUrls)) {
                    tlMain.setTabConfig(planData)
                    tlMain.setUpWithViewPager2(vpMain)
                    updateMainTabView(planData)
                } else {
                    showLocalTab()
                }
            } else {
                showLocalTab()
            }
        }
    }

    private fun updateMainTabView(data: MainTabInfo?) {
        // A null plan or a blank background URL gives a white background. Otherwise the image is
        // loaded from TAB_BASE_PATH plus the MD5 of the URL; Drawable.createFromPath returns null
        // when that file is missing or undecodable.
        if (data?.background?.url.isNullOrBlank()) {
            tlMain.background =
                ColorDrawable(Resource.getColor(R.color.white))
        } else {
            tlMain.background = Drawable.createFromPath(
                MainTabManager.TAB_BASE_PATH + "/" + MD5Util.md5(data?.background?.url)
            )
        }
    }

    override fun startWork() {
        launch(Dispatchers.Main) {
            //加载底部配置
            mainViewModel.loadMainTabConfig()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Losing focus never resets the flag; only onPause does.
        if (!hasFocus) return
        if (!initFlowProcessed) {
            initFlowProcessed = true
            startInitFlow()
        }
    }

    override fun onPause() {
        super.onPause()
        initFlowProcessed = false
    }

    private fun startInitFlow() = launch(Dispatchers.Main) {
        InitFlow.start(this@MainActivity)
    }

    private fun registerTabRouter() {
        // The router receives the tapped index and a continuation that performs the switch. HOME,
        // FLOWER and COMMUNITY switch at once, and HOME also tries a popup after switching. Any
        // other index, including null, switches only once the user is logged in.
        tlMain.tabRouter = { index, mContinuation ->
            index?.also { changeStatusBarColor(it) }
            // 进入首页时尝试弹窗
            if ((index != null && index == MainTab.HOME.sortedIndex)) {
                mContinuation.invoke()
                HomePopupManager.tryPopupNow()
            } else if ((index != null && index == MainTab.FLOWER.sortedIndex)
                || (index != null && index == MainTab.COMMUNITY.sortedIndex)
            ) {
                mContinuation.invoke()
            } else {
                login(mContinuation)
            }
        }
    }

    private fun login(continuation: () -> Unit) = launch(Dispatchers.Main) {
        if (UserCenter.isLogin()) {
            continuation()
        } else {
            // The continuation is deferred until a login-success action, so a cancelled login
            // leaves the current tab selected.
            UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_SUCCESS) {
                continuation()
            }
            UserCenter.startLogin()
        }
    }

    private fun registerUserEvent() {
        // Sticky, so the last LoginAction is delivered on registration. Logout jumps to page 0
        // without animation, and login success refreshes campus data.
        LiveEventBus.on(LoginAction::class.java).observe(this, sticky = true) {
            if (it == LoginAction.NOTIFY_LOGOUT) {
                vpMain.setCurrentItem(0, false)
            } else if (it == LoginAction.NOTIFY_LOGIN_SUCCESS) {
                //登录完成以后再刷新学校的数据
                SchoolUtils.updateCampusChangeType(this, CampusUpdateType.LOGIN)
            }
        }
    }

    private fun registerTabBadgeChange() {
        flowerViewModel.unClaimFlowers.observe(this) {
            // While the flower tab is selected, new unclaimed flowers are marked read and the
            // badge is zeroed. On other tabs the count is stored in TabBadgeManager and shown.
            if (tlMain.lastSelectedIndex == MainTab.FLOWER.sortedIndex) {
                flowerViewModel.setFlowersRead()
                TabBadgeManager.setFlowerBadge(0)
                tlMain.setTabBadgeCount(MainTab.FLOWER.sortedIndex, 0)
            } else {
                TabBadgeManager.setFlowerBadge(it)
                tlMain.setTabBadgeCount(MainTab.FLOWER.sortedIndex, it)
            }
        }
        Messager.unReadMessageCount.observe(this) {
            tlMain.setTabBadgeCount(MainTab.PROFILE.sortedIndex, it)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the activity intent so that dispatchTargetModule, which reads the intent
        // property, sees the new extras.
        setIntent(intent)
        selectTargetTab(intent)
    }

    private fun selectTargetTab(intent: Intent?) {
        intent?.also {
            it.getStringExtra("tab")?.run {
                // The extra maps to a sortedIndex, for example "flower" to
                // MainTab.FLOWER.sortedIndex. Any other value returns from selectTargetTab without
                // changing the page.
                val index = when (this) {
                    "home" -> {
                        MainTab.HOME.sortedIndex
                    }

                    "community" -> {
                        MainTab.COMMUNITY.sortedIndex
                    }

                    "mall" -> {
                        MainTab.MALL.sortedIndex
                    }

                    "flower" -> {
                        MainTab.FLOWER.sortedIndex
                    }

                    "membercode" -> {
                        MainTab.MEMBER.sortedIndex
                    }

                    "profile" -> {
                        MainTab.PROFILE.sortedIndex
                    }

                    else -> return
                }
                changeStatusBarColor(index)
                // The switch happens before dispatching so the browse task reaches the fragment
                // now current.
                vpMain.setCurrentItem(index, false)
                dispatchTargetModule(index)
                dispatchBrowseTask(it, index)
            }
        }
    }

    // 转分发后的目标页面是社区header的情况下，需要由该header处理补该任务
    private fun dispatchBrowseTask(intent: Intent, tabIndex: Int) {
        // For community targets that carry a sub-tab extra, the browse ids travel inside
        // CommunityTabSelectEvent from dispatchTargetModule instead.
        if (tabIndex == MainTab.COMMUNITY.sortedIndex &&
            (intent.hasExtra("communityTabName") || intent.hasExtra("communityTab"))
        ) {
            return
        }

        val browseTaskId = intent.getStringExtra("browseTaskId")
        val browseTime = intent.getStringExtra("browseTime")?.toIntOrNull()
        // A missing or non-numeric browseTime gives null, which passes this check; only a blank id
        // or an explicit 0 stops dispatch.
        if (browseTaskId.isNullOrBlank() || browseTime == 0) {
            return
        }
        when (val currentFragment = vpMain.getCurrentFragment(supportFragmentManager)) {
            is LazyFragment -> {
                // A created real fragment gets the task only if it is a BaseFragment. When the
                // lazy wrapper has no real fragment yet, it receives the task through
                // onLazyBrowseTaskStart. A non-BaseFragment real fragment gets nothing.
                currentFragment.realFragment?.run {
                    if (this is BaseFragment) {
                        onBrowseTaskStart(browseTaskId, browseTime)
                    }
                } ?: currentFragment.onLazyBrowseTaskStart(browseTaskId, browseTime)
            }

            is BaseFragment -> {
                currentFragment.onBrowseTaskStart(browseTaskId, browseTime)
            }
        }
    }

    private fun dispatchTargetModule(tabIndex: Int) {
        // This compares against HOME.index, while selectTargetTab produces sortedIndex values.
        if (tabIndex == MainTab.HOME.index &&
            intent.getStringExtra("target") == HomeModuleType.TYPE_COMMODITY_MODULE.moduleName
        ) // router/从消息跳转 主页相关模块数据更新
        {
            HomeModuleType.TYPE_COMMODITY_MODULE.moduleName?.let {
                LiveEventBus.send(HomeModuleEvent(it))
            }
            return
        }

        val communityTab = intent.getStringExtra("communityTab")?.toIntOrNull() ?: 0
        val communityTabName = intent.getStringExtra("communityTabName")
        val browseTaskId = intent.getStringExtra("browseTaskId")
        val browseTime = intent.getStringExtra("browseTime")?.toIntOrNull()

        //来自社区的goto tab 的分发
        if (tabIndex == MainTab.COMMUNITY.sortedIndex) {
            // A non-blank name wins and is URL-decoded as UTF-8. Otherwise communityTab is treated
            // as 1-based: "3" sends index 2, and 0, a missing value or a non-numeric value sends
            // nothing.
            if (!communityTabName.isNullOrBlank()) {
                LiveEventBus.send(
                    CommunityTabSelectEvent(
                        null,
                        runCatching { URLDecoder.decode(communityTabName, "UTF-8") }
                            .getOrDefault(communityTabName),
                        browseTaskId,
                        browseTime
                    )
                )
            } else if (communityTab > 0) {
                LiveEventBus.send(
                    CommunityTabSelectEvent(
                        communityTab - 1,
                        null,
                        browseTaskId,
                        browseTime
                    )
                )
            }
        }
    }

    private fun changeStatusBarColor(index: Int) {
        // Checks use MainTab.index. Home passes false, Profile keeps whatever the status bar
        // already has, and the other four pass true.
        if (index == MainTab.HOME.index) {
            StatusBarUtil.setStatusBarDarkTheme(this, false)
        } else if (index == MainTab.PROFILE.index) {
            // 个人页不修改状态栏
        } else if (index == MainTab.MEMBER.index || index == MainTab.MALL.index || index == MainTab.FLOWER.index || index == MainTab.COMMUNITY.index) {
            StatusBarUtil.setStatusBarDarkTheme(this, true)
        }
    }

    override fun onResume() {
        super.onResume()
        LaunchTracker.reachHome()
        tlMain.updateCommunityTab()
        // These run on every resume, not only the first one.
        ClipBoardTask.init()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved as the pager position, which onRestoreInstanceState later feeds back to
        // setCurrentItem.
        outState.putInt(KEY_TAB_INDEX, vpMain.currentItem)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedIndex = savedInstanceState.getInt(KEY_TAB_INDEX)
        launch(Dispatchers.Main) {
            // The saved page is applied one second after restore, without animation.
            delay(1000L)
            vpMain.setCurrentItem(savedIndex, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared singletons this activity set up or bound, so they do not keep state
        // past this activity.
        flowerViewModel.clearTask()
        InitFlow.destroy()
        HomePopupManager.reset()
        PostDetailHandler.quitSafely()
    }

    override fun onBackPressed() {
        // The tooltip text goes to DoubleClickExitUtils, and super runs only when it reports a
        // second press.
        if (DoubleClickExitUtils.isBackPressTwice(getString(R.string.main_back_tooltip))) {
            super.onBackPressed()
        }
    }

    override fun isPopupEnable(): Boolean {
        // Popups are allowed only while the pager shows the page at HOME.index.
        return vpMain.currentItem == MainTab.HOME.index
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //将结果分发给所有fragment
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps only the night-mode bits of uiMode, stores them under system_ui_mode, and
        // broadcasts the change limited to this app's package.
        val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        KVPreferences.put("system_ui_mode", currentNightMode)
        sendBroadcast(Intent("com.tmall.campus.community.widget.ACTION_UI_MODE_CHANGE").also {
            it.setPackage(AppInfo.getAppContext().packageName)
        })
    }
}
