/*
 * Holds the state for a topic detail screen and loads it through CommunityRepository, publishing
 * results to LiveData with postValue from coroutines. Topic detail pages are fetched with a server
 * cursor. A successful first page is written to a disk cache, and a failed first page is replaced
 * by that cache when one exists. The vote rank and the user's best vote post both read the stage
 * picked by curStageIndex from the delivered topicDetailInfo, so they do nothing useful until a
 * topic detail has arrived. loadFinish reports when the vote-post lookup ends, whatever the
 * outcome.
 */
package com.tmall.campus.community.topic.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.community.PostDetailHandler
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.post.PostDetailCacheHelper
import com.tmall.campus.community.post.bean.PublicOrDeleteResult
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.community.topic.bean.VoteRankResponse
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.launch

class TopicDetailViewModel : ViewModel() {
    val curStageIndex: MutableLiveData<Int> = MutableLiveData()
    /**
     * Local page counter starting at START_PAGE (1); getTopicDetailData reads it only through
     * isFirstPage to decide whether to write the cache.
     */
    var page: Int = START_PAGE

    val topicDetailInfo: MutableLiveData<BaseResponse<TopicResourceCode>> = MutableLiveData()
    val topicRankData: MutableLiveData<BaseResponse<VoteRankResponse>> = MutableLiveData()
    val rankLoadState: MutableLiveData<LoadState> = MutableLiveData()
    val postInfo: MutableLiveData<PostInfo> = MutableLiveData()
    var loadFinish = MutableLiveData<Boolean>()

    /**
     * Cleared when pageNum is 1 and replaced only by a successful response that carries a cursor,
     * so a failed or cursor-less page keeps the previous value.
     */
    private var curPageCursor: String? = null
    var isRefreshing = false
    /**
     * Number of rank pages loaded successfully so far; 0 means none.
     */
    var rankCurrentPage = 0
    var topCount: Int = 0

    fun reset() {
        page = START_PAGE
    }

    fun nextPage() {
        page++
    }

    fun isFirstPage() = page == START_PAGE

    suspend fun greetPost(
        postHavanaId: String,
        postId: Long
    ): BaseResponse<PublicOrDeleteResult>? =
        CommunityRepository.greetPost(postHavanaId = postHavanaId, postId = postId)

    /**
     * 是否存在缓存
     */
    fun hasCache(topicId: String?): Boolean {
        // Key is the prefix plus the id, e.g. "topicdetail" + "42" gives "topicdetail42"; a null
        // or blank id never reaches the cache.
        if (!topicId.isNullOrBlank()) {
            return PostDetailCacheHelper.hasCacheForKey(TOPIC_DETAIL + topicId)
        }
        return false
    }

    /**
     * 加载缓存
     */
    fun loadFirstTopicDetailCache(topicId: String) {
        // With the disk cache closed nothing is posted at all, so observers get no value from this
        // call.
        if (!PostDetailCacheHelper.isDiskCacheOpen()) {
            return
        }
        // A null or unparseable cache string posts null so observers stop waiting; a blank string
        // posts nothing.
        val cacheStr = PostDetailCacheHelper.getString(TOPIC_DETAIL + topicId)
        if (cacheStr == null) {
            topicDetailInfo.postValue(null)
            return
        }
        try {
            if (!cacheStr.isBlank()) {
                JSON.parseObject(
                    cacheStr,
                    TopicResourceCode::class.java
                )?.apply {
                    // Wraps the cached data in an OK response whose message CACHE_DATA lets
                    // observers tell it apart from a network result.
                    val response = BaseResponse(
                        code = ErrorCode.OK,
                        message = CACHE_DATA,
                        data = this
                    )
                    topicDetailInfo.postValue(response)
                }
            }
        } catch (e: Exception) {
            topicDetailInfo.postValue(null)
        }
    }

