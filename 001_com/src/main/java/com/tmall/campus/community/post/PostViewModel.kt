/*
 * Backs a post detail screen: it loads the post from a disk cache or the network, pages its
 * comments into a CommentAdapter, and pages a comment's replies and a flower rank board. It also
 * sends praise, follow and vote requests and fetches inspiration and AI photo details. Results go
 * out through LiveData via postValue, so work can run off the main thread, while comment lists are
 * pushed into the adapter on the Main dispatcher. The three page counters are state shared across
 * calls, and checkLoadState advances curPageNum only after a full page. Call setCommentAdapter
 * before any comment load, or fetched comments are dropped, and run a first-page load before
 * loadMoreComment.
 */
package com.tmall.campus.community.post

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.api.CommunityApiService
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.community.portrait.bean.InspirationResource
import com.tmall.campus.community.post.adapter.CommentAdapter
import com.tmall.campus.community.post.bean.CommentDetailResult
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.community.post.bean.PublicOrDeleteResult
import com.tmall.campus.community.post.bean.SendFlowerBoardInfo
import com.tmall.campus.community.post.track.PostDetailTracker
import com.tmall.campus.ui.R
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.bean.FollowType
import com.tmall.campus.ui.bean.PostAttentionResult
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostVoteResult
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.UUIDGenerator
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PostViewModel : ViewModel() {
    companion object {
        /**
         * A page that returns fewer items than its page size counts as the last page.
         */
        const val DEFAULT_PAGE_SIZE = 10
        const val DEFAULT_FLOWER_BOARD_PAGE_SIZE = 20
        const val DEFAULT_START_PAGE_NUM = 1
    }

    /**
     * While this is null, every comment list that is fetched is discarded, because each adapter
     * call is null-safe.
     */
    var commentAdapter: CommentAdapter? = null
    /**
     * Invoked only from loadFirstPageComment, when loading is requested and no cached copy of the
     * post exists.
     */
    var onLoadingAnimStart: (()-> Unit)?= null

    /**
     * 标记是否达到加载上限
     */
    var totalLimit: Boolean = false

    /**
     * Can receive null when there is neither a cache entry nor outer info, or a response whose
     * data is null when the request fails.
     */
    var postDetailInfo = MutableLiveData<BaseResponse<PostInfo>>()
    var loadState = MutableLiveData<LoadState>()
    val commentDetailResult = MutableLiveData<CommentDetailWrapper>()
    val postAttentionLiveData = MutableLiveData<PostAttentionResult>()
    val postVoteLiveData = MutableLiveData<PostVoteResult>()
    val postTemplate = MutableLiveData<PostTemplate.CustomPublishTemplate>()
    val flowerBoardResult = MutableLiveData<SendFlowerBoardInfo>()
    val inspirationLiveData = MutableLiveData<BaseResponse<InspirationResource>>()
    val aiRealDetailLiveData = MutableLiveData<BaseResponse<AIPhotoDetailResource>>()
    /**
     * The page number that loadMoreComment asks for next. Cache loads and first-page network loads
     * reset it to 1.
     */
    private var curPageNum = DEFAULT_START_PAGE_NUM
    /**
     * Goes up by one after each child-comment page is posted. Any value above 1 makes the next
     * response append to the list already held.
     */
    private var curDetailPageNum = DEFAULT_START_PAGE_NUM
    /**
     * Follows the same rules as curDetailPageNum, but for the flower rank board.
     */
    private var curFlowerPageNum = DEFAULT_START_PAGE_NUM

    fun loadPostTemplate() {
        postTemplate.postValue(PostUtils.getCustomTemplate())
    }

    @JvmName("setCommentAdapterOf") fun setCommentAdapter(commentAdapter: CommentAdapter) {
        this.commentAdapter = commentAdapter
    }


    /**
     * hasMore is true only when the last page was full.
     */
    class CommentDetailWrapper(val result: CommentDetailResult, val hasMore: Boolean)

    /**
     * A null postId gives false.
     */
    fun hasCache(postId: String?) = postId?.run { PostDetailCacheHelper.hasCacheForKey(this) } ?: false

    /**
     * Returns without posting anything if the disk cache is closed. On a miss it posts
     * outerPostInfo wrapped as OK, or null if there is none. On a hit it posts the cached post,
     * replaces the adapter list with its non-null comments and updates paging. For example, 10
     * cached comments leave curPageNum at 2.
     */
    suspend fun loadFirstPageCache(postId: Long, preload: String?, outerPostInfo: PostInfo?) {
        if (!PostDetailCacheHelper.isDiskCacheOpen()) {
            return
        }
        curPageNum = DEFAULT_START_PAGE_NUM
        val footerList = ArrayList<PostInfo.Comment>()
        // The `as` cast throws ClassCastException if the key holds an object that is not a
        // PostInfo.
        val postInfo = PostDetailCacheHelper.getObject(postId.toString()) as PostInfo?
        if (postInfo?.preloadTag == true) {
            PostDetailTracker.reportHitCacheSuccess(JSON.toJSONString(postInfo))
        }
        if (postInfo == null) {
            // Only the exact string "true" reports a miss. Values such as "TRUE", "1" or null do
            // not.
            if (preload?.toBooleanStrictOrNull() == true) {
                PostDetailTracker.reportHitCacheFailed(postId.toString())
            }
            if (outerPostInfo != null) {
                postDetailInfo.postValue(BaseResponse(ErrorCode.OK, null, outerPostInfo))
            } else {
                postDetailInfo.postValue(null)
            }
            return
        }
        postDetailInfo.postValue(BaseResponse(ErrorCode.OK, null, postInfo))
        postInfo.comments?.forEach { element ->
            element?.let { comment ->
                footerList.add(comment)
            }
        }
        // The adapter is changed on Main because this suspend function may be called from a
        // background dispatcher.
        withContext(Dispatchers.Main) {
            commentAdapter?.isStateViewEnable = true
            commentAdapter?.submitList(footerList)
        }
        checkLoadState(footerList)
    }

    /**
     * Always fetches page 1. On failure it posts the code and message with null data and leaves
     * the adapter and loadState as they were.
     */
    suspend fun loadFirstPageComment(
        postId: Long,
        isShowLoading: Boolean = false
    ) {
        // The loading animation is skipped when a cached copy exists, because that copy is
        // presumably already on screen.
        if (!PostDetailCacheHelper.hasCacheForKey(postId.toString()) && isShowLoading) {
            onLoadingAnimStart?.invoke()
        }
        val footerList = ArrayList<PostInfo.Comment>()
        CommunityRepository.getPostDetail(postId, DEFAULT_START_PAGE_NUM, DEFAULT_PAGE_SIZE).let { network ->
            if (network == null || !network.isSuccessful()) {
                postDetailInfo.postValue(BaseResponse(network?.code, network?.message, null))
                return
            }
            // Vote options are prepared before the data is posted and cached, so observers and
            // later cache reads see the prepared form.
            network.data?.vote?.prepareVoteOptions()
            postDetailInfo.postValue(BaseResponse(ErrorCode.OK, data = network.data, message = "networkData"))
            // Overwrites the cache entry so that the next loadFirstPageCache shows this fresh
            // copy.
            PostDetailCacheHelper.put(postId.toString(), network.data)
            network.data?.comments?.forEach { element ->
                element?.let { comment ->
                    footerList.add(comment)
                }
            }
            withContext(Dispatchers.Main) {
                commentAdapter?.isStateViewEnable = true
                commentAdapter?.submitList(footerList)
            }
            checkLoadState(footerList, true)
        }
    }


    /**
     * Requests page curPageNum and appends it to the adapter. On failure it posts LoadState.Error
     * carrying the server message and does not advance the page.
     */
    suspend fun loadMoreComment(postId: Long) {
        val footerList = ArrayList<PostInfo.Comment>()
        CommunityRepository.getPostDetail(postId, curPageNum, DEFAULT_PAGE_SIZE).let { network ->
            if (network == null || !network.isSuccessful()) {
                loadState.postValue(LoadState.Error(Exception(network?.message)))
                return
            }

            network.data?.comments?.forEach { element ->
                element?.let { comment ->
                    footerList.add(comment)
                }
            }
            withContext(Dispatchers.Main) {
                commentAdapter?.addAll(footerList)
            }
            checkLoadState(footerList)
        }
    }

    /**
     * Works out paging from the size of the last page. An empty list on page 1 gives None, meaning
     * there are no comments. A full page of 10 moves curPageNum from 1 to 2 and posts
     * NotLoading(false), so more can load. Seven items post NotLoading(true). A null list, or an
     * empty list on a later page, also ends paging.
     */
    private fun checkLoadState(commentList: List<PostInfo.Comment>?, reset: Boolean = false) {
        if (reset) {
            curPageNum = DEFAULT_START_PAGE_NUM
        }
        if (commentList?.isEmpty() == true && curPageNum == DEFAULT_START_PAGE_NUM) {
            loadState.postValue(LoadState.None)
        } else {
            if ((commentList?.size ?: 0) >= DEFAULT_PAGE_SIZE) {
                curPageNum++
                loadState.postValue(LoadState.NotLoading(false))
            } else {
                loadState.postValue(LoadState.NotLoading(true))
            }
        }
    }

    /**
     * Passes 1 as the target kind for a post, 1 to praise and 2 to cancel. Each call sends a fresh
     * UUID.
     */
    suspend fun praisePost(postId: Long, isPraise: Boolean): BaseResponse<PublicOrDeleteResult>? {
        return CommunityRepository.praise(postId, 1, if (isPraise) 1 else 2, UUIDGenerator.newOne())
    }

    suspend fun praiseComment(commentId: Long, isPraise: Boolean): BaseResponse<PublicOrDeleteResult>? {
        // The phone vibrates only when praising, not when cancelling.
        if (isPraise) VibratorUtil.thumbUpVibration()
        return CommunityRepository.praise(commentId, 2, if (isPraise) 1 else 2, UUIDGenerator.newOne())
    }

    /**
     * Runs on IO and returns the Job. If either id fails to parse as a Long, nothing is posted,
     * but complete still runs. The request is made with a blocking execute(), which is acceptable
     * because it runs on IO.
     */
    fun loadCommentDetails(postId: String?, parentCommentId: String?, complete: (()-> Unit)? = null): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                postId?.toLongOrNull()?.let { id1 ->
                    parentCommentId?.toLongOrNull()?.let { id2 ->
                        try {
                            val response = APICenter.get().create(CommunityApiService::class.java).getCommentDetails(
                                id1, id2, curDetailPageNum, DEFAULT_PAGE_SIZE
                            )
                            response?.execute()?.body()?.let { data ->
                                commentDetailResult.value?.result.let { oldResult ->
                                    if (curDetailPageNum > DEFAULT_START_PAGE_NUM) {
                                        // For a later page, the reply list held so far is copied
                                        // and the new replies are appended. The parent comment
                                        // comes from the newest response.
                                        val newChildComments = oldResult?.childCommentList?.let { ArrayList<PostInfo.Comment>(it) } ?: ArrayList()
                                        data.childCommentList?.let { newChildComments.addAll(it) }
                                        val newResult = CommentDetailResult(data.parentComment, newChildComments)
                                        // The Elvis operator binds tighter than >=, so a page of
                                        // 10 replies gives hasMore true and a page of 7 gives
                                        // false.
                                        val wrapper = CommentDetailWrapper(newResult, hasMore = (data.childCommentList?.size ?: 0 >= DEFAULT_PAGE_SIZE))
                                        commentDetailResult.postValue(wrapper)
                                    } else {
                                        val wrapper = CommentDetailWrapper(data, hasMore = (data.childCommentList?.size ?: 0 >= DEFAULT_PAGE_SIZE))
                                        commentDetailResult.postValue(wrapper)
                                    }
                                    // The counter advances only after a result has been posted. A
                                    // null body or an exception posts null and keeps the same
                                    // page.
                                    curDetailPageNum++
                                }
                            } ?: commentDetailResult.postValue(null)
                        } catch (e: Exception) {
                            commentDetailResult.postValue(null)
                        }
                    }
                }
            } finally {
                // complete runs on Main after success, failure and invalid ids alike, so callers
                // can stop their loading UI.
                withContext(Dispatchers.Main) { complete?.invoke() }
            }
        }
    }

    /**
     * Nothing happens on a null response, and a failure shows the server message. A blank result
     * shows a follow or unfollow error depending on followType, and other types stay silent.
     * Otherwise the result is posted together with followType and homepageHavanaId.
     */
    suspend fun postAttention(homepageHavanaId: String, followType: String, scene: FollowChannal) {
        CommunityRepository.postAttention(homepageHavanaId, followType, scene.value)?.let { data ->
            if (!data.isSuccessful()) {
                data.message?.let {
                    ToastUtils.showToast(it)
                }
            } else if (data.data?.result.isNullOrBlank()) {
                if (followType == FollowType.FOLLOW.type) {
                    ToastUtils.showToast(Resource.getString(R.string.post_attention_error))
                } else if (followType == FollowType.UNFOLLOW.type) {
                    ToastUtils.showToast(Resource.getString(R.string.post_cancel_attention_error))
                }
            } else {
                data.data?.result?.let {
                    postAttentionLiveData.postValue(PostAttentionResult(followType, it, homepageHavanaId))
                }
            }
        }
    }


    /**
     * A result of exactly "false" shows a failure toast and posts nothing. Both "true" and any
     * value that does not parse strictly, including null or "1", are posted as a successful vote.
     * A null response does nothing.
     */
    suspend fun postVote(postId: String, voteId: String, voteOptionId: String) {
        CommunityRepository.postVote(postId, voteId, voteOptionId)?.let { data ->
            if (!data.isSuccessful()) {
                if (data.message != null) {
                    ToastUtils.showToast(data.message)
                }
                return
            }
            data.data?.result?.toBooleanStrictOrNull()?.let {
                if (!it) {
                    ToastUtils.showToast(Resource.getString(R.string.post_vote_failed))
                    return
                }
                postVoteLiveData.postValue(PostVoteResult(postId, voteId, voteOptionId))
            } ?: run {
                postVoteLiveData.postValue(PostVoteResult(postId, voteId, voteOptionId))
            }
        }
    }

    /**
     * Works the same way as loadCommentDetails, with a page size of 20. On later pages the rank
     * lists are merged, while hasMore and the totals come from the newest response only.
     */
    fun loadSendFlowerRank(bizId: String, bizType: String, complete: (() -> Unit)? = null): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                try {
                    val response = APICenter.get().create(CommunityApiService::class.java).getSendFlowerBoard(bizId, bizType, curFlowerPageNum, DEFAULT_FLOWER_BOARD_PAGE_SIZE)
                    response?.execute()?.body()?.let { data ->
                        val oldList = flowerBoardResult.value?.rankList
                        if (curFlowerPageNum > DEFAULT_START_PAGE_NUM) {
                            val newList = oldList?.let { ArrayList(it) } ?: ArrayList()
                            data.rankList?.let { newList.addAll(it) }
                            val newResult = SendFlowerBoardInfo(data.hasMore, newList, data.totalGivePoint, data.totalGiverCount, data.total)
                            flowerBoardResult.postValue(newResult)
                        } else {
                            flowerBoardResult.postValue(data)
                        }
                        curFlowerPageNum++
                    } ?: flowerBoardResult.postValue(null)
                } catch (e: Exception) {
                    flowerBoardResult.postValue(null)
                }
            } finally {
                withContext(Dispatchers.Main) { complete?.invoke() }
            }
        }
    }

    /**
     * On success the data is posted and also stored as JSON under "community_inspiration_style". A
     * failure posts null and shows the message, and a null response posts null as well.
     */
    suspend fun getFindInspirationData(havanId: String) {
        (CommunityRepository.getInspirationList(havanId))?.let { data ->
            if (data.isSuccessful()) {
                inspirationLiveData.postValue(data)
                KVPreferences.put("community_inspiration_style", JSON.toJSONString(data.data))
            } else {
                inspirationLiveData.postValue(null)
                data.message?.let {
                    ToastUtils.showToast(it)
                }
            }
        } ?: run {
            inspirationLiveData.postValue(null)
        }
    }

    /**
     * Does nothing when the AI switch is off. A failure only shows a toast and posts nothing, and
     * a null response is ignored.
     */
    suspend fun getAIRealDetail(havanId: String, taskId: String) {
        if (!CommunityUtils.enableAISwitchOpen()) {
            return
        }
        CommunityRepository.getAIRealDetail(havanId, taskId)?.let { data ->
            if (data.isSuccessful()) {
                aiRealDetailLiveData.postValue(data)
            } else {
                data.message?.let {
                    ToastUtils.showToast(it)
                }
            }
        }
    }
}
