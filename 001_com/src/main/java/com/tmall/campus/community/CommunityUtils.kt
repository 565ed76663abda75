/*
 * Central helper for the community module. It keeps shared mutable state (current tab index, type
 * and info, the top-post count) that callers set and other helpers read, and it parses JSON cached
 * in KVPreferences into beans with fastjson, returning null or default tabs when parsing fails.
 * Feature switches are read from remote config and local storage. The student-auth flow runs
 * showStudentAuthDialog, then toShareStudentAuth (binding Taobao first if needed), then
 * oneKeyCertificate, which calls the repository and, after the share dialog, publishes a tip.
 */
package com.tmall.campus.community

import android.content.Context
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.community.bean.CommunityTabResourceCode
import com.tmall.campus.community.community.ui.ShareAuthInfoDialog
import com.tmall.campus.community.community.ui.StudentAuthDialog
import com.tmall.campus.community.portrait.bean.InspirationResource
import com.tmall.campus.community.post.enums.AIType
import com.tmall.campus.community.publish.AsyncPublishHelper
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.CertificationResult
import com.tmall.campus.utils.MD5Utils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers

object CommunityUtils {
    const val TAG = "Community"

    // 是否存在社区Tab
    const val KEY_TAB_VISIBLE = "community_tab_visible"

     //是否已经显示学校列表页引导
    const val KEY_ALREADY_SHOW_CAMPUS_GUIDE = "already_show_campus_guide"
    // 社区耗时统计：用户切到社区tab，是否在计时中
    const val KEY_COMMUNITY_TAB_RESUMED = "community_tab_resumed"

    // 首页展示下拉切换社区tab吸顶框的开关
    const val KEY_SHOW_SWITCH_TAB_GUIDE = "show_switch_tab_guide"

    // 社区Page信息缓存，内容里含分类列表，校园列表，列表数据...
    const val KEY_COMMUNITY_PAGE_CATEGORY = "community_page_info"

    // Tab缓存
    const val KEY_TAB_CACHE = "community_tab_cache"

    // 灵感样式缓存
    const val KEY_INSPIRATION_STYLE = "community_inspiration_style"

    // 是否有灵感更新
    const val KEY_INSPIRATION_UPDATE = "community_inspiration_update"

    // 热门话题缓存
    const val KEY_HOT_TOPIC_CACHE = "hot_topic_cache"

    // 智能开关
    const val KEY_AI_SWITCH = "ai_switch_server"
    const val KEY_AI_SWITCH_ORANGE = "enable_post_ai"
    const val KEY_AI_SWITCH_PUBLISH_CONFIG = "ai_switch_publish_config"

    // 是否展示语音发布引导弹窗
    const val KEY_AUDIO_GUIDE_SHOWN = "publish_audio_guide"

    // 是否展示视频直发引导弹窗
    const val KEY_PUBLISH_VIDEO_SHOWN = "publish_video_guide"

    // 首页Card
    const val COMMUNITY_ACTIVITY_IMAGE_URL = "community_activity_image_url"

    const val DEFAULT_SHOW_DELAY = 10000 //页面停留十秒出现浮标
    const val GUIDE_CAMPUS_SHOW_DELAY = 5000 //浏览学校列表页五秒消失
    const val LOADING_PAG = "assets://pag/community_refresh.pag"
    const val DEFAULT_PAGE_SIZE = 10 //默认拉取列表页的大小
    const val START_PAGE_NUM = 1 //默认拉取列表页的起始页数

    const val KEY_RECOMMEND_CACHE = "post_recommend_cache"
    const val KEY_COMMUNITY_ENABLE = "community_switch_enable"

    const val CONFIG_ACTIVE_TIME_GAP = "config_active_time_gap" //两次进入app时间间隔
    const val KEY_LAST_ACTIVE_TIME = "last_active_time" //进入app时间

    var curTabIndex = 0 //当前社区Tab索引
    var curTabInfo: CommunityTabResourceCode.CommunityTabInfo? = null //当前社区Tab信息
    var curTabType: Int? = PostTabType.FIND_TAB.type //记录当前的页面的tab类型
    var inspirationUpdate = false //是否有灵感更新

