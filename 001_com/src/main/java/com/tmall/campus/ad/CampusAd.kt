/*
 * Central entry point for the campus ad module: it picks an ad id for a slot and then draws that
 * ad. An adid is a node id, an underscore and a suffix; a numeric suffix selects an operate ad
 * from the cached `adResource` plan list, and any other suffix names a program ad type. Callers
 * first get an id from `getAdid` or `getInlistLoopAdid`, then pass it to `show`, which routes it
 * by suffix. Daily splash and popup limits are kept in KVPreferences, and in-memory copies of
 * those values are refreshed by the check methods before the show methods increment them.
 */
package com.tmall.campus.ad

import android.content.Context
import android.net.Uri
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.alibaba.fastjson.JSON
import com.anythink.nativead.api.NativeAd
import com.didi.drouter.api.DRouter
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.enums.AdConfigNode
import com.tmall.campus.ad.enums.AdLoadState
import com.tmall.campus.ad.enums.AdNode
import com.tmall.campus.ad.enums.AdProgramType
import com.tmall.campus.ad.enums.AdShowType
import com.tmall.campus.ad.enums.AdType
import com.tmall.campus.ad.manager.AdConfigManager
import com.tmall.campus.ad.manager.AdDialogManager
import com.tmall.campus.ad.manager.AdResourceManager
import com.tmall.campus.ad.mapper.AdMapper
import com.tmall.campus.ad.mixad.AdMixView
import com.tmall.campus.ad.takuad.feedad.ui.TakuAdDataCacheView
import com.tmall.campus.ad.takuad.insertad.TakuInsertAdManager
import com.tmall.campus.ad.ubixad.feedad.ui.AdProgramView
import com.tmall.campus.ad.ubixad.splashad.track.SplashTracker
import com.tmall.campus.ad.ubixad.utils.ProgramConfigUtils
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.route.INavigator
import com.tmall.campus.utils.TimeUtils
import com.tmall.campus.utils.kv.KVPreferences

import java.util.concurrent.ConcurrentHashMap

object CampusAd : IConfigListener {

    /**
     * Config key for the daily splash limit; read by checkPlayAd and watched in onConfigChanged.
     */
    const val SHOW_CAMPUSAD_SPLASH_DAYCOUNTS = "show_campusad_splash_daycounts"

    const val UBIX_FEED_AD_LOCATION = "ubix_feed_ad_location"

    /**
     * KV key holding the index of the last splash resource shown, so the next splash moves on to
     * the following resource.
     */
    const val AD_RESOURCE_SPLASH_INDEX = "ad_resource_splash_position"

    /**
     * Set through setOnAdSkipListener and handed to each AdSplashView built in showOperateAdid.
     */
    private var onAdSkipListener: (() -> Unit)? = null

    const val ENABLE_CAMPUSE_ADVERTISEMENT = "enable_campus_advertisement"

    /**
     * Reloaded from config on each getOperateAdid call; while it is false, no operate ad id is
     * produced.
     */
    private var enableShowAd = true

    /**
     * 运营广告是否允许循环，目前仅定义信息流广告可循环
     */
    private val inlistloop by lazy {
        // Lazy, so it is read from the ext of the plan data loaded at first access; later updates
        // to adResource do not change it.
        getExtension(AdNode.INLIST.node, EXT_KEY_INLIST_LOOP)?.toBooleanStrictOrNull() ?: false
    }

    /**
     * In-memory copy of today's splash play count; checkPlayAd reloads it and showOperateAdid
     * increments it and writes it back.
     */
    private var playCounts = 0

    /**
     * 每天显示次数，默认2次，可动态配置
     */
    private var campusAdDayCounts = 0

    /**
     * Memory copies of the popup count and of the play and popup dates, filled from KV by the
     * check methods before they are compared.
     */
    private var popupCounts = 0

    private var lastPlayDate = 0L

    private var lastPopupDate = 0L

