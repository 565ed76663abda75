/*
 * Drives a feed of community posts: it loads the tab bar, the first page of posts, later pages,
 * cached copies, and a recommended-users entry spliced into the list, then publishes the results
 * through LiveData and an attached list adapter. Network calls go through PostRepository, and
 * successful responses are serialized to LocalCache so a later start can show cached data before
 * the request returns. The paging state in pageCursor, extra and pageIndex is shared by
 * loadFirstPagePost and loadMorePost. The first-page load resets it, and each successful response
 * replaces the cursor and extra used for the next page. setAdapter must be called before loading,
 * because the adapter calls below are null-safe and do nothing without one.
 */
package com.tmall.campus.community.community

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.community.PostTabType
import com.tmall.campus.community.community.adapter.LBSPostAdapter
import com.tmall.campus.community.community.bean.CommunityTabResourceCode
import com.tmall.campus.community.post.bean.PublicOrDeleteResult
import com.tmall.campus.community.recommend.widget.InterestUserView
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.RecommendUserInfo
import app.shared.common.feature.list.state.LoadState
import app.shared.common.feature.top.record.ExposureCounter
import app.shared.common.feature.top.record.RetractStore
import app.shared.common.config.AbTestConfig
import app.shared.common.config.cache.LocalCache
import app.shared.common.net.response.ApiResponse
import app.shared.common.post.PostCache
import app.shared.common.post.PostDataHelper
import app.shared.common.post.repository.PostRepository
import app.shared.common.post.util.PostListUtil
import app.shared.common.settings.LocalConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class CommunityViewModel: ViewModel() {
    /**
     * Receives the response's hasFollow string; anything other than exactly "true" or "false", or
     * a missing value, posts false.
     */
    val followLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Cursor from the last successful page response; it is sent back by loadMorePost and kept
     * unchanged when a response carries none.
     */
    private var pageCursor: String ?= null
    /**
     * Opaque paging token that round-trips to the server; the first-page load clears it to ""
     * before requesting.
     */
    private var extra: String = ""
    /**
     * Page count derived by PostCache from the latest first-page response or cached list; only
     * this class can write it.
     */
    var pageCount = 0
        private set

    /**
     * Carries full responses for loadCommunityPage and cached data for refreshChildCommunityPage;
     * loadFirstPagePost posts here only on failure, with null data.
     */
    val responseLiveData = MutableLiveData<ApiResponse<FindPartnerResourceCode>>()
    val tabsLiveData: MutableLiveData<List<CommunityTabResourceCode.CommunityTabInfo>> = MutableLiveData()

    //当前页码
    private var pageIndex = 1
    /**
     * Set only by the first-page load on the find tab and reused by loadMorePost, so later pages
     * of that tab also get the slot.
     */
    private var recommendUser: RecommendUserInfo? = null
    /**
     * Invoked by loadLBSPost when no cached posts exist, before the network load starts.
     */
    var emptyCallback:(() -> Unit)? = null
    private var _loadStateLiveData = MutableLiveData<LoadState>()
    val loadStateLiveData: MutableLiveData<LoadState>
        get() = _loadStateLiveData
    /**
     * Number of exposures after which a real top post is retracted; it defaults to 3 when the
     * config key is absent.
     */
    private val topExposureTimes = LocalConfig.getInt("toppost_exposure_times", 3)

    private var adapter: LBSPostAdapter? = null

    fun setAdapter(adapter: LBSPostAdapter) {
        this.adapter = adapter
    }

    /**
     * The two codes are picked by the A/B version: version 0 gets the first value and any other
     * version gets the second.
     */
    private fun getBannerCode(): String {
        return if (AbTestConfig.getVersion() == 0) {
            "200"
        } else {
            "165"
        }
    }

    private fun getBannerCodeAlt(): String {
        return if (AbTestConfig.getVersion() == 0) {
            "85"
        } else {
            "77"
        }
    }

    fun postCommunityTabs() {
        // Posts whatever PostCache currently holds, so the UI can show tabs before
        // refreshCommunityTabs finishes.
        tabsLiveData.postValue(PostCache.getCachedTabs())
    }

    /**
     * The published list is the default tabs followed by the non-null tabs from the first resource
     * frame.
     */
    suspend fun refreshCommunityTabs() {
        val communityTabs = ArrayList<CommunityTabResourceCode.CommunityTabInfo>()
        val cachedTabs = ArrayList<CommunityTabResourceCode.CommunityTabInfo>()
        cachedTabs.addAll(PostCache.getDefaultTabs())
        // 如果横条资源位接口请求成功，则更新横条缓存
        val response = PostRepository.getCommunityTabs(getBannerCodeAlt(), getBannerCode())
        val dynamicTabs = response?.data?.resourceFrameList?.getOrNull(0)?.planData?.communityTabs
        // On failure, or when the frame has no tabs, nothing is posted and the cache is left
        // alone, so the earlier list stays visible.
        if (response?.isSuccess == true && response.data != null && !dynamicTabs.isNullOrEmpty()) {
            communityTabs.addAll(cachedTabs)
            communityTabs.addAll(dynamicTabs.filterNotNull())
            tabsLiveData.postValue(communityTabs)
            // Stores the whole response data rather than the merged list, so a later read has to
            // parse the full response shape.
            LocalCache.put(
                "community_tab_cache",
                JSON.toJSONString(response.data)
            )
        }
    }

    /**
     * True only when posts for the find tab are cached and PostCache still reports the cache as
     * valid; the check runs on the IO dispatcher.
     */
    suspend fun hasCache(): Boolean {
        return withContext(Dispatchers.IO) {
            PostCache.getCachedPosts(PostTabType.FIND_TAB.type) != null
                    && PostCache.isCacheValid()
        }
    }

    /**
     * Any failure, including a stored value that is not a String or JSON that does not parse,
     * yields null instead of throwing.
     */
    suspend fun loadRecommendCache(): RecommendUserInfo? {
        return withContext(Dispatchers.IO) {
            try {
                val cache = LocalCache.get(
                    "post_recommend_cache", ""
                ) as String
                if (cache.isNotBlank()) {
                    JSON.parseObject(cache, RecommendUserInfo::class.java)
                } else null
            } catch (_: Exception) { null }
        }
    }

    /**
     * 发现TAB 第一页推荐关注数据，请求成功时写入本地缓存
     */
    private suspend fun getRecommendUser(): RecommendUserInfo? {
        // Only a successful response with non-null data is cached and returned; every other case
        // returns null and keeps the old cache.
        val response = PostRepository.getRecommendUser()
        if (response?.isSuccess == true) {
            // 网络层成功
            return response.data?.also { info ->
                LocalCache.put(
                    "post_recommend_cache",
                    JSON.toJSONString(info)
                )
            }
        }
        return null
    }


    /**
     * Passes the call straight to the repository; the caller interprets the result.
     */
    suspend fun publicOrDeletePost(id: String, type: Long) : ApiResponse<PublicOrDeleteResult>? {
        return PostRepository.publicOrDeletePost(id, type)
    }


     //判断是否有缓存
    fun hasCachedPosts(type: Int?): Boolean {
        // A cache entry whose post list is empty counts as no cache.
        val cachedHomePosts = PostCache.getCachedPosts(type) ?: return false
        return PostListUtil.getPosts(cachedHomePosts).isNotEmpty()
    }

    /**
     * 首次进入时获取帖子缓存
     */
    private suspend fun loadFirstPagePostCache(type: Int?) {
        // Builds the list shown before the network returns: the cached posts, plus the cached
        // recommended-users slot on the find tab.
        val posts = ArrayList<PostInfo>()
        val cachedHomePosts = PostCache.getCachedPosts(type)
        val cachedPosts = cachedHomePosts?.let { PostListUtil.getPosts(it) }
        if (cachedPosts != null) {
            posts.addAll(cachedPosts)
        }
        // pageCount comes from the cached response, so it reflects the cached page until the
        // network load overwrites it.
        pageCount = PostCache.getPageCount(cachedHomePosts)
        // 【发现】TAB：缓存路径也尝试读取推荐关注用户并插入 slot post
        if (type == PostTabType.FIND_TAB.type) {
            val cachedRecommend = loadRecommendCache()
            if (cachedRecommend != null) {
                // Inserts only when the list reaches the insert position and that position does
                // not already hold a recommend post. For example, with a position of 3 and 3
                // posts, getOrNull(3) is null, so the slot is appended.
                if (posts.size >= InterestUserView.getInsertPosition()) {
                    val slotPost = posts.getOrNull(InterestUserView.getInsertPosition())
                    if (slotPost?.recommendUserInfo == null) {
                        posts.add(InterestUserView.getInsertPosition(), buildRecommendPost(cachedRecommend))
                    }
                }
            }
        }
        // Adapter calls are switched to the main thread because this function can run on a
        // background dispatcher.
        withContext(Dispatchers.Main) {
            adapter?.a(true)
            adapter?.submitList(posts)
        }
        // Posted without isFirst, so pageIndex is not reset by the cached load.
        postLoadState(posts)
    }

    suspend fun loadFirstPagePost(cityCode: Long?, type: Int) {
        val posts = ArrayList<PostInfo>()
        // The post request is started first, so it runs while the recommended-users request below
        // is in progress.
        val request = viewModelScope.async {
            // 首次加载时清空 extra
            extra = ""
            pageCursor = null
            PostRepository.getPosts(
                null,
                cityCode,
                1,
                10,
                type,
                extra = extra
            )
        }
        // 【发现】TAB：仅 [FIND_TAB] 并行请求推荐关注用户
        if (type == PostTabType.FIND_TAB.type) {
            // Only the find tab fetches recommendations. For other tabs, recommendUser is
            // cleared.
            val recommendRequest = viewModelScope.async { getRecommendUser() }
            recommendUser = recommendRequest.await()
        } else {
            recommendUser = null
        }

        val response = request.await()
        // Recomputed before the success check, so a failed response also updates pageCount.
        pageCount = PostCache.getPageCount(response?.data)
        if (response?.isSuccess == true) {
            val postResourceCode = response.data
            postResourceCode?.posts?.forEach {
                it?.vote?.prepareVoteOptions()
            }
            LocalCache.put(
                PostCache.getCacheKey(type),
                JSON.toJSONString(response.data)
            )
            // As with followLiveData, only a strict "true" counts as followed.
            val followed = postResourceCode?.hasFollow?.toBooleanStrictOrNull() ?: false
            followLiveData.postValue(followed)
            val fragmentData = postResourceCode?.let { PostCache.getPostList(it) }
            if (fragmentData != null) {
                posts.addAll(fragmentData)
            }
            postResourceCode?.pageCursor?.let {
                pageCursor = it
            }

            postResourceCode?.extra?.let {
                extra = it
            }

            postResourceCode?.posts?.let { PostDataHelper.processPosts(it) }

            // Top-post retraction applies only to posts whose isRealTop is exactly "true". A post
            // already retracted is flagged and skipped. When ExposureCounter.check passes, a count
            // at or above topExposureTimes (3 by default) marks the post retracted and flags it,
            // and a lower count records one more exposure.
            for (post in posts) {
                if (post.isRealTop?.toBooleanStrictOrNull() == true) {
                    if (post.id?.let { RetractStore.isRetracted(it) } == true) {
                        post.isRetract = true
                        continue
                    }
                    if (post.id?.let { ExposureCounter.check(it) } == true) {
                        if ((post.id?.let { ExposureCounter.count(it) } ?: 0) >= topExposureTimes) {
                            post.id?.let { RetractStore.markRetracted(it) }
                            post.isRetract = true
                        } else if ((post.id?.let { ExposureCounter.count(it) } ?: 0) < topExposureTimes) {
                            post.id?.let { ExposureCounter.record(it) }
                        }
                    }
                }
            }
        } else {
            // Failure skips the adapter update and the load state, so the cached list stays on
            // screen and only the error response is published.
            responseLiveData.postValue(ApiResponse(response?.code, response?.message, null))
            return
        }

        // 【发现】TAB：在第一页数据中插入推荐关注用户 slot post
        if (recommendUser != null && posts.size >= InterestUserView.getInsertPosition()) {
            // Inserted after the retraction loop, so the synthetic post never passes through
            // top-post handling.
            posts.add(InterestUserView.getInsertPosition(), buildRecommendPost(recommendUser!!))
        }

        withContext(Dispatchers.Main) {
            adapter?.a(true)
            adapter?.submitList(posts)
        }

        // isFirst resets pageIndex to 1 before counting, so a full first page moves the next
        // loadMorePost request to page 2.
        postLoadState(posts, true)


    }

    suspend fun loadMorePost(cityCode: Long?, type: Int) {
        val posts = ArrayList<PostInfo>()
        // Sends pageIndex together with the cursor and extra left by the previous successful load.
        val response = PostRepository.getPosts(
            null,
            cityCode,
            pageIndex,
            10,
            type,
            pageCursor,
            extra
        )


        if (response?.isSuccess == true) {
            val postResourceCode = response.data
            postResourceCode?.posts?.forEach {
                it?.vote?.prepareVoteOptions()
            }
            val fragmentData = postResourceCode?.let { PostCache.getPostList(it) }
            if (fragmentData != null) {
                posts.addAll(fragmentData)
            }
            postResourceCode?.pageCursor?.let {
                pageCursor = it
            }

            postResourceCode?.extra?.let {
                extra = it
            }

            postResourceCode?.posts?.let { PostDataHelper.processPosts(it) }

            // Later pages only apply retractions that are already stored; exposures are not
            // counted here.
            for (post in posts) {
                if (post.isRealTop?.toBooleanStrictOrNull() == true
                    && post.id?.let { RetractStore.isRetracted(it) } == true) {
                    post.isRetract = true
                }
            }
        } else {
            // A failure leaves pageIndex, cursor and extra unchanged, so a retry requests the same
            // page.
            _loadStateLiveData.postValue(LoadState.Error(Exception(response?.message)))
            return
        }

        adapter?.a(posts)

        // 【发现】TAB：分页数据中同样插入推荐关注用户（append 路径）
        recommendUser?.let {
            // The position check uses the adapter's whole list after the append, not just this
            // page. A list that was too short on page one can gain the slot once later pages fill
            // it.
            val currentCount = adapter?.b()?.size ?: 0
            if (currentCount >= InterestUserView.getInsertPosition()) {
                val slotPost = adapter?.b()?.getOrNull(InterestUserView.getInsertPosition())
                if (slotPost?.recommendUserInfo == null) {
                    adapter?.a(InterestUserView.getInsertPosition(), buildRecommendPost(it))
                }
            }
        }

        // Counts only this page's real posts, so the adapter's total list does not affect the
        // end-of-list decision.
        postLoadState(posts)
    }

    /**
     * 将 RecommendUserInfo 包装成一条仅携带 recommendUserInfo 字段的 [PostInfo]。
     */
    private fun buildRecommendPost(recommend: RecommendUserInfo): PostInfo {
        // All other fields are null, so code that reads this item must look for recommendUserInfo
        // first.
        return PostInfo(
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null,
            recommendUserInfo = recommend
        )
    }

    /**
     * Cached find-tab data is posted first only when the cache is valid, and the network load
     * follows either way.
     */
    suspend fun refreshChildCommunityPage(tabType: PostTabType, curPage: Int, pageSize: Int) {
        if (hasCache()) {
            PostCache.getCachedPosts(PostTabType.FIND_TAB.type)?.let {
                responseLiveData.postValue(ApiResponse(ErrorCode.OK, null, it))
            }
        }
        loadCommunityPage(tabType, curPage, pageSize, "")
    }

    private suspend fun loadCommunityPage(tabType: PostTabType, curPage: Int, pageSize: Int, bannerCode: String) {
        // bannerCode is passed as extra, and paging state is neither read nor updated here.
        val response = PostRepository.getPosts(null, null, curPage, pageSize, tabType.type, extra = bannerCode)
        if (response?.isSuccess == true) {
            val postResourceCode = response.data
            postResourceCode?.let {
                it.posts?.forEach {
                    it?.vote?.prepareVoteOptions()
                }
                // The response is cached under the tab's own key before it is posted, so the next
                // hasCache or tab read sees fresh data.
                LocalCache.put(
                    PostCache.getCacheKey(tabType.type), JSON.toJSONString(response.data)
                )
                responseLiveData.postValue(ApiResponse(ErrorCode.OK, response.message, response.data))
                val hasFollow = postResourceCode?.hasFollow?.toBooleanStrictOrNull() ?: false
                followLiveData.postValue(hasFollow)
                postResourceCode?.posts?.let { PostDataHelper.processPosts(it) }
            }
        } else {
            // Failure forwards the code and message with null data, and no cache is written.
            responseLiveData.postValue(ApiResponse(response?.code, response?.message, null))
        }
    }
    suspend fun loadLBSPost(cityCode: Long?, tabType: Int?) {
        // Shows cached posts at once when they exist, otherwise signals empty, and then always
        // loads page one from the network.
        val has = hasCachedPosts(tabType)
        if (!has) {
            emptyCallback?.invoke()
        } else {
            loadFirstPagePostCache(tabType)
        }
        // A null tab type falls back to the find tab for the request, while the cache lookup above
        // uses the null type.
        loadFirstPagePost(cityCode, tabType ?: PostTabType.FIND_TAB.type)
    }

    private fun postLoadState(posts: List<PostInfo>?, isFirst: Boolean = false) {
        // 推荐关注 PostInfo（recommendUserInfo != null）不是真实帖子，计算 size 前剔除
        val size = posts?.filter { it.recommendUserInfo == null }?.size ?: 0
        // Recommend slot posts are not real posts, so they are filtered out of the size before
        // this check.
        if (isFirst) {
            pageIndex = 1
        }
        // Empty is posted only while on page 1. An empty later page falls through to
        // NotLoading(true) instead.
        if (size == 0 && pageIndex == 1) {
            // 首页没有任何帖子
            _loadStateLiveData.postValue(LoadState.Empty)
            return
        }
        when {
            // Fewer than 10 real posts, the page size requested, ends paging without advancing
            // pageIndex. For example, 7 posts post NotLoading(true).
            size < 10 -> _loadStateLiveData.postValue(LoadState.NotLoading(true))
            else -> {
                // A full page advances pageIndex, so 10 posts on page 1 make the next loadMorePost
                // request page 2.
                pageIndex++
                _loadStateLiveData.postValue(LoadState.NotLoading(false))
            }
        }
    }

    companion object

}