    /**
     * Read from storage when the object initialises; COMMUNITY_ACTIVITY_JUMPED is declared below,
     * but as a const it is inlined, so the order does no harm.
     */
    var isCommunityActivityClicked: Boolean = KVPreferences.get(COMMUNITY_ACTIVITY_JUMPED, false)
    const val COMMUNITY_ACTIVITY_JUMPED = "community_activity_jumped"

    var topPostCount = 0 //置顶帖子数量
    var bannerCount = 0

    // 学生认证
    const val KEY_LAST_STUDENT_AUTH_TIME = "last_student_auth_time"
    /**
     * 604,800,000 ms, which still fits in an Int; lastIsMoreThan7days compares it against a Long
     * difference.
     */
    const val SEVEN_DAYS_IN_MILLIS =  7 * 24 * 3600 * 1000

    /**
     * Resolved through DRouter on first use and cast to a nullable type; navigate uses a safe
     * call, so a missing service makes navigation a silent no-op.
     */
    val navigator by lazy {
        (DRouter.build(INavigator::class.java).service as INavigator?)
    }

    // 默认社区tab
    val defaultTabList = listOf<CommunityTabResourceCode.CommunityTabInfo>(
        CommunityTabResourceCode.CommunityTabInfo(
            Resource.getString(R.string.tab_partner_square_name),
            Resource.getString(R.string.tab_partner_square_key),
            null,
            "PARTNER_SQUARE",
            R.drawable.ic_tab_partner_square_logo,
            false,
            CommunityTabResourceCode.CommunityTabInfo.TopUiParams(
                null, R.drawable.ic_bg_tab_partner_square, null
            ), null
        ),
        CommunityTabResourceCode.CommunityTabInfo(
            Resource.getString(R.string.hot_topic_title),
            Resource.getString(R.string.hot_topic_key),
            null,
            "HOT_TOPIC",
            R.drawable.ic_tab_hot_topic_logo,
            false,
            CommunityTabResourceCode.CommunityTabInfo.TopUiParams(
                null, R.drawable.ic_bg_tab_hot_topic, null
            ), null
        )
    )

    /**
     * A stored flag separate from the same-named function below; the function ignores this field
     * and recomputes its answer from curTabIndex and curTabType on each call.
     */
    @JvmField
    var isPartnerSquareAndFindTab = true

    // 是否是第一个tab 并且 是 找搭子
    fun isPartnerSquareAndFindTab(): Boolean {
        return curTabIndex == 0 && curTabType == PostTabType.FIND_TAB.type
    }

    /**
     * Builds a per-tab cache key, e.g. tabType 2 gives "community_page_info_2"; a null tabType
     * gives the suffix "_null".
     */
    fun getCategoryKey(tabType: Int? = PostTabType.FIND_TAB.type): String =
        "$KEY_COMMUNITY_PAGE_CATEGORY" + "_$tabType"