    /**
     * Load state of banner program ads, keyed by program node, used to stop the girdle banner
     * loading twice; resetGridleProgramAd clears it.
     */
    var gridleState = ConcurrentHashMap<String, AdLoadState>()

    /**
     * Loaded once from the cached JSON at object init; replaced by updateAdData or by the adData
     * passed to getOperateAdid.
     */
    private var adResource = getAdResourceData()

    /**
     * 广告流下标
     */
    private var inlistIndex = 0

    /**
     * 广告流游标
     */
    private var inlistCursor = 0

    /**
     * Replaces the plan list every later lookup reads; null makes every operate lookup return
     * null.
     */
    fun updateAdData(data: AdResourceCode?) {
        adResource = data
    }

    /**
     * 启屏广告是否满足播放条件
     */
    fun checkPlayAd(): Boolean {
        // The limit is reread from config each time, so a changed value applies even without
        // onConfigChanged.
        campusAdDayCounts = ConfigUtils.readIntConfig(SHOW_CAMPUSAD_SPLASH_DAYCOUNTS, DEFAULT_PLAY_COUNTS)
        lastPlayDate =
            KVPreferences.get(CAMPUS_AD_PLAY_DATE, System.currentTimeMillis())
        playCounts =
            KVPreferences.get(CAMPUS_AD_PLAY_COUNTS, 0)
        // On first run there is no stored date; the read above falls back to now, and this put
        // saves that time so the day is counted from here.
        if (!KVPreferences.containsKey(CAMPUS_AD_PLAY_DATE)) {
            KVPreferences.put(CAMPUS_AD_PLAY_DATE, System.currentTimeMillis())
        }
        // A stored date from another day starts a new day: the count drops to 0 and both keys are
        // rewritten. With the default limit 2, counts 0 and 1 pass and count 2 fails.
        if (!TimeUtils.isToday(lastPlayDate)) {
            lastPlayDate = System.currentTimeMillis()
            playCounts = 0
            KVPreferences.put(CAMPUS_AD_PLAY_DATE, lastPlayDate)
            KVPreferences.put(CAMPUS_AD_PLAY_COUNTS, playCounts)
        }
        return playCounts < campusAdDayCounts
    }

    /**
     * 获取广告id
     */
    @JvmStatic
    fun getAdid(
        node: String? = null,
        programNode: String? = null,
        adData: String? = null,
        location: Int? = null
    ): String? {
        // Operate ads win: the program node is tried only when the operate lookup gives nothing.
        if (!node.isNullOrBlank()) {
            val operateAdid = getOperateAdid(node, adData, location)
            if (!operateAdid.isNullOrBlank()) return operateAdid
        }
        if (!programNode.isNullOrBlank()) {
            // The program ad also needs ProgramConfigUtils to allow this node at this location;
            // otherwise no id is returned even when a program type is configured.
            if (!ProgramConfigUtils.checkProgramAd(programNode, location)) return null
            return getProgramAdid(programNode)
        }
        return null
    }