    suspend fun getTopicDetailData(
        havanaId: String?,
        topicId: String,
        campusAreaId: String?,
        cityCode: Long?,
        pageNum: Int?,
        pageSize: Int?,
        address: String,
        isCheckCache: Boolean = false,
        actType: String? = null
    ) {
        // Read per address with a default of true and set to false after the first success, so
        // only requests before the first success for an address send true.
        val validPv = KVPreferences.get("${address}" + KEY_VALID_PV, true)
        // Page 1 starts over without a cursor, so a refresh is not continued from an older list
        // position.
        if (pageNum == 1) {
            curPageCursor = null
        }
        val response = CommunityRepository.getTopicDetail(
            havanaId = havanaId,
            topicId = topicId,
            campusAreaId = campusAreaId,
            cityCode = cityCode,
            pageNum = pageNum,
            pageSize = pageSize,
            validPv = validPv,
            pageCursor = curPageCursor,
            actType = actType
        )
        if (response?.isSuccessful() == true) {
            response.data?.postTabVO?.posts?.forEach {
                it?.vote?.prepareVoteOptions()
            }
            KVPreferences.put("${address}" + KEY_VALID_PV, false)
            response.data?.postTabVO?.posts?.apply {
                PostDetailHandler.sendPostDetailMessage(this)
            }
            response.data?.postTabVO?.pageCursor?.let {
                curPageCursor = it
            }
            // Uses the page field, not pageNum, so the caller must keep page in step for the cache
            // to hold the first page.
            if (isCheckCache && isFirstPage()) {
                PostDetailCacheHelper.put(TOPIC_DETAIL + topicId, JSON.toJSONString(response.data))
            }
            topicDetailInfo.postValue(response)
        } else {
            // On a first-page failure with a cache, the cache result is posted instead of the
            // failed response. Any other failure posts the response as it is, possibly null.
            if (pageNum == 1 && hasCache(topicId)) {
                loadFirstTopicDetailCache(topicId)
            } else {
                topicDetailInfo.postValue(response)
            }
        }
    }


    suspend fun loadTopicRankPage(isFirstPage: Boolean = false) {
        val topicDetail = topicDetailInfo.value?.data
        // An index out of range, or a stage without a voteId, returns without posting a response
        // or a load state.
        val stage = topicDetail?.actStageList?.getOrNull(curStageIndex.value ?: 0)
        val voteId = stage?.voteId?.toString()
        if (voteId.isNullOrBlank()) {
            return
        }

        if (isFirstPage) {
            rankCurrentPage = 0
        } else {
            rankLoadState.postValue(LoadState.Loading)
        }
        // Pages are 1-based. After two successful pages rankCurrentPage is 2, so page 3 is
        // requested.
        val pageStart = rankCurrentPage + 1
        val response = CommunityRepository.getVoteRankPage(voteId, pageStart, DEFAULT_RANK_PAGE_SIZE)
        if (response?.isSuccessful() == true) {
            ++rankCurrentPage
            // After the fifth success rankCurrentPage is 5, so hasNext is false even if the server
            // reports more. NotLoading(true) then marks the end of the list.
            val hasNext = rankCurrentPage < 5 && (response.data?.hasMore ?: false) // 排行榜最多5页
            rankLoadState.postValue(LoadState.NotLoading(!hasNext))
        } else if (!isFirstPage) {
            rankLoadState.postValue(LoadState.Error(Exception(response?.message)))
        }
        // Posted on every path that reaches here, including failures and a null response.
        topicRankData.postValue(response)
    }

    fun getCurrentStage(): TopicResourceCode.ActStage? {
        return topicDetailInfo.value?.data?.actStageList
            ?.getOrNull(curStageIndex.value ?: 0)
    }

    /**
     * loadFinish is posted true on every path; postInfo is set only on success.
     */
    suspend fun loadPostInfo(postId: Long?) {
        if (postId == null) {
            loadFinish.postValue(true)
            return
        }
        val response = CommunityRepository.getPostDetail(postId, START_PAGE, DEFAULT_PAGE_SIZE, true)
        if (response?.isSuccessful() == true) {
            postInfo.postValue(response.data)
        }
        loadFinish.postValue(true)
    }

    fun getUserVotePost(userId: String) {
        viewModelScope.launch {
            val topicDetail = topicDetailInfo.value?.data
            val stage = topicDetail?.actStageList
                ?.getOrNull(curStageIndex.value ?: 0)
            val voteId = stage?.voteId
            // A non-numeric topicId becomes null and is treated like a missing field.
            val mainTopicId = stage?.topicId?.toLongOrNull()
            val stageIdx = stage?.stageIdx?.toLong()
            if (voteId == null || mainTopicId == null || stageIdx == null) {
                loadFinish.postValue(true)
                return@launch
            }
            CommunityRepository.getUserVoteOptionBest(
                userId,
                voteId,
                mainTopicId,
                stageIdx
            )
                .let {
                    if (it?.isSuccessful() == true) {
                        val postId = it.data?.postId
                        // A null postId still ends with loadFinish true through loadPostInfo.
                        loadPostInfo(postId)
                    } else {
                        loadFinish.postValue(true)
                    }
                }
        }
    }

    companion object {
        const val TOPIC_DETAIL = "topicdetail"
        const val KEY_VALID_PV = "validPv"
        const val DEFAULT_PAGE_SIZE = 10
        const val START_PAGE = 1
        const val CACHE_DATA = "cacheData"
        const val DEFAULT_RANK_PAGE_SIZE = 20
    }
}