    /**
     * Reads the cached page JSON for the tab's key; any parse exception is swallowed and yields
     * null, so callers must handle a missing page.
     */
    fun getCommunityPageInfo(tabType: Int? = PostTabType.FIND_TAB.type): FindPartnerResourceCode? {
        val pageInfo = KVPreferences.get(getCategoryKey(tabType), "")
        return try {
            JSON.parseObject<FindPartnerResourceCode>(
                pageInfo,
                FindPartnerResourceCode::class.java,
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Null entries are dropped, and a null list becomes empty; the two helpers below follow the
     * same rule.
     */
    fun getCategoryList(findPartnerResourceCode: FindPartnerResourceCode): List<FindPartnerResourceCode.CategoryInfo> =
        findPartnerResourceCode.categoryList?.filterNotNull() ?: listOf()

    fun getLocationList(findPartnerResourceCode: FindPartnerResourceCode): List<FindPartnerResourceCode.LocationInfo> =
        findPartnerResourceCode.location?.filterNotNull() ?: listOf()

    fun getPostList(findPartnerResourceCode: FindPartnerResourceCode): List<PostInfo> =
        findPartnerResourceCode.posts?.filterNotNull() ?: listOf()

    /**
     * Counts only posts whose isRealTop string is exactly "true", since strict parsing rejects
     * "True" or "1"; e.g. ["true", "false", null, "True"] gives 1. The total is also written to
     * topPostCount, so a null argument resets it to 0.
     */
    fun getTopPostCount(findPartnerResourceCode: FindPartnerResourceCode?): Int {
        var total = 0
        findPartnerResourceCode?.posts?.filterNotNull()?.let { list ->
            list.forEach {
                if (it.isRealTop?.toBooleanStrictOrNull() == true) ++total
            }
        }
        topPostCount = total
        return topPostCount
    }

    fun hasAlreadyShowTabGuide() = KVPreferences.get(KEY_SHOW_SWITCH_TAB_GUIDE, false)

    fun hasAlreadyShowCampusGuide() = KVPreferences.get(KEY_ALREADY_SHOW_CAMPUS_GUIDE, false)

    /**
     * The flag is stored as a string that defaults to "true"; strict parsing means any stored text
     * other than exactly "true" hides the tab.
     */
    fun containsCommunityTab() =
        KVPreferences.get(KEY_TAB_VISIBLE, "true").toBooleanStrictOrNull() == true

    fun enableCommunityModule() = ConfigUtils.readBoolConfig(KEY_COMMUNITY_ENABLE, true)

    /**
     * Both the remote config switch and the locally stored server switch must be true; either one
     * alone can turn the AI feature off.
     */
    fun enableAISwitchOpen(): Boolean {
        val orangeSwitch = ConfigUtils.readBoolConfig(KEY_AI_SWITCH_ORANGE, true)
        val serverSwitch = KVPreferences.get(KEY_AI_SWITCH, true)
        return orangeSwitch && serverSwitch
    }

    /**
     * The threshold comes from config rather than being fixed at an hour. With no stored time the
     * default 0 makes the gap huge, so the result is true. Example: last 1000, now 4000, gap 2000
     * gives 3000 > 2000, true.
     */
    fun isActiveOverAnHour(): Boolean {
        val lastActiveTime = KVPreferences.get(CommunityUtils.KEY_LAST_ACTIVE_TIME, 0L)
        val now = System.currentTimeMillis()
        return now - lastActiveTime > getActiveTimeGap()
    }

    fun getActiveTimeGap(): Long = ConfigUtils.readLongConfig(CONFIG_ACTIVE_TIME_GAP, 0)

    /**
     * Starts from a fresh copy of the defaults and appends the non-null tabs of only the first
     * resource frame; e.g. a frame with three tabs gives five in total. A parse error, an empty
     * frame list or no tabs leaves just the two defaults.
     */
    fun getTabCache(): List<CommunityTabResourceCode.CommunityTabInfo> {
        val tabCache = KVPreferences.get(KEY_TAB_CACHE, "")
        val tabList = mutableListOf<CommunityTabResourceCode.CommunityTabInfo>()
        tabList.addAll(defaultTabList)
        try {
            val communityTabResource = JSON.parseObject<CommunityTabResourceCode>(
                tabCache, CommunityTabResourceCode::class.java
            )
            communityTabResource?.resourceFrameList?.takeIf { it.isNotEmpty() }?.let {
                val resourceFrame = it[0]
                if (!resourceFrame?.planData?.communityTabs.isNullOrEmpty()) {
                    tabList.addAll(resourceFrame?.planData?.communityTabs?.filterNotNull()
                        ?: listOf())
                }
            }
        } catch (e: Exception) {
        }
        return tabList
    }

    /**
     * Fingerprints the AI-photo styles. Only subitem ids under AI_PHOTO tabs are collected;
     * sorting makes the hash independent of server order, e.g. ids ["b", "a"] hash "ab". Null is
     * returned when no ids are found, instead of hashing an empty string.
     */
    fun getInspirationStyleMD5(data: InspirationResource?): String? {
        val styleIds: MutableList<String> = mutableListOf()
        data?.items?.forEach { tab ->
            if (tab?.type == AIType.AI_PHOTO.type) { // 只考虑识图的样式变化
                tab.subItems?.forEach { style ->
                    style?.id?.let {
                        styleIds += it
                    }
                }
            }
        }
        return if (styleIds.isEmpty()) null else {
            val styleIdString = styleIds.sorted().joinToString("")
            MD5Utils.md5(styleIdString)
        }
    }

    /**
     * Same pattern as getCommunityPageInfo: any parse exception gives null.
     */
    fun getInspirationData(): InspirationResource? {
        val inspirationStyle = KVPreferences.get(KEY_INSPIRATION_STYLE, "")
        return try {
            JSON.parseObject<InspirationResource>(
                inspirationStyle,
                InspirationResource::class.java
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Errors from Uri.parse or openPage are swallowed, so a bad uri does nothing instead of
     * crashing.
     */
    fun navigate(context: Context?, uri: String) {
        try {
            navigator?.openPage(context, Uri.parse(uri))
        } catch (e: Exception) {
        }
    }

    // 是否展示邀请学生认证入口
    fun enableInviteCertificate(): Boolean = ConfigUtils.readBoolConfig("enable_invitation_certification", true)

    // 距离上次学生认证已经超过七天
    fun lastIsMoreThan7days(): Boolean {
        // With no stored time the default 0 makes the difference exceed seven days, so the result
        // is true.
        return System.currentTimeMillis() - KVPreferences.get(KEY_LAST_STUDENT_AUTH_TIME, 0L) > SEVEN_DAYS_IN_MILLIS
    }

    // 显示学生认证弹窗
    fun showStudentAuthDialog(certificationResult: CertificationResult, activity: FragmentActivity) {
        val dialog = StudentAuthDialog.newInstance(certificationResult)
        dialog.onDismissListener = {
            if (it) {
                toShareStudentAuth(certificationResult, activity)
            }
        }
        dialog.show(activity.supportFragmentManager, null)
    }

    // 分享学生认证信息到社区
    fun toShareStudentAuth(result: CertificationResult, activity: FragmentActivity) {
        // A null taobaoAuthPass counts as not passed. After binding, only result code 0 continues;
        // any other code ends the flow silently.
        if (result.taobaoAuthPass != true) {
            UserCenter.bindTaoBao(activity) { code, message ->
                if (code == 0) {
                    oneKeyCertificate(result, activity)
                }
            }
        } else {
            oneKeyCertificate(result, activity)
        }
    }

    // 一键认证（社区侧）
    fun oneKeyCertificate(certificationResult: CertificationResult, activity: FragmentActivity) {
        // Runs on the main dispatcher, scoped by the activity's launch extension; the repository
        // call suspends without blocking the UI.
        activity.launch(Dispatchers.Main) {
            val response = CommunityRepository.oneKeyCertificate()
            // Both the response-level success and data.success must be true before the share
            // dialog appears; otherwise nothing is shown.
            if (response != null && response.isSuccessful()) {
                response.data?.takeIf { it.success == true }?.let {
                    // 渲染弹窗
                    val dialog = ShareAuthInfoDialog()
                    // Publishing happens only when dismissIgnore is true and a non-blank tag was
                    // chosen.
                    dialog.onDismissListener = { dismissIgnore, addTag ->
                        if (dismissIgnore && !addTag.isNullOrBlank()) {
                            //拼接信息，创建异步任务发布认证信息
                            val index = randomTips.indices.random()
                            val tip = if (index == 1) {
                                val campusName = certificationResult.certificationInfo?.campusName ?: ""
                                Resource.getString(R.string.share_student_auth_second_tip, campusName)
                            } else {
                                randomTips[index]
                            }
                            AsyncPublishHelper.publishStudentAuthInfo(tip, addTag)
                        }
                    }
                    dialog.show(activity.supportFragmentManager, null)
                }
            }
        }
    }

    /**
     * Loaded once when the object initialises; index 1 is the second tip, which oneKeyCertificate
     * formats again with the campus name rather than using this copy.
     */
    val randomTips = listOf(
        Resource.getString(R.string.share_student_auth_first_tip),
        Resource.getString(R.string.share_student_auth_second_tip),
        Resource.getString(R.string.share_student_auth_third_tip),
    )

    /**
     * Defaults to false until the guide flag is stored.
     */
    fun hasShownAudioGuide(): Boolean = KVPreferences.get(KEY_AUDIO_GUIDE_SHOWN, false)
}