    /**
     * 获取运营广告id
     */
    private fun getOperateAdid(
        nodeId: String,
        adData: String? = null,
        location: Int? = null
    ): String? {
        enableShowAd = ConfigUtils.readBoolConfig(ENABLE_CAMPUSE_ADVERTISEMENT, true)
        if (!enableShowAd) return null
        // A non-null adData is parsed and replaces the shared adResource, so later show and lookup
        // calls use this data too.
        if (adData != null) {
            adResource = JSON.parseObject(adData, AdResourceCode::class.java)
        }
        adResource?.resourceFrameList ?: return null
        // The returns inside this inline forEach leave getOperateAdid, so the first frame whose
        // node matches and yields an id decides the result.
        adResource?.resourceFrameList?.forEach { data ->
            if (data?.planData?.node == nodeId) {
                try {
                    when {
                        // Feed ads take their suffix from the caller's location, e.g. location 3
                        // gives "node_3"; a null location gives null.
                        nodeId == AdNode.INLIST.node -> {
                            return location?.let { "${nodeId}_$location" }
                        }

                        // Splash ads must pass the show switch, then the daily limit, and then
                        // getSplashAdid must find a downloaded resource.
                        nodeId == AdNode.SPLASH.node -> {
                            if (!AdConfigManager.getIsShowStatus(nodeId)) return null
                            if (!checkPlayAd()) return null
                            return data.planData.resources?.let { getSplashAdid(nodeId, it) }
                        }

                        data.planData.type == AdType.POPUP.type -> {
                            // Popups need a positive ext "showCount", which is the daily cap for
                            // this node; a missing or non-numeric value turns the popup off.
                            val showCount = getExtension(nodeId, "showCount")?.toIntOrNull() ?: 0
                            if (showCount <= 0) return null
                            if (!checkPopupDayCounts(nodeId, showCount)) return null
                            // Returns "node_0" only if at least one resource exists; an empty list
                            // lets the loop go on to later frames.
                            data.planData.resources?.forEach {
                                return "${nodeId}_0"
                            }
                        }

                        else -> {
                            data.planData.resources?.forEach {
                                return "${nodeId}_0"
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while picking the id is treated as no ad.
                    return null
                }
            }
        }
        return null
    }

    /**
     * 判断弹框是否达到天数上限
     */
    private fun checkPopupDayCounts(nodeId: String, showCount: Int): Boolean {
        // Popup count and date are stored per node by appending the node id to the key prefix.
        // This method only compares against the cap; showOperateAdid does the increment.
        lastPopupDate = getPlayDate(nodeId)
        popupCounts = KVPreferences.get("$CAMPUS_AD_POPUP_COUNTS$nodeId", 0)
        if (!TimeUtils.isToday(lastPopupDate)) { // 当天首次启动应用，计数清空
            lastPopupDate = System.currentTimeMillis()
            popupCounts = 0
            KVPreferences.put("$CAMPUS_AD_POPUP_COUNTS$nodeId", popupCounts)
            KVPreferences.put("$CAMPUS_AD_POPUP_DATE$nodeId", lastPopupDate)
        }
        return popupCounts < showCount
    }

    private fun getPlayDate(nodeId: String): Long {
        // Saves now as the date when none is stored, so the first check of a node counts as today
        // and does not reset.
        if (!KVPreferences.containsKey("$CAMPUS_AD_POPUP_DATE$nodeId")) {
            KVPreferences.put("$CAMPUS_AD_POPUP_DATE$nodeId", System.currentTimeMillis())
        }
        return KVPreferences.get("$CAMPUS_AD_POPUP_DATE$nodeId", System.currentTimeMillis())
    }

    /**
     * The index item node always uses the in-list type; other nodes use the type from
     * AdConfigManager, or return null when none is set.
     */
    private fun getProgramAdid(nodeId: String): String? {
        val programType = AdConfigManager.getProgramType(nodeId)
        if (nodeId == AdConfigNode.INDEX_ITEM.programNode) {
            return "${nodeId}_${AdProgramType.INLIST.type}"
        }
        if (!programType.isNullOrBlank()) return "${nodeId}_${programType}"
        return null
    }

    /**
     * 展现广告
     * @param context 上下文
     * @param parent 父view
     * @param adid 广告id
     * @param location 当前广告id在信息流中的位置
     * @param manager 弹框相关
     * @param takuAdData 信息流广告数据
     * @param listener 广告展示或关闭回调 true为展示 false为关闭 -- 大弹框相关
     */
    fun show(
        context: Context,
        parent: ViewGroup?,
        adid: String,
        location: Int? = null,
        manager: FragmentManager? = null,
        takuAdData: NativeAd? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        try {
            // The suffix after the last underscore picks the path: "splash_2" goes to the operate
            // path, while a non-numeric suffix such as a program type goes to the program path.
            val suffix = adid.substringAfterLast("_")
            if (suffix.toIntOrNull() != null) {
                showOperateAdid(context, parent, adid, manager, listener)
            } else {
                showProgramAdid(context, parent, adid, listener, location, takuAdData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SplashTracker.showCampusAdError("CampusAd.show：${e.message}")
        }
    }

    /**
     * 展示盟盟广告
     */
    @JvmStatic
    fun showMixAd(
        context: Context,
        parent: ViewGroup,
        node: String? = null,
        programNode: String? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        try {
            // Both lookups run without a location, so each only yields an id where its own rules
            // allow that.
            val operateAdid = getAdid(node)
            val programAdid = getAdid(programNode = programNode)
            if (operateAdid.isNullOrBlank() && programAdid.isNullOrBlank()) return
            var data: AdResourceCode.AdResource? = null
            if (!operateAdid.isNullOrBlank()) {
                // The loop does not stop at a match, so if several frames share the node, the last
                // one's plan data is used.
                adResource?.resourceFrameList?.forEach { item ->
                    if (item?.planData?.node == node) {
                        data = item.planData
                    }
                }
            }
            // The mix view gets the program node only when a program id was found; otherwise it
            // gets null and uses only the operate data.
            val adNode = if (programAdid == null) null else programNode
            AdMixView(
                context,
                parent,
                data,
                adNode,
                listener
            ).setOnCustomClickListener { url ->
                navigate(context, url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 展现运营广告
     */
    private fun showOperateAdid(
        context: Context,
        parent: ViewGroup?,
        adid: String,
        manager: FragmentManager? = null,
        listener: ((Boolean) -> Unit)? = null
    ) {
        try {
            // The id is split at the last underscore, so node ids that contain underscores still
            // work.
            val nodeId = adid.substringBeforeLast("_")
            val adIndex = adid.substringAfterLast("_").toIntOrNull()
            adResource?.resourceFrameList?.forEach {
                if (it?.planData?.node == nodeId) {
                    when {
                        it.planData.type == AdType.SPLASH.type -> {
                            // The view is built only when both the index and the parent exist, but
                            // the play count and the stored index below are updated either way.
                            adIndex?.let { index ->
                                parent?.let { view ->
                                    AdSplashView(context, view, it.planData, index).apply {
                                        setOnAdSkipClickListener(onAdSkipListener)
                                        setOnSplashClickListener { url ->
                                            navigate(context, url)
                                        }
                                    }
                                }
                            }
                            // 展示广告时更新KV
                            KVPreferences.put(CAMPUS_AD_PLAY_COUNTS, ++playCounts)
                            // Saving the shown index makes getSplashAdid start from the next
                            // resource on the following launch.
                            adIndex?.let {
                                KVPreferences.put(AD_RESOURCE_SPLASH_INDEX, adIndex)
                            }
                        }

                        it.planData.type == AdType.POPUP.type -> {
                            // The popup count rises before the dialog is requested, and it rises
                            // even when no FragmentManager is given.
                            val count =
                                KVPreferences.get("$CAMPUS_AD_POPUP_COUNTS$nodeId", 0)
                            KVPreferences.put("$CAMPUS_AD_POPUP_COUNTS$nodeId", count + 1)
                            manager?.let { fm ->
                                AdDialogManager.showDialog(fm, it.planData, nodeId, listener) { url ->
                                    navigate(context, url)
                                }
                            }
                            // This only ends the lambda for this frame, so unlike the other
                            // branches, the loop goes on to any later frame with the same node.
                            return@forEach
                        }

                        nodeId == AdNode.INLIST.node -> {
                            parent?.let { view ->
                                AdCustomView(
                                    context, view, it.planData, adIndex
                                ).setOnCustomClickListener { url ->
                                    navigate(context, url)
                                }
                            }
                        }

                        else -> {
                            parent?.let { view ->
                                AdCustomView(
                                    context, view, it.planData
                                ).setOnCustomClickListener { url ->
                                    navigate(context, url)
                                }
                            }
                        }
                    }
                    // Ends the method after the first matching frame is handled.
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SplashTracker.showCampusAdError("CampusAd.showOperateAdid：${e.message}")
        }
    }

    /**
     * 展现程序化
     */
    private fun showProgramAdid(
        context: Context,
        parent: ViewGroup?,
        adid: String,
        listener: ((Boolean) -> Unit)?,
        location: Int?,
        takuAdData: NativeAd?
    ) {
        try {
            val nodeId = adid.substringBeforeLast("_")
            val programType = adid.substringAfterLast("_")
            when (programType) {
                AdProgramType.INLIST.type -> {
                    // A feed program ad is drawn only from ad data the caller has already loaded,
                    // and needs a location; otherwise nothing happens.
                    if (location != null && takuAdData != null) {
                        parent?.let {
                            TakuAdDataCacheView(
                                context, it, adid, takuAdData, listener
                            )
                        }
                    }
                }

                AdProgramType.BANNER.type -> {
                    if (nodeId == AdConfigNode.INDEX_GIRDLE.programNode) {
                        // The girdle banner is skipped while it is loading or after it has loaded;
                        // only no state or LOADFAIL lets it load again.
                        if (gridleState.containsKey(nodeId) && (
                                gridleState[nodeId] == AdLoadState.LOADING
                                    || gridleState[nodeId] == AdLoadState.LOADSUCCESS
                                )
                        ) return
                        gridleState[nodeId] = AdLoadState.LOADING
                        parent?.let {
                            // The callback result decides the stored state: null marks a failure,
                            // which allows a retry, and any other value marks success.
                            AdProgramView(context, it, adid, listener) {
                                gridleState[nodeId] = if (it == null) {
                                    AdLoadState.LOADFAIL
                                } else AdLoadState.LOADSUCCESS
                            }
                        }
                    } else {
                        parent?.let { AdProgramView(context, it, adid, listener) }
                    }
                }

                AdProgramType.INSERT.type -> {
                    // Insert ads are loaded through TakuInsertAdManager by node and do not use the
                    // parent view.
                    TakuInsertAdManager.loadNativeInsertAd(nodeId, context)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SplashTracker.showCampusAdError("CampusAd.showProgramAdid：${e.message}")
        }
    }

    /**
     * Uses the same suffix rule as show, so both agree on the ad kind; an exception counts as
     * operate.
     */
    fun getAdShowType(adid: String): AdShowType {
        return try {
            if (adid.substringAfterLast("_").toIntOrNull() != null) {
                AdShowType.OPERATE
            } else AdShowType.PROGRAM
        } catch (e: Exception) {
            AdShowType.OPERATE
        }
    }

    /**
     * 获取拓展信息
     */
    fun getExtension(nodeId: String, extKey: String): String? {
        var result: String? = null
        // Only the first frame with the node is used; it returns null when that frame has no ext
        // or the key is missing.
        adResource?.resourceFrameList?.forEach {
            if (it?.planData?.node == nodeId) {
                if (it.planData.ext != null) {
                    result = it.planData.ext.getString(extKey)
                }
                return result
            }
        }
        return result
    }

    fun getResourceCount(nodeId: String): Int? {
        // Gives the resource count of the first frame with the node; null means there is no data,
        // no such node or no resource list.
        adResource?.resourceFrameList ?: return null
        adResource?.resourceFrameList?.forEach {
            if (it?.planData?.node == nodeId) {
                return it.planData?.resources?.size
            }
        }
        return null
    }

    private fun getAdResourceData(): AdResourceCode? {
        // A blank stored JSON means there is no cached plan list, and then adResource starts as
        // null.
        val json = KVPreferences.get("ad_resource_list", "")
        return if (json.isNotBlank()) {
            JSON.parseObject(json, AdResourceCode::class.java)
        } else null
    }

    internal fun resetGridleProgramAd() {
        gridleState.clear()
    }

    /**
     * 换页重置流广告游标，不支持动态配置是否循环的情况
     */
    internal fun resetInList() {
        // With looping on, the cursor is kept across pages, so the rotation goes on where it
        // stopped.
        if (inlistloop) return
        inlistCursor = 0
    }

    /**
     * 获取盟盟动态资源循环单位id
     * @param nodeId id
     * @return 拼接了下标的adid
     */
    fun getInlistLoopAdid(nodeId: String): String? {
        // With 3 resources, maxItemSize is 2, and the calls give indexes 0, 1, 2. The next call
        // finds cursor 3 > 2: without looping it returns null; with looping it returns index 0 and
        // sets the cursor to 1. An unknown node gives -1, so the first call already takes that
        // branch.
        val size = getResourceCount(nodeId)
        val maxItemSize = (size ?: 0) - 1
        if (inlistCursor > maxItemSize) {
            if (!inlistloop) return null
            inlistCursor = 1
            inlistIndex = 0
        } else {
            inlistIndex = inlistCursor
            inlistCursor++
        }
        return "${nodeId}_$inlistIndex"
    }

    /**
     * 获取启屏广告id
     */
    private fun getSplashAdid(
        nodeId: String,
        list: List<AdResourceCode.ResourceData?>
    ): String? {
        try {
            // 本地无一推资源，将不展现
            if (!AdResourceManager.checkAtLeastOneResource(AdMapper.getResourceUrlList(list))) return null
            if (!AdMapper.splashResourceExist(adResource)) return null
            val splashSize = list.size
            // 规范化 index，防止越界
            var index = (KVPreferences.get(AD_RESOURCE_SPLASH_INDEX, -1) + 1) % splashSize
            // The start index is the stored index plus one, wrapped by the list size: stored -1
            // gives 0, and stored 2 with 3 resources gives 0 again. An empty list makes the modulo
            // throw, and the catch returns null.
            var loopCount = 0
            // Checks each resource at most once, going round from the start index; a negative
            // start index skips the loop and returns null.
            while (index in 0 until splashSize && loopCount < splashSize) {
                loopCount++
                val url = list[index]?.url
                // A resource qualifies only if its URL is non-blank and its file is found under
                // AD_BASE_PATH; otherwise the next index is tried, wrapping at the end.
                if (!url.isNullOrBlank() && AdResourceManager.checkResource(url, AdResourceManager.AD_BASE_PATH)) {
                    return "${nodeId}_$index"
                } else {
                    index = (index + 1) % splashSize
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Builds the splash view of a dynamic splash (or any operate splash) adid into the container;
     * null when the node or resource is missing.
     */
    fun createSplashAdView(context: Context, container: ViewGroup, adid: String): AdSplashView? {
        // Returns null unless the id ends in a number that is a valid index into the node's
        // resources.
        val index = adid.substringAfterLast("_").toIntOrNull() ?: return null
        val plan = getPlanData(adid.substringBeforeLast("_")) ?: return null
        if (plan.resources?.getOrNull(index) == null) return null
        return AdSplashView(context, container, plan, index)
    }

    /** A dynamic splash ends in the sea-view banner when its ext says "seaView": "true". */
    fun isDynamicSplashSeaView(adid: String): Boolean {
        // Only ids of the dynamic splash node qualify, and the ext value must be exactly "true";
        // any other text counts as false.
        if (adid.substringBeforeLast("_") != AdNode.SPLASHDYNAMIC.node) return false
        return getExtension(AdNode.SPLASHDYNAMIC.node, EXT_KEY_SEA_VIEW)?.toBooleanStrictOrNull() == true
    }

    /** Local file of the adid's video resource, which the home sea view plays on; null if not a downloaded video. */
    fun getHomeSplashVideoPath(adid: String): String? {
        // Only a resource of video type gives a path, and it also needs a file already downloaded
        // to that path.
        val resource = getResource(adid)?.takeIf { it.type == AdSplashView.TYPE_VIDEO } ?: return null
        return localPath(resource.url)
    }

    /**
     * Route of the resource the adid points to; null when the id, node or index does not resolve.
     */
    fun getHomeSplashVideoRoute(adid: String): String? = getResource(adid)?.route

    /** How long (ms) the sea-view banner stays open after the dynamic splash video; ext "bannerDuration", 5000 by default. */
    val dynamicBannerDuration: Int
        get() = getExtension(AdNode.SPLASHDYNAMIC.node, EXT_KEY_BANNER_DURATION)?.toIntOrNull() ?: DEFAULT_BANNER_DURATION

    /** The dynamic splash's own small sea-view resource (type "seaViewSmall"), if it has one. */
    fun getSeaViewSmallResource(): AdResourceCode.ResourceData? =
        getPlanData(AdNode.SPLASHDYNAMIC.node)?.resources?.firstOrNull { it.type == TYPE_SEA_VIEW_SMALL }

    /**
     * Null when there is no small sea-view resource or its file has not been downloaded.
     */
    fun getSeaViewSmallImagePath(): String? = localPath(getSeaViewSmallResource()?.url)

    /**
     * Takes the plan of the first frame whose node matches; later frames with the same node are
     * never returned.
     */
    private fun getPlanData(nodeId: String): AdResourceCode.AdResource? =
        adResource?.resourceFrameList?.firstOrNull { it?.planData?.node == nodeId }?.planData

    private fun getResource(adid: String): AdResourceCode.ResourceData? {
        // Both parts of the id must resolve: a non-numeric suffix or an out-of-range index gives
        // null.
        val index = adid.substringAfterLast("_").toIntOrNull() ?: return null
        return getPlanData(adid.substringBeforeLast("_"))?.resources?.getOrNull(index)
    }

    /** Downloaded resources are named by the MD5 of their URL under AD_BASE_PATH. */
    private fun localPath(url: String?): String? {
        // The MD5 of the full URL string is the file name looked up, so the same URL always maps
        // to the same local file.
        if (url.isNullOrBlank()) return null
        return com.tmall.campus.utils.FileUtils.findFile(AdResourceManager.AD_BASE_PATH, com.tmall.campus.utils.MD5Utils.md5(url))?.path
    }

    fun setOnAdSkipListener(listener: (() -> Unit)?) {
        // Takes effect for splash views built after this call; null removes the callback.
        onAdSkipListener = listener
    }

    private fun navigate(context: Context, url: String) {
        try {
            val uri = Uri.parse(url)
            // Opens the page only if DRouter supplies an INavigator; parse or navigation errors
            // are only printed.
            DRouter.build(INavigator::class.java).service?.apply {
                openPage(context, uri)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onConfigChanged(config: String, value: String?) {
        when (config) {
            SHOW_CAMPUSAD_SPLASH_DAYCOUNTS -> {
                // A missing or non-numeric value falls back to the default of 2.
                campusAdDayCounts = value?.toIntOrNull() ?: DEFAULT_PLAY_COUNTS
            }
        }
    }

    fun getAdLocation(node: String): List<String> {
        // Operate feed positions come from the cached plan list, and program positions come from
        // AdMapper; any other node has none.
        return when (node) {
            AdNode.INLIST.node -> {
                AdMapper.getOperateFeedAdLcation(adResource)
            }
            AdConfigNode.INDEX_ITEM.programNode -> {
                AdMapper.getProgramFeedAdLocation()
            }
            else -> emptyList()
        }
    }

    /**
     * KV keys for splash play tracking; the popup keys below get the node id appended.
     */
    const val CAMPUS_AD_PLAY_COUNTS = "campus_ad_play_counts"

    const val CAMPUS_AD_PLAY_DATE = "campus_ad_play_date"

    const val CAMPUS_AD_POPUP_COUNTS = "campus_ad_popup_counts"

    const val CAMPUS_AD_POPUP_DATE = "campus_ad_popup_date"

    /**
     * Daily splash limit used when the config has no value.
     */
    const val DEFAULT_PLAY_COUNTS = 2

    const val EXT_KEY_INLIST_LOOP = "inlistLoop"

    const val EXT_KEY_SEA_VIEW = "seaView"

    const val EXT_KEY_BANNER_DURATION = "bannerDuration"

    const val DEFAULT_BANNER_DURATION = 5000

    const val TYPE_SEA_VIEW_SMALL = "seaViewSmall"
}
