/*
 * Shared helpers the community module offers to other modules: reading the publish-page template,
 * opening publisher, topic, trade and main pages through DRouter routes or a navigator service,
 * suspending photo selection, view-count formatting and a flower-sending gate. The publish
 * template is JSON cached in key-value storage with a bundled config string as fallback, and it is
 * parsed again on every call, so each template getter does a full read and parse. Several limits
 * come from the config center. Some are read once when the object initializes, and others are read
 * on each access. handleLineBreakAndSpace and handleQuotationMark shift the start and inclusive
 * end kept in each SelectedTopic's indexTriple, editing those objects in place.
 * transformTopicRequest reads the same pair to build TopicRequest items.
 */
package com.tmall.campus.community

import android.app.Activity
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.luck.picture.lib.entity.LocalMedia
import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.community.post.PublishService
import com.tmall.campus.community.post.bean.LinkRequest
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.community.post.bean.SelectedTopic
import com.tmall.campus.community.post.bean.TopicRequest
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.flower.FlowerRepository
import com.tmall.campus.photoselector.PhotoSelector
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ResourceUtils
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.removeBothEndsLineBreak
import com.tmall.campus.utils.extensions.removeLineBreak
import com.tmall.campus.utils.kv.KVPreferences
import com.tmall.campus.utils.safeResume

import java.lang.ref.WeakReference
import java.util.regex.Pattern

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Description : 社区 ToC 模块封装 SDK 给其它模块提供的接口
 */
object PostUtils {

    /**
     * Key-value storage key for the cached template JSON. When nothing is stored there,
     * getPostTemplate falls back to the bundled config entry named by KEY_DEFAULT_POST_TEMPLATE.
     */
    const val KEY_POST_TEMPLATE = "post_template_cache"

    const val KEY_DEFAULT_POST_TEMPLATE = "default_post_template"

    const val DEFAULT_BIZ_TYPE = 1

    /** Videos larger than this many bytes are compressed before upload (config "compress_video_threshold"). */
    val compressThreshold get() = ConfigUtils.readLongConfig("compress_video_threshold", 0L)

    const val ERROR_USER_CANCEL = "USER_CANCEL"

    const val ERROR_USER_UNCERTIFIED = "USER_UNCERTIFIED"

    const val ERROR_PUBLISH_FAILED = "PUBLISH_FAILED"

    const val MAX_INPUT_COUNT = 500

    const val DEFAULT_PAGE_SIZE = 10

    const val DEFAULT_START_PAGE_NUM = 1

    const val DEFAULT_OTHER_CATEGORY = 9L

    const val DEFAULT_OTHER_CATEGORY_NAME = "其他"

    const val DEFAULT_MIN_VIDEO_DURATION = 1

    const val DEFAULT_MAX_VIDEO_DURATION = 30

    /**
     * Works out to 314,572,800 bytes and is used only when the "post_max_video_size" config entry
     * is absent.
     */
    const val DEFAULT_MAX_VIDEO_SIZE = 300 * 1024 * 1024L

    const val ALERT_IMPROVE_INFO_COUNT = 1

    const val KEY_PUBLISHED_POST_COUNT = "published_post_count"

    const val KEY_ALREADY_SHOW_INFO_DIALOG = "already_show_info_dialog"

    const val CONFIG_MAX_TOPIC_SIZE = "post_max_topic_size"

    /**
     * Held weakly so this singleton does not keep a finished activity from being collected, and
     * get() returns null once it is gone.
     */
    var activityRef: WeakReference<Activity>? = null

    /**
     * Read once when the object is first initialized, so later config changes are not picked up
     * for the life of the process. The video duration and size limits below behave the same way,
     * unlike compressThreshold, which re-reads its config on every access.
     */
    val maxTopicSize = ConfigUtils.readIntConfig(CONFIG_MAX_TOPIC_SIZE, 10)

    /**
     * Resolved through DRouter on first access and then cached. It may be null when no service is
     * registered, in which case backToMainPage does nothing.
     */
    val navigator: INavigator? by lazy {
        DRouter.build(INavigator::class.java).service
    }

