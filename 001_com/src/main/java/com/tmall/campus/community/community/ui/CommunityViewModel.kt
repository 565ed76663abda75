/*
 * Drives the community feed screen: it loads the inner community page, the tab list, the
 * partner-square background and banner, and the paged post list, and it pushes the results to
 * LiveData or straight into the attached LBSPostAdapter. First-page loads show locally cached JSON
 * before the network reply arrives, and each successful reply is written back to KVPreferences
 * under a per-tab key. Paging shares curPageNum, curPageCursor and curPageExtra across calls.
 * loadFirstPagePost resets these and checkLoadState advances the page number, so loadMorePost is
 * only meaningful after a first page has loaded. The banner and recommend-user cards are
 * placeholder PostInfo rows mixed into the list and left out when page fullness is judged.
 */
package com.tmall.campus.community.community.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostDetailHandler
import com.tmall.campus.community.PostTabType
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.community.getPostList
import com.tmall.campus.community.community.adapter.LBSPostAdapter
import com.tmall.campus.community.community.bean.CommunityTabResourceCode
import com.tmall.campus.community.community.bean.PartnerSquareBgResourceCode
import com.tmall.campus.community.post.bean.PublicOrDeleteResult
import com.tmall.campus.community.recommend.widget.InterestUserView
import com.tmall.campus.configcenter.ConfigUtils
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.bean.PartnerSquareBannerResourceCode.BannerInfo
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.RecommendUserInfo
import com.tmall.campus.ui.widget.community.TopExposureManager
import com.tmall.campus.ui.widget.community.TopPostRetractManager
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class CommunityViewModel : ViewModel() {

    companion object {
        /**
         * Resource and frame ids come in pairs, one for each environment. The private getters
         * below pick the ONLINE_ value when AppInfo.env is 0 and the PRE_ value for any other env.
         */
        const val PRE_RESOURCE_ID = "77"

        const val PRE_RESOURCE_FRAME_ID = "165"

        const val ONLINE_RESOURCE_ID = "85"

        const val ONLINE_RESOURCE_FRAME_ID = "200"

        const val ONLINE_BACKGROUND_FRAME_ID = "399"

        const val PRE_BACKGROUND_FRAME_ID = "397"

        const val ONLINE_BANNER_FRAME_ID = "415"

        const val PRE_BANNER_FRAME_ID = "405"

        // 默认的置顶帖曝光折叠次数
        const val DEFAULT_EXPOSURE_TIME = 3
    }


    /**
     * Every list update goes through this adapter. While it is null, submitList, addAll and the
     * recommend-card insertion all do nothing.
     */
    var postAdapter: LBSPostAdapter? = null

    /**
     * Kotlin already generates setPostAdapter(LBSPostAdapter?) for the var above. Without the
     * JvmName, this function would have the same JVM signature and the two would clash.
     */
    @JvmName("setPostAdapterOf") fun setPostAdapter(adapter: LBSPostAdapter) {
        postAdapter = adapter
    }

    /**
     * 拉取公共数据第一页时的下拉刷新监听回调
     */
    var onLBSRefreshListener: (() -> Unit)? = null

    /**
     * Read on each access, so a change to AppInfo.env takes effect on the next request.
     */
    private val resourceId: String
        get() = if (AppInfo.env == 0) {
            ONLINE_RESOURCE_ID
        } else {
            PRE_RESOURCE_ID
        }

    private val tabFrameId: String
        get() = if (AppInfo.env == 0) {
            ONLINE_RESOURCE_FRAME_ID
        } else {
            PRE_RESOURCE_FRAME_ID
        }

    private val backgroundFrameId: String
        get() = if (AppInfo.env == 0) {
            ONLINE_BACKGROUND_FRAME_ID
        } else {
            PRE_BACKGROUND_FRAME_ID
        }

    private val bannerFrameId: String
        get() = if (AppInfo.env == 0) {
            ONLINE_BANNER_FRAME_ID
        } else {
            PRE_BANNER_FRAME_ID
        }

    /** 置顶帖数量 */
    var topCount = 0

    /** inner page info */
    val innerPageCommunityInfo = MutableLiveData<BaseResponse<FindPartnerResourceCode>>()

    /** tabs info */
    val communityTabs = MutableLiveData<List<CommunityTabResourceCode.CommunityTabInfo>>()

    /**
     * Posts the URL of the first background image, which may be null.
     */
    val partnerSquareBackground = MutableLiveData<String>()

    /**
     * Set only by checkLoadState and by a failed loadMorePost.
     */
    var loadState: MutableLiveData<LoadState> = MutableLiveData()

    /**
     * Set to true only when the server field hasFollow is exactly "true". toBooleanStrictOrNull
     * maps any other text, or a missing field, to false.
     */
    var hasFollow = MutableLiveData<Boolean>()

    /**
     * Page number for the next loadMorePost. It is reset by checkLoadState(reset = true) and
     * incremented only after a full page.
     */
    private var curPageNum = CommunityUtils.START_PAGE_NUM

    /**
     * Set by getPartnerSquareBanner. It is separate from CommunityUtils.bannerCount, which
     * loadFirstPagePost sets.
     */
    var bannerCount = 0

    /**
     * Paging position for the server. A reply without these fields keeps the previous values.
     */
    private var curPageCursor: String? = null

    private var curPageExtra = ""

    /**
     * Read once when the ViewModel is created, so a config change applies only to new instances.
     */
    private val exposureTimes: Int =
        ConfigUtils.readIntConfig("toppost_exposure_times", DEFAULT_EXPOSURE_TIME)

    /**
     * Guards the clear-and-refill of bannerList, so two concurrent first-page loads cannot
     * interleave and leave a mixed banner list.
     */
    private val mutex = Mutex()

    /**
     * Kept across loads. loadMorePost reuses the value fetched by the last FIND_TAB first-page
     * load.
     */
    private var recommendUser: RecommendUserInfo? = null

    private val bannerList: CopyOnWriteArrayList<BannerInfo> = CopyOnWriteArrayList()

    /**
     * Shows the cached FIND_TAB page at once, if there is one, then requests the page for tabType
     * with empty extra. The cache check always uses the FIND_TAB key, whatever tabType is passed.
     */
    suspend fun refreshChildCommunityPage(tabType: PostTabType, pageNum: Int, pageSize: Int) {
        if (hasCache()) {
            //优先展示缓存数据
            val info = CommunityUtils.getCommunityPageInfo(PostTabType.FIND_TAB.type)
            if (info != null) {
                innerPageCommunityInfo.postValue(BaseResponse(ErrorCode.OK, data = info))
            }
        }
        loadCommunityPage(tabType, pageNum, pageSize, "")
    }

    /**
     * Reads KVPreferences on the IO dispatcher. An empty string counts as no cache.
     */
    private suspend inline fun hasCache(): Boolean = withContext(Dispatchers.IO) {
        return@withContext !KVPreferences.getStringValue(
            CommunityUtils.getCategoryKey(PostTabType.FIND_TAB.type))
            .isNullOrEmpty()
    }

    /**
     * 加载第二层page数据
     */
    private suspend fun loadCommunityPage(tabType: PostTabType, pageNum: Int, pageSize: Int, extra: String) {
        // Each successful reply overwrites the tab's cache, posts the page, updates hasFollow and
        // forwards the posts to the detail handler. A null response is handled like a failure, so
        // the posted code and message are null.
        val response = CommunityRepository.getCommunityPage(null,
            null,
            pageNum,
            pageSize,
            tabType.type,
            null,
            extra)
        if (response != null && response.isSuccessful) {
            // 预处理投票选项
            response.data?.posts?.forEach {
                it?.vote?.prepareVoteOptions()
            }
            response.data?.let {
                KVPreferences.put(CommunityUtils.getCategoryKey(tabType.type),
                    JSON.toJSONString(it))

                innerPageCommunityInfo.postValue(BaseResponse(ErrorCode.OK, response.message, it))

                // 更新关注状态
                val follow = it.hasFollow?.toBooleanStrictOrNull() ?: false
                hasFollow.postValue(follow)

                // 更新帖子内容到详情页
                it.posts?.let { posts -> PostDetailHandler.sendPostDetailMessage(posts) }
            }
        } else {
            innerPageCommunityInfo.postValue(BaseResponse(code = response?.code,
                message = response?.message,
                data = null))
        }
    }

    /**
     * 是否有缓存数据
     */
    fun hasPostCache(tabType: Int?): Boolean {
        // True only when a cached page exists and holds at least one post.
        val info = CommunityUtils.getCommunityPageInfo(tabType) ?: return false
        return info.getPostList().isNotEmpty()
    }

    /**
     * 拉取公共数据第一页
     * 没有缓存时通过监听回调下拉刷新，有缓存时先展示缓存
     */
    suspend fun loadLBSPost(cityCode: Long? = null, tabType: Int?) {
        // With no cache, the listener lets the UI show its pull-to-refresh state. The network
        // request below runs in both cases, and a null tabType falls back to FIND_TAB for it.
        if (!hasPostCache(tabType)) {
            onLBSRefreshListener?.invoke()
        } else {
            // 先从本地拉一页缓存
            loadFirstPagePostCache(tabType)
        }
        // 然后从服务端拉
        loadFirstPagePost(cityCode, tabType ?: PostTabType.FIND_TAB.type)
    }

    /**
     *  加载本地缓存
     */
    private suspend fun loadFirstPagePostCache(tabType: Int?) {
        // Builds the list from the cached page only. The network load replaces it later through
        // submitList.
        val data: MutableList<PostInfo?> = ArrayList()
        //获取缓存数据
        val info = CommunityUtils.getCommunityPageInfo(tabType)
        if (info != null) {
            val list = info.getPostList()
            if (list != null) {
                data.addAll(list)
            }
        }
        topCount = CommunityUtils.getTopPostCount(info)
        if (tabType == PostTabType.FIND_TAB.type) {
            //找搭子tab
            val userInfo = loadRecommendCache()
            // The recommend card is inserted only when the list has at least
            // InterestUserView.POSITION rows and the adapter exists and reports no recommend card
            // yet. A null adapter makes the comparison false.
            if (userInfo != null && data.size >= InterestUserView.POSITION && postAdapter?.haveRecommendUser() == false) {
                data.add(InterestUserView.POSITION, makeRecommendUserInfo(userInfo))
            }
        }
        // The list goes to the adapter on the main thread. The load state is then judged without a
        // reset, so it uses the current curPageNum.
        withContext(Dispatchers.Main) { postAdapter?.submitList(data.filterNotNull()) }
        checkLoadState(data)
    }

    /**
     * 加载网络数据
     */
    suspend fun loadFirstPagePost(cityCode: Long? = null, tabType: Int) {
        val data: MutableList<PostInfo?> = ArrayList()
        // The page request starts at once in viewModelScope. On FIND_TAB it runs alongside the
        // recommend-user and banner fetches, and curPageExtra is cleared first, so the request
        // asks for a first page.
        val responseD = viewModelScope.async {
            curPageExtra = ""
            CommunityRepository.getCommunityPage(null, cityCode, CommunityUtils.START_PAGE_NUM, CommunityUtils.DEFAULT_PAGE_SIZE, tabType, null, curPageExtra)
        }
        if (tabType == PostTabType.FIND_TAB.type) {
            // The recommend user is awaited before the banner request starts, so those two run one
            // after the other and only overlap the page request.
            val userD = viewModelScope.async { getRecommendUser() }
            recommendUser = userD.await()
            val bannerD = viewModelScope.async { getPartnerSquareBanner() }
            mutex.withLock {
                bannerList.clear()
                bannerD.await()?.let {
                    bannerList.addAll(it)
                }
            }

        }
        // 列表数据
        val response = responseD.await()
        // On success the reply is cached, paging state and follow state are updated, top posts get
        // their fold flags, and the banner and recommend placeholders are inserted before the list
        // is submitted.
        if (response != null && response.isSuccessful) {
            topCount = CommunityUtils.getTopPostCount(response.data)
            // 预处理投票选项
            response.data?.posts?.forEach {
                it?.vote?.prepareVoteOptions()
            }
            KVPreferences.put(CommunityUtils.getCategoryKey(tabType), JSON.toJSONString(response.data))
            val followState = response.data?.hasFollow?.toBooleanStrictOrNull() ?: false
            hasFollow.postValue(followState)
            response.data?.let {
                val list = CommunityUtils.getPostList(it)
                if (list != null) {
                    data.addAll(list)
                }
            }
            response.data?.pageCursor?.let {
                curPageCursor = it
            }
            response.data?.extra?.let {
                curPageExtra = it
            }
            response.data?.posts?.let { PostDetailHandler.sendPostDetailMessage(it) }
            // 置顶帖折叠处理
            for (post in data) {
                val isTopPost = post?.isRealTop?.toBooleanStrictOrNull() ?: false
                if (post == null || !isTopPost) {
                    continue
                }
                val isRetract = post.id?.let {
                    TopPostRetractManager.isRetracted(
                        it)
                } ?: false
                if (isRetract) {
                    //已折叠
                    post.isRetract = true
                } else {
                    val needFold = post.id?.let {
                        TopExposureManager.needExposureFold(
                            it)
                    } ?: false
                    if (needFold) {
                        //需要折叠
                        val count = post.id?.let {
                            TopExposureManager.getExposureCount(
                                it)
                        } ?: 0
                        if (count < exposureTimes) {
                            //未达到曝光次数
                            post.id?.let { TopExposureManager.addExposurePost(it) }
                        } else {
                            //已达到曝光次数，执行折叠处理
                            post.id?.let { TopPostRetractManager.addRetractPost(it) }
                            post.isRetract = true
                        }
                    }
                }
            }
            // 插入banner
            if (bannerList.isNotEmpty()) {
                CommunityUtils.bannerCount = 1
                // The banner goes in at index 0 before the recommend card. The POSITION index and
                // the size check below therefore count the banner row.
                data.add(0, makeBannerList(bannerList))
            } else {
                //无banner
                CommunityUtils.bannerCount = 0
            }
            // 找搭子tab 插入推荐用户
            if (recommendUser != null && data.size >= InterestUserView.POSITION && postAdapter?.haveRecommendUser() == false) {
                data.add(InterestUserView.POSITION, makeRecommendUserInfo(recommendUser))
            }
        } else {
            // On failure the error is posted to innerPageCommunityInfo. The method then returns,
            // so the adapter list and loadState stay as they were.
            innerPageCommunityInfo.postValue(BaseResponse(code = response?.code,
                message = response?.message,
                data = null))
            return
        }
        withContext(Dispatchers.Main) { postAdapter?.submitList(data.filterNotNull()) }
        // reset = true restarts numbering, so a full first page sets curPageNum to START_PAGE_NUM
        // + 1 for the next loadMorePost.
        checkLoadState(data, true)
    }

    suspend fun loadMorePost(cityCode: Long?, tabType: Int) {
        val data: MutableList<PostInfo?> = ArrayList()
        // Continues from the stored page number, cursor and extra set by the last first-page or
        // more-page reply.
        val response =
            CommunityRepository.getCommunityPage(null,
                cityCode,
                curPageNum,
                CommunityUtils.DEFAULT_PAGE_SIZE,
                tabType,
                curPageCursor,
                curPageExtra)
        if (response != null && response.isSuccessful) {
            // 预处理投票选项
            response.data?.posts?.forEach {
                it?.vote?.prepareVoteOptions()
            }
            response.data?.let {
                val list = CommunityUtils.getPostList(it)
                if (list != null) {
                    data.addAll(list)
                }
            }
            response.data?.pageCursor?.let {
                curPageCursor = it
            }
            response.data?.extra?.let {
                curPageExtra = it
            }
            response.data?.posts?.let { PostDetailHandler.sendPostDetailMessage(it) }
            // Unlike the first page, this only shows top posts that are already retracted as
            // folded. It does not record exposures.
            for (post in data) {
                val isTopPost = post?.isRealTop?.toBooleanStrictOrNull() ?: false
                if (post != null && isTopPost && post.id?.let { TopPostRetractManager.isRetracted(it) } == true) {
                    post.isRetract = true
                }
            }
            postAdapter?.addAll(data.filterNotNull())
            // Adds the recommend card once the adapter holds enough rows, if it has none yet. This
            // covers first pages that were too short for it.
            if (recommendUser != null && (postAdapter?.items?.size ?: 0) >= InterestUserView.POSITION && postAdapter?.haveRecommendUser() == false) {
                postAdapter?.add(InterestUserView.POSITION, makeRecommendUserInfo(recommendUser))
            }
            checkLoadState(data)
        } else {
            // A failed or null reply moves loadState to Error. The page number and cursor stay the
            // same, so a retry asks for the same page.
            loadState.postValue(LoadState.Error(Exception(response?.message)))
        }
    }

    /**
     * Counts only real posts: placeholder rows that carry recommendUserInfo or bannerList are excluded,
     * so the inserted recommend-user card or banner never makes a page look fuller than it is. Page size is fixed
     * at 10 across all requests.
     */
    private fun checkLoadState(postList: List<PostInfo?>?, reset: Boolean = false) {
        // When the list is null, the count is 0.
        val validSize = postList?.count { it?.recommendUserInfo == null && it?.bannerList == null } ?: 0
        if (reset) curPageNum = CommunityUtils.START_PAGE_NUM
        // Empty on the first page means no content at all (None). A short page, or an empty page
        // after the first, means the end is reached (NotLoading(true)). Only a full page moves to
        // the next page number.
        if (validSize == 0 && curPageNum == CommunityUtils.START_PAGE_NUM) {
            loadState.postValue(LoadState.None)
        } else if (validSize < CommunityUtils.DEFAULT_PAGE_SIZE) {
            loadState.postValue(LoadState.NotLoading(true))
        } else {
            curPageNum++
            loadState.postValue(LoadState.NotLoading(false))
        }
    }

    /**
     * Passes the call straight to the repository and returns its response, which may be null.
     */
    @Suppress("UNUSED")
    suspend fun greetPost(
        postHavanaId: String,
        postId: Long,
    ): BaseResponse<PublicOrDeleteResult>? {
        return CommunityRepository.greetPost(postHavanaId, postId)
    }

    @Suppress("DEPRECATION")
    private suspend inline fun loadRecommendCache(): RecommendUserInfo? = withContext(Dispatchers.IO) {
        val recommendCache = KVPreferences.getStringValue("post_recommend_cache")
        return@withContext if (recommendCache.isNullOrEmpty()) null else {
            JSON.parseObject(recommendCache, RecommendUserInfo::class.java)
        }
    }

    /**
     * Only a successful reply with data is cached and returned. On failure it returns null and
     * does not fall back to the cached user.
     */
    private suspend fun getRecommendUser(): RecommendUserInfo? {
        val response = CommunityRepository.getRecommendUser()
        var recommendUserInfo: RecommendUserInfo? = null
        if (response != null && response.isSuccessful) {
            val info = response.data
            if (info != null) {
                KVPreferences.put("post_recommend_cache", JSON.toJSONString(info))
                recommendUserInfo = info
            }
        }
        return recommendUserInfo
    }

    /**
     * Takes the paging position (cursor and extra) from a page response, so the next loadMore
     * continues after the page that was shown.
     */
    fun updateInnerPageInfo(response: BaseResponse<FindPartnerResourceCode>?) {
        // A null response or null data leaves the paging state unchanged. A null extra becomes an
        // empty string, but a null cursor is stored as null.
        val info = response?.data ?: return
        curPageCursor = info.pageCursor
        curPageExtra = info.extra ?: ""
    }

    /**
     * Posts whatever tab list CommunityUtils has cached, without a network call.
     */
    fun loadCommunityTabCache() = communityTabs.postValue(CommunityUtils.getTabCache())

    suspend fun refreshCommunityTabs() {
        // The default tabs always come first, followed by the tabs from the first resource frame.
        // If the reply holds no frames or no tabs, nothing is posted and the cache is not updated.
        val list: MutableList<CommunityTabResourceCode.CommunityTabInfo> = ArrayList()
        list.addAll(CommunityUtils.defaultTabList)
        val response = CommunityRepository.getCommunityTabs(resourceId, tabFrameId)
        if (response != null && response.isSuccessful && response.data != null) {
            val frames = response.data?.resourceFrameList
            if (frames.isNullOrEmpty()) return
            val tabs =
                frames[0]?.planData?.communityTabs
            if (tabs.isNullOrEmpty()) return
            list.addAll(tabs.filterNotNull())
            communityTabs.postValue(list)
            KVPreferences.put("community_tab_cache", JSON.toJSONString(response.data))
        }
    }

    suspend fun getPartnerSquareBackground() {
        // "-1" is sent when there is no campus id.
        val schoolId = SchoolUtils.getCampusId() ?: "-1"
        val response =
            CommunityRepository.getPartnerSquareBackground(resourceId,
                backgroundFrameId,
                schoolId)
        if (response != null && response.isSuccessful && response.data != null) {
            val frames = response.data?.resourceFrameList
            if (frames.isNullOrEmpty()) return
            val background =
                frames[0]?.planData?.background
            if (background.isNullOrEmpty()) return
            partnerSquareBackground.postValue(background[0]?.url)
        }
    }

    suspend fun getPartnerSquareBanner(): List<BannerInfo>? {
        val schoolId = SchoolUtils.getCampusId() ?: "-1"
        // Only the first resource frame is used. A failed reply returns null and leaves
        // bannerCount unchanged. A frame with no banners sets it to 0, and a frame with banners
        // sets it to 1 and returns them without null entries.
        val response = CommunityRepository.getPartnerSquareBanner(resourceId, bannerFrameId, schoolId)
        var bannerList: List<BannerInfo>? = null
        if (response != null && response.isSuccessful && response.data != null) {
            val infoList = response.data?.resourceFrameList
            if (infoList.isNullOrEmpty()) return null
            val banner = infoList[0]?.planData?.banner
            if (banner == null || banner.isEmpty()) {
                bannerCount = 0
                return null
            }
            bannerCount = 1
            bannerList = banner.filterNotNull()
        }
        return bannerList
    }

    /**
     * 构造一个userInfo对象
     */
    private fun makeRecommendUserInfo(recommendUser: RecommendUserInfo?): PostInfo {
        // A placeholder row that carries only the recommend user. checkLoadState leaves it out of
        // the real post count.
        val info = PostInfo.empty()
        info.recommendUserInfo = recommendUser
        return info
    }

    private fun makeBannerList(banners: List<BannerInfo>): PostInfo {
        // A placeholder row that carries the whole banner list as one list item.
        val info = PostInfo.empty()
        info.bannerList = banners
        return info
    }

    /**
     * 更新学生认证信息
     */
    fun updateStudentAuthInfo() {
        UserCenter.updateCommunityAuthInfo()
    }
}