    val aiKeywords = listOf("找干饭搭子", "找学习搭子", "找运动搭子", "深夜美食家", "i人求解救", "早睡不了星人")

    val minVideoDuration = ConfigUtils.readIntConfig("post_min_video_duration", DEFAULT_MIN_VIDEO_DURATION)

    val maxVideoDuration = ConfigUtils.readIntConfig("post_max_video_duration", DEFAULT_MAX_VIDEO_DURATION)

    val maxVideoSize = ConfigUtils.readLongConfig("post_max_video_size", DEFAULT_MAX_VIDEO_SIZE)

    fun setCurrentActivityRef(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /**
     * 帖子视频压缩阈值
     */
    @JvmName("compressThresholdOf") fun getCompressThreshold(): Long {
        // Reads a different config key from the compressThreshold property. The JvmName keeps this
        // function from clashing with that property's generated getter, which has the same JVM
        // name.
        return ConfigUtils.readLongConfig("compress_post_video_threshold", 0L)
    }

    /**
     * 发布页面模板
     */
    fun getPostTemplate(): PostTemplate? {
        val defaultTemplateStr = ResourceUtils.getConfig(AppInfo.getAppContext(), KEY_DEFAULT_POST_TEMPLATE)
        // A stored cache wins, and the bundled default string is used only when the key holds
        // nothing.
        val templateJsonStr = KVPreferences.get(KEY_POST_TEMPLATE, defaultTemplateStr)
        // Any parse failure is swallowed and yields null, which the getters below pass on as null.
        try {
            return JSON.parseObject(templateJsonStr, PostTemplate::class.java)
        } catch (_: Exception) {

        }
        return null
    }

    fun getCustomTemplate(): PostTemplate.CustomPublishTemplate? {
        return getPostTemplate()?.customPublishTemplate
    }

    fun getSystemTemplate(): PostTemplate.SystemPublishTemplate? {
        return getPostTemplate()?.systemPublishTemplate
    }

    fun getAITemplate(): PostTemplate.AIPublishTemplate? {
        return getPostTemplate()?.aiPublishTemplate
    }

    fun getPublishedPostCount(): Int {
        return KVPreferences.get(KEY_PUBLISHED_POST_COUNT, 0)
    }

    fun hasAlreadyShowInfoDialog(): Boolean {
        return KVPreferences.get(KEY_ALREADY_SHOW_INFO_DIALOG, false)
    }

    /**
     * 根据id去发布模版获取类目名字
     */
    fun getSystemPostTemplateById(id: Long): PostTemplate.SystemCategory? {
        return getSystemTemplate()?.systemCategoryList?.find { it?.id == id }
    }

    fun getAIStyle(): List<PostTemplate.AICategory>? {
        return getAITemplate()?.aiCategoryList?.filterNotNull()
    }

    fun getAIPrompt(id: Long): String {
        // Takes the first prompt whose customCategoryIds contains the id. When there is no match,
        // no template or a null desc, it uses the default prompt string resource.
        return getAITemplate()?.prompt?.find {
            it?.customCategoryIds?.contains(id) ?: false
        }?.desc ?: Resource.getString(R.string.ai_default_prompt)
    }

    fun getAIPostCategory(categoryId: Long): String? {
        val category = getAITemplate()?.aiCategoryList?.find {
            it?.id == categoryId
        }
        // Serializes the matched category. When no category has the id, the serializer receives
        // null.
        return JSON.toJSONString(category)
    }

    /**
     * 暴露给其他模块用于打开发布器页面
     */
    fun openPostPage(activity: FragmentActivity, publishConfig: PublishConfig? = null) {
        val publishService = PublishService()
        publishService.openPublisher(activity, publishConfig)
    }

    /**
     * 打开交易发帖页面
     */
    fun openTradePostPage(context: Context) {
        DRouter.build("/publish/tradePost").start(context)
    }

    /**
     * 打开图片选择器
     */
    suspend fun openCameraAndGallery(max: Int, context: Context, supportVideo: Boolean = false): List<String> {
        // Suspends until the selector calls back, passing the config-driven video duration and
        // size limits. Both a cancel and a result with no resolvable paths resume with an empty
        // list, so callers cannot tell them apart.
        return suspendCancellableCoroutine { continuation ->
            PhotoSelector.openCameraAndGallery(context, max, supportVideo, minVideoDuration, maxVideoDuration, maxVideoSize, false, null, null,
                object : PhotoSelector.OnSelectResultListener {
                    override fun onResult(result: List<LocalMedia>) {
                        // Turns the selected LocalMedia entries into absolute file paths.
                        val localImageList = PhotoSelector.getRealAbsolutePath(context, result)
                        if (localImageList.isNotEmpty()) {
                            continuation.safeResume(localImageList)
                        } else {
                            continuation.safeResume(emptyList())
                        }
                    }

                    override fun onCancel() {
                        continuation.safeResume(emptyList())
                    }
                })
        }
    }

    /**
     * 文字颜色渐变
     */
    fun setTextGradient(textView: TextView, textContent: String, startColor: Int,
                        centerColor: Int? = null, endColor: Int) {
        val paint = textView.paint
        val textWidth = paint.measureText(textContent)
        // Builds a horizontal gradient from x=0 to the measured text width. Null positions spread
        // the colors evenly, and CLAMP repeats the edge colors past that width. With centerColor,
        // the third stop comes from a color resource, so endColor is used only in the two-color
        // case.
        val linearGradient = LinearGradient(0F, 0F, textWidth, 0F,
            centerColor?.let { intArrayOf(startColor, it, Resource.getColor(com.tmall.campus.ui.R.color.cb_ai_keyword_end)) } ?: intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP)
        paint.shader = linearGradient
    }

    /**
     * 转换帖子话题选择请求结果
     */
    fun transformTopicRequest(selectedTopicMap: MutableList<SelectedTopic>): List<TopicRequest> {
        val result = mutableListOf<TopicRequest>()
        for (i in 0 until selectedTopicMap.size) {
            val topicInfo = selectedTopicMap[i]
            val topic = topicInfo.topic
            // indexTriple.first is the start and second is the inclusive end, so a topic at 3..7
            // gets length 5. Entries with a negative index or a blank id or name are dropped
            // without notice.
            if (topicInfo.indexTriple.first >= 0 && topicInfo.indexTriple.second >= 0
                && !topic.topicId.isNullOrBlank() && !topic.topicName.isNullOrBlank()) {
                result.add(TopicRequest(
                    topicId = topic.topicId,
                    startIndex = topicInfo.indexTriple.first,
                    length = topicInfo.indexTriple.second - topicInfo.indexTriple.first + 1,
                    topicName = topic.topicName)
                )
            }
        }
        return result
    }

    /**
     * 转换超链接参数
     */
    fun transformLinkRequest(hyperLink: PostInfo.LinkTag): List<LinkRequest> {
        return mutableListOf<LinkRequest>().apply {
            // Always returns one request covering the whole title from offset 0, and a null title
            // gives length 0.
            add(LinkRequest(hyperLink.link, hyperLink.linkTitle, 0, hyperLink.linkTitle?.length ?: 0))
        }
    }

    fun handleLineBreakAndSpace(content: String, selectedTopicMap: MutableList<SelectedTopic>): List<SelectedTopic> {
        // The copy is shallow: the list is new, but its SelectedTopic objects are the caller's, so
        // assigning indexTriple below changes the caller's topics too.
        val newTopics = selectedTopicMap.toMutableList()
        try {
            // 处理连续换行字符
            val consecutiveNewline = Pattern.compile("\\n{3,}")
            mutableMapOf<Int, Int>().apply {
                val matcher = consecutiveNewline.matcher(content)
                while (matcher.find()) {
                    // Maps the start of each match to its inclusive end.
                    put(matcher.start(), matcher.end() - 1)
                }
                for ((key, value) in entries) {
                    // The run is shortened to two newlines. For example, four newlines at 10..13
                    // give moveCnt 2, so a topic at 20..23 becomes 18..21.
                    val moveCnt = value - key - 1
                    for ((index, topic) in newTopics.withIndex()) {
                        val topicInfo = topic.indexTriple
                        // Only topics that start after the run's last index shift. Earlier topics
                        // keep their indices.
                        if (value < topicInfo.first) {
                            newTopics[index].indexTriple =
                                Triple(topicInfo.first - moveCnt, topicInfo.second - moveCnt, topicInfo.third)
                        }
                    }
                }
            }
            // 去除前后换行字符
            val headerAndRearNewlineCharsPattern = Pattern.compile("^\\n+|\\n+$")
            mutableMapOf<Int, Int>().apply {
                // This pass matches on content.removeLineBreak(), so its positions refer to that
                // string rather than to content.
                val once = content.removeLineBreak()
                val matcher = headerAndRearNewlineCharsPattern.matcher(once)
                while (matcher.find()) {
                    put(matcher.start(), matcher.end() - 1)
                }
                for ((key, value) in entries) {
                    // The whole run is removed. For example, leading "\n\n" at 0..1 gives moveCnt
                    // 2.
                    val moveCnt = value - key + 1
                    for ((index, topic) in newTopics.withIndex()) {
                        val topicInfo = topic.indexTriple
                        if (value < topicInfo.first) {
                            newTopics[index].indexTriple =
                                Triple(topicInfo.first - moveCnt, topicInfo.second - moveCnt, topicInfo.third)
                        }
                    }
                }
            }

            // 去除开头空白字符
            val headerAndRearSpaceCharsPattern = Pattern.compile("^\\s+")
            mutableMapOf<Int, Int>().apply {
                // Leading whitespace is matched after both extension transforms, and the whole run
                // counts toward the shift.
                val once = content.removeLineBreak().removeBothEndsLineBreak()
                val matcher = headerAndRearSpaceCharsPattern.matcher(once)
                while (matcher.find()) {
                    put(matcher.start(), matcher.end() - 1)
                }
                // 计算偏移量
                for ((key, value) in entries) {
                    val moveCnt = value - key + 1
                    for ((index, topic) in newTopics.withIndex()) {
                        val topicInfo = topic.indexTriple
                        if (value < topicInfo.first) {
                            newTopics[index].indexTriple =
                                Triple(topicInfo.first - moveCnt, topicInfo.second - moveCnt, topicInfo.third)
                        }
                    }
                }
            }
        } catch (_: Exception) {

        }
        return newTopics
    }

    fun handleQuotationMark(content: String, selectedTopicMap: MutableList<SelectedTopic>): List<SelectedTopic> {
        // A shallow copy again, so the shifted indices are also written into the caller's
        // SelectedTopic objects.
        val newTopics = selectedTopicMap.toMutableList()
        try {
            // 处理引号
            val leadingAndClosingQuotationPattern = Pattern.compile("^([\"'])|([\"'])$")
            mutableMapOf<Int, Int>().apply {
                val matcher = leadingAndClosingQuotationPattern.matcher(content)
                while (matcher.find()) {
                    put(matcher.start(), matcher.end() - 1)
                }
                // 计算偏移量
                for ((key, value) in entries) {
                    val moveCnt = value - key + 1
                    for ((index, topic) in newTopics.withIndex()) {
                        val topicInfo = topic.indexTriple
                        // A topic is shifted left by one only when it starts after the matched
                        // quote, which in practice means after a leading quote.
                        if (value < topicInfo.first) {
                            newTopics[index].indexTriple =
                                Triple(topicInfo.first - moveCnt, topicInfo.second - moveCnt, topicInfo.third)
                        }
                    }
                }
            }
        } catch (_: Exception) {

        }
        return newTopics
    }

    /**
     * 格式化浏览量
     */
    fun formatViewCount(count: Int): String {
        // For example, 999 gives "999", 5000 gives "999+", 123456 gives 123456/10000 = "12万+", and
        // 300_000_000 gives "3亿". Negative counts fall into the first branch.
        return when {
            count < 1000 -> String.format(Resource.getString(R.string.gather_and_watch), count.toString())
            count < 10000 -> String.format(Resource.getString(R.string.gather_and_watch), "999+")
            count < 100_000_000 -> String.format(Resource.getString(R.string.gather_and_watch), "${(count / 10000)}万+")
            else -> String.format(Resource.getString(R.string.gather_and_watch), "${(count / 100_000_000)}亿")
        }
    }

    fun openTopicDetailPage(topicId: String?, actType: String? = "NORMAL", context: Context) {
        // A null id opens nothing.
        if (null == topicId) {
            return
        }
        // Only "POST_VOTE" opens the vote topic route. Any other value, null included, opens the
        // normal topic route.
        if (actType == "POST_VOTE") {
            DRouter.build("/votetopic/detail").putExtra("topicId", topicId).start(context)
        } else {
            DRouter.build("/topic/detail").putExtra("topicId", topicId).start(context)
        }
    }

    fun enableCreateVote(): Boolean {
        // Enabled when the switch is absent from config.
        return ConfigUtils.readBoolConfig("vote_module_switch", true)
    }

    /**
     * 已登录时先校验鲜花数量，数量为 0 时提示并结束
     *
     * 默认情况，已登录则校验认证后调用 action
     *
     * 当bizType == FlowerBizType.DZ_CHAT.type时，无需实名认证，已登录直接调用 action
     *
     * 未登录时拉起登录
     */
    suspend fun checkSendFlower(activity: FragmentActivity, bizType: String? = null, action: () -> Unit) {
        //校验花数量
        if (UserCenter.isLogin()) {
            // Refreshes the flower data (this suspends), then reads the cached value. A null
            // flowerInfo lets the flow continue.
            FlowerRepository.getLatestFlowers()
            val flowerInfo = FlowerRepository.flowerInfo.value
            if (flowerInfo != null && flowerInfo.amount == 0) {
                ToastUtils.showToast(Resource.getString(R.string.flower_count_is_zero))
                return
            }
        }
        // DZ_CHAT skips the authentication check and falls through to the direct call for
        // logged-in users.
        if (bizType != FlowerBizType.DZ_CHAT.type) {
            //默认情况，校验认证后，调用回调
            if (UserCenter.isLogin()) {
                // action runs only through checkAuthentication's callback, and this path returns
                // right after making the call.
                CommunityUserUtils.checkAuthentication(activity) {
                    action.invoke()
                }
                return
            }
        }
        if (UserCenter.isLogin()) {
            action.invoke()
            return
        }
        //未登录时拉起登录，登录成功后要校验花的数量
        val callback = object : UserCallback {
            override fun callback(result: Boolean) {
                if (result) {
                    val flowerInfo = FlowerRepository.flowerInfo.value
                    if (flowerInfo != null && flowerInfo.amount == 0) {
                        ToastUtils.showToast(Resource.getString(R.string.flower_count_is_zero))
                    }
                }
            }
        }
        UserCenter.registerUserUpdateHandler(callback)
        // A cancelled login unregisters the callback so it is not left registered.
        UserCenter.registerActionHandler(LoginAction.NOTIFY_LOGIN_CANCEL) {
            UserCenter.unregisterUserUpdateHandler(callback)
        }
        UserCenter.startLogin()
    }

    /**
     * 判断点击事件是否落在指定view内
     */
    fun isClickInView(v: View?, event: MotionEvent?): Boolean {
        if (v == null) return false
        val location = intArrayOf(0, 0)
        // Uses screen coordinates to match rawX and rawY, which are also screen-relative. The
        // strict comparisons exclude the edge pixels, and a null event returns false.
        v.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val bottom = top + v.height
        val right = left + v.width
        return event != null && event.rawX.let { it > left && it < right } &&
                event.rawY.let { it > top && it < bottom }
    }

    /**
     * 回到首页
     */
    fun backToMainPage(context: Context) {
        // Routes to the main page with the query tab=community, through the navigator service.
        val deepLinkUri = "tmallcampus://main/page"
        val rawUri = Uri.parse(deepLinkUri)
            .buildUpon()
            .appendQueryParameter("tab", "community")
            .build()
        navigator?.openPage(context, rawUri)
    }

    fun isHashTag(ch: Char): Boolean {
        // Accepts both the ASCII '#' and the full-width '＃'.
        return ch == '#' || ch == '＃'
    }

}
