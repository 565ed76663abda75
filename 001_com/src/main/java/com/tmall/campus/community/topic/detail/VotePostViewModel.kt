/*
 * Loads the post lists for one topic's vote screen in three modes: vote, discuss and search. Each
 * mode keeps its own page number, cursor, extra string and has-more flag. Every request goes
 * through getResponseByPostByType, which reads that mode's paging state. A first-page load resets
 * the mode's state and replaces the adapter's list with submitList; a load-more call appends with
 * addAll. Both paths finish in checkLoadState, which posts the paging state and advances the page
 * number. In vote mode, once vote posts run out, discuss posts follow them in the same list after
 * a label row, and the first vote page is cached on disk.
 */
package com.tmall.campus.community.topic.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.community.bean.VoteResult
import com.tmall.campus.community.post.PostDetailCacheHelper
import com.tmall.campus.community.post.bean.PublicOrDeleteResult
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.community.topic.adapter.VotePostAdapter
import com.tmall.campus.community.topic.bean.PurchaseTicketResult
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.bean.VotePostType
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.UUIDGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VotePostViewModel : ViewModel() {

    /**
     * Set through setAdapter before loading; every call on it is null-safe, so loads without an
     * adapter still update paging state and LiveData but show nothing.
     */
    private var adapter: VotePostAdapter? = null
    /**
     * Page numbers start at 1 and are only advanced by checkLoadState after a page that reports
     * more data; cursor and extra are reset on a first-page load and otherwise replaced only by
     * non-null values from responses.
     */
    private var votePageNum = 1
    private var votePageCursor: String? = null
    private var votePageExtra = ""
    private var voteHasMore = false//投票贴 是否可以继续加载

    private var discussPageNum = 1
    private var discussPageCursor: String? = null
    private var discussPageExtra = ""
    private var discussHasMore = false//讨论贴 是否可以继续加载

    private var searchPageNum = 1
    private var searchPageCursor: String? = null
    private var searchPageExtra = ""
    private var searchHasMore = false//搜索贴 是否可以继续加载

    /**
     * Posted (not set) from the loaders, so it can be updated from a background coroutine; None
     * means no rows at all, and Error is posted only by the load-more paths.
     */
    var loadState = MutableLiveData<LoadState>()
    /**
     * Carries code and message from a first-page request; data is null when the request failed or
     * the cache held no posts, and the full topic data on success.
     */
    val postInfo = MutableLiveData<BaseResponse<TopicResourceCode?>>()
    /**
     * Pairs the post id with the returned result so the observer knows which post the vote belongs
     * to.
     */
    val voteResult = MutableLiveData<Pair<String, VoteResult>>()
    /**
     * Receives a purchase result only when the server reports success.
     */
    val exchangeResult = MutableLiveData<PurchaseTicketResult>()

    fun setAdapter(adapter: VotePostAdapter) {
        this.adapter = adapter
    }

    /**
     * 是否有缓存
     */
    fun hasCache(votePostArgument: VotePostArgument?): Boolean {
        // The cache key is "topicId_stageIdx", the same key used by loadFirstVotePost when
        // storing; with null actParas the stageIdx part renders as "null", e.g. "42_null".
        return if (votePostArgument == null) {
            false
        } else {
            PostDetailCacheHelper.hasCacheForKey("${votePostArgument?.topicId}_${votePostArgument.actParas?.stageIdx}")
        }
    }

    /**
     * 根据类型获取对应的response
     * [postType] 获取哪种type
     * [keyword] 只有获取搜索数据才会用到
     */
    private suspend fun getResponseByPostByType(
        votePostArgument: VotePostArgument?,
        postType: VotePostType,
        keyword: String? = null
    ): BaseResponse<TopicResourceCode>? {
        // Returns null when there is no argument or no topicId, and callers treat that like a
        // failed response.
        return if (votePostArgument == null) {
            null
        } else {
            // This writes into the caller's argument object, so tab and any keyword stay set on it
            // for later calls and are serialized into actParam below.
            votePostArgument.actParas?.tab = postType.name//tab字段改成对应type
            // A null keyword leaves the previous keyword in actParas untouched, so a search
            // load-more without a keyword reuses the last one.
            if (keyword != null) {
                votePostArgument.actParas?.keyword = keyword
            }
            // Page size is fixed at 10; each paging value comes from the state of the mode being
            // requested, and any other type asks for page 1 with no cursor and an empty extra.
            CommunityRepository.getTopicDetail(
                UserCenter.getUIDSync(),
                votePostArgument.topicId ?: return null,
                SchoolUtils.getCampusId(),
                null,
                pageNum = when (postType) {
                    VotePostType.VOTE -> votePageNum
                    VotePostType.DISCUSS -> discussPageNum
                    VotePostType.SEARCH -> searchPageNum
                    else -> 1
                },
                pageSize = 10,
                false,
                pageCursor = when (postType) {
                    VotePostType.VOTE -> votePageCursor
                    VotePostType.DISCUSS -> discussPageCursor
                    VotePostType.SEARCH -> searchPageCursor
                    else -> null
                },
                extra = when (postType) {
                    VotePostType.VOTE -> votePageExtra
                    VotePostType.DISCUSS -> discussPageExtra
                    VotePostType.SEARCH -> searchPageExtra
                    else -> ""
                },
                actType = votePostArgument.actType,
                queryPost = true,
                actParam = JSON.toJSONString(votePostArgument.actParas),
            )
        }
    }

    /**
     * 加载第一页的数据
     */
    suspend fun loadFirstPage(
        votePostArgument: VotePostArgument?,
        votePostType: VotePostType,
        keyword: String? = null,
    ) {
        // Nothing is loaded, and no LiveData is posted, without an argument.
        if (votePostArgument == null) {
            return
        }
        when (votePostType) {
            // Cached vote posts, if any, are shown first and then replaced by the network result
            // through a second submitList.
            VotePostType.VOTE -> {
                //如果有缓存,加载第一页数据的时候要先加载缓存数据
                if (PostDetailCacheHelper.hasCacheForKey("${votePostArgument.topicId}_${votePostArgument.actParas?.stageIdx}")) {
                    loadFirstVoteCache(votePostArgument)
                }
                loadFirstVotePost(votePostArgument)
            }
            VotePostType.DISCUSS -> {
                loadFirstDiscussPost(votePostArgument)
            }
            VotePostType.SEARCH -> {
                loadFirstSearchPost(votePostArgument, keyword)
            }
            else -> {}
        }
    }

    /**
     * Shows the cached first vote page. It does not touch voteHasMore or discussHasMore, so
     * checkLoadState here reads whatever flags earlier loads left; any votePageNum bump is undone
     * when loadFirstVotePost resets it to 1.
     */
    private suspend fun loadFirstVoteCache(votePostArgument: VotePostArgument?) {
        votePostArgument ?: return

        // With the disk cache closed nothing is shown or posted, and the network load that follows
        // fills the list.
        if (!PostDetailCacheHelper.isDiskCacheOpen()) return

        val cacheInfo =
            PostDetailCacheHelper.getObject("${votePostArgument.topicId}_${votePostArgument.actParas?.stageIdx}") as TopicResourceCode?
        if (cacheInfo == null) {
            postInfo.postValue(null)
            return
        }

        // A cached topic with no posts is treated like a missing cache: postInfo gets null and the
        // adapter is left unchanged.
        if (cacheInfo.postTabVO?.posts.isNullOrEmpty()) {
            postInfo.postValue(null)
            return
        }

        // Each post is copied with its votePostType set to VOTE so the adapter can tell vote rows
        // from discuss and search rows.
        val list = ArrayList<PostInfo>()
        list.addAll(cacheInfo.postTabVO?.posts?.filterNotNull()?.map { post ->
            post.copy(
                votePostType = VotePostType.VOTE.name
            )
        } ?: emptyList())

        // The adapter must be changed on the main thread, so this suspends until the list is
        // submitted.
        withContext(Dispatchers.Main) {
            adapter?.isStateViewEnable = true
            adapter?.submitList(list)
        }


        checkLoadState(list, VotePostType.VOTE)
    }

    /**
     * 讨论贴和投票贴必须同时请求
     */
    private suspend fun loadFirstVotePost(votePostArgument: VotePostArgument) {
        // Resets vote paging so the request asks for page 1 from the start regardless of earlier
        // scrolling.
        votePageNum = 1
        votePageCursor = null
        votePageExtra = ""
        val response = getResponseByPostByType(
            votePostArgument, VotePostType.VOTE
        )
        // On failure the code and message are passed on with null data, and paging and list stay
        // as they were.
        if (response == null || !response.isSuccessful()) {
            postInfo.postValue(
                BaseResponse(
                    response?.code, response?.message, null
                )
            )
            return
        }
        val list = ArrayList<PostInfo>()
        // The response is cached only when it has a posts list, even an empty one, so a later
        // loadFirstVoteCache can show it.
        response.data?.postTabVO?.posts?.let {
            list.addAll(it.filterNotNull().map { post ->
                post.copy(
                    votePostType = VotePostType.VOTE.name
                )
            })
            val cacheKey = "${votePostArgument.topicId}_${votePostArgument.actParas?.stageIdx}"
            PostDetailCacheHelper.put(cacheKey, response.data)
        }
        // A missing hasMore counts as false, which makes the discuss request below run.
        voteHasMore = response.data?.postTabVO?.hasMore == true
        response.data?.postTabVO?.pageCursor?.let {
            votePageCursor = it
        }
        response.data?.postTabVO?.extra?.let {
            votePageExtra = it
        }
        // Discuss posts are fetched here only when the first vote page is also the last one.
        // Example: 4 vote posts with hasMore false and 3 discuss posts with hasMore true give 8
        // rows (4 vote, label, 3 discuss), and checkLoadState then moves discussPageNum from 1 to
        // 2.
        val discussResponse =
            if (voteHasMore) null                                 //如果投票贴有更多数据 讨论贴的数据先不渲染

            else {                                               //如果投票贴没有更多数据 需要把讨论贴的数据也渲染进来
                discussPageNum = 1
                discussPageCursor = null
                discussPageExtra = ""
                getResponseByPostByType(
                    votePostArgument, VotePostType.DISCUSS
                )
            }

        // A failed or empty discuss response is ignored: the vote rows are still shown and the
        // discuss paging fields keep their reset values.
        if (discussResponse != null && discussResponse.isSuccessful()) {
            if (!discussResponse.data?.postTabVO?.posts.isNullOrEmpty()) {                      //如果有讨论贴
                // The label row goes in only when discuss posts exist, so an empty discuss tab
                // adds no stray header.
                list.add(makeDiscussTag())                      //塞一个讨论帖tag
                list.addAll(discussResponse.data?.postTabVO?.posts?.filterNotNull()?.map { post ->
                    post.copy(
                        votePostType = VotePostType.DISCUSS.name
                    )
                } ?: emptyList())
                discussResponse.data?.postTabVO?.hasMore?.let {
                    discussHasMore = it
                }
                discussResponse.data?.postTabVO?.pageCursor?.let {
                    discussPageCursor = it
                }
                discussResponse.data?.postTabVO?.extra?.let {
                    discussPageExtra = it
                }
            }
        }
        // The list replaces any cached rows shown earlier by loadFirstVoteCache.
        withContext(Dispatchers.Main) {
            adapter?.isStateViewEnable = true
            adapter?.submitList(list)
        }
        // Posted after the list is submitted, with the full topic data, so observers can read
        // topic-level fields besides the posts.
        postInfo.postValue(
            BaseResponse(
                response.code, response.message, response.data
            )
        )

        // The list includes the label row, so it counts as non-empty whenever discuss posts were
        // added.
        checkLoadState(list, VotePostType.VOTE)
    }

    /**
     * 获取讨论帖的第一页数据
     */
    private suspend fun loadFirstDiscussPost(votePostArgument: VotePostArgument?) {
        // Unlike the vote path, nothing is cached for the discuss tab.
        discussPageNum = 1
        discussPageCursor = null
        discussPageExtra = ""
        val response = getResponseByPostByType(
            votePostArgument, VotePostType.DISCUSS
        )
        // Failure reports code and message with null data and leaves the adapter untouched.
        if (response == null || !response.isSuccessful()) {
            postInfo.postValue(
                BaseResponse(
                    response?.code, response?.message, null
                )
            )
            return
        }
        val list = ArrayList<PostInfo>()
        response.data?.postTabVO?.posts?.let {
            list.addAll(it.filterNotNull().map { post ->
                post.copy(votePostType = VotePostType.DISCUSS.name)
            })
        }

        response.data?.postTabVO?.pageCursor?.let {
            discussPageCursor = it
        }
        response.data?.postTabVO?.extra?.let {
            discussPageExtra = it
        }
        // A missing hasMore counts as false here, while the load-more path keeps the old flag
        // instead.
        discussHasMore = response.data?.postTabVO?.hasMore == true
        withContext(Dispatchers.Main) {
            adapter?.isStateViewEnable = true
            adapter?.submitList(list)
        }

        postInfo.postValue(
            BaseResponse(
                response.code, response.message, response.data
            )
        )
        // Because DISCUSS shares the vote branch of checkLoadState, a voteHasMore still true from
        // an earlier vote load is checked first.
        checkLoadState(list, VotePostType.DISCUSS)
    }

    /**
     * 获取搜索帖的第一页数据
     */
    private suspend fun loadFirstSearchPost(
        votePostArgument: VotePostArgument?, keyword: String?
    ) {
        // The keyword is written into actParas by getResponseByPostByType before the request is
        // sent.
        searchPageNum = 1
        searchPageCursor = null
        searchPageExtra = ""
        val response = getResponseByPostByType(
            votePostArgument, VotePostType.SEARCH, keyword
        )
        if (response == null || !response.isSuccessful()) {
            postInfo.postValue(
                BaseResponse(
                    response?.code, response?.message, null
                )
            )
            return
        }
        val list = ArrayList<PostInfo>()
        response.data?.postTabVO?.posts?.let {
            list.addAll(it.filterNotNull().map { post ->
                post.copy(votePostType = VotePostType.SEARCH.name)
            })
        }
        response.data?.postTabVO?.pageCursor?.let {
            searchPageCursor = it
        }
        response.data?.postTabVO?.extra?.let {
            searchPageExtra = it
        }
        // A missing hasMore leaves searchHasMore at its earlier value rather than clearing it.
        response.data?.postTabVO?.hasMore?.let {
            searchHasMore = it
        }
        withContext(Dispatchers.Main) {
            adapter?.isStateViewEnable = true
            adapter?.submitList(list)
        }

        postInfo.postValue(
            BaseResponse(
                response.code, response.message, response.data
            )
        )
        checkLoadState(list, VotePostType.SEARCH)
    }

    /**
     * 校验loadState的状态
     * [postList]是加载的post数据
     */
    private fun checkLoadState(postList: List<PostInfo>?, postType: VotePostType?) {
        // Search pages are judged only by searchHasMore; vote and discuss share one branch so that
        // vote pages are used up before discuss pages.
        if (postType == VotePostType.SEARCH) {
            //搜索帖
            when {
                postList.isNullOrEmpty() -> {
                    //如果没有数据
                    loadState.postValue(LoadState.None)
                }
                // A non-empty page with nothing more ends pagination but keeps the rows.
                !searchHasMore -> {
                    //如果加载到最后一页了
                    loadState.postValue(LoadState.NotLoading(endOfPaginationReached = true))
                }
                else -> {
                    //如果还有更多 pageNum++
                    loadState.postValue(LoadState.NotLoading(endOfPaginationReached = false))
                    // The page number is advanced after a page that reports more, so the next
                    // request asks for the following page.
                    searchPageNum++
                }
            }
        } else {
            //投票帖和讨论帖
            when {
                (postList.isNullOrEmpty() && !voteHasMore && !discussHasMore) -> {
                    //如果一条数据都没有
                    loadState.postValue(LoadState.None)
                }
                // Reached when the list is non-empty or some flag is set; with both flags false,
                // paging ends.
                !voteHasMore && !discussHasMore -> {
                    //如果加载到最后一页了
                    loadState.postValue(LoadState.NotLoading(endOfPaginationReached = true))
                }
                // Checked before discussHasMore, so while vote pages remain, only votePageNum
                // moves forward.
                voteHasMore -> {
                    //如果投票帖有更多数据 pageNum++
                    loadState.postValue(LoadState.NotLoading(endOfPaginationReached = false))
                    votePageNum++
                }
                // Reached only once vote pages are exhausted; loadMorePost then routes vote-tab
                // requests to loadMoreDiscussPost.
                discussHasMore -> {
                    //讨论帖有更多数据 pageNum++
                    loadState.postValue(LoadState.NotLoading(endOfPaginationReached = false))
                    discussPageNum++
                }

            }
        }
    }

    /**
     * [votePostType] 获取哪种type的数据
     */
    suspend fun loadMorePost(
        votePostArgument: VotePostArgument?,
        votePostType: VotePostType,
        keyword: String? = null,
    ) {
        if (votePostArgument == null) {
            return
        }
        // If a vote-tab request arrives with both flags false, nothing is requested and loadState
        // is not posted.
        when (votePostType) {
            VotePostType.VOTE -> {//去加载更多投票帖
                // Continues with discuss pages after the vote pages, in the same list under the
                // label row.
                if (voteHasMore) {//加载更多投票帖
                    loadMoreVotePost(votePostArgument)
                } else if (discussHasMore) {//如果现在渲染的都是投票帖了, 那也要把讨论帖的数据渲染出来
                    // The label row is not added again here, because it was added when the first
                    // discuss page was fetched.
                    loadMoreDiscussPost(votePostArgument)
                }
            }
            VotePostType.DISCUSS -> {//加载更多讨论帖
                loadMoreDiscussPost(votePostArgument)
            }
            VotePostType.SEARCH -> {//加载更多搜索帖
                loadMoreSearchPost(votePostArgument, keyword)
            }
            else -> {}
        }
    }

    /**
     * 加载更多投票帖
     */
    private suspend fun loadMoreVotePost(votePostArgument: VotePostArgument?) {
        // Appends the next vote page; when it is the last one, the first discuss page follows it
        // in the same batch.
        val list = ArrayList<PostInfo>()
        val response = getResponseByPostByType(
            votePostArgument, VotePostType.VOTE
        )
        // A failure is reported as an Error load state carrying the server message, and the paging
        // state stays unchanged so a retry asks for the same page.
        if (response == null || !response.isSuccessful()) {
            loadState.postValue(LoadState.Error(Exception(response?.message)))
            return
        }
        // A missing hasMore counts as false, which starts the discuss fetch below.
        voteHasMore = response.data?.postTabVO?.hasMore == true
        response.data?.postTabVO?.posts?.let {
            list.addAll(it.filterNotNull().map { post ->
                post.copy(votePostType = VotePostType.VOTE.name)
            })
        }
        response.data?.postTabVO?.pageCursor?.let {
            votePageCursor = it
        }
        response.data?.postTabVO?.extra?.let {
            votePageExtra = it
        }
        //如果投票帖没有更多数据了 讨论帖应该也要一起渲染进来
        if (!voteHasMore) {
            //如果是讨论贴的第一页 数据要置空
            if (discussPageNum == 1) {
                // When discuss paging has not moved past page 1, stale cursor and extra values are
                // cleared so the first discuss page is requested.
                discussPageExtra = ""
                discussPageCursor = null
            }
            // A failure of this discuss request is ignored; the vote posts are still appended.
            val discussResponse = getResponseByPostByType(
                votePostArgument, VotePostType.DISCUSS
            )
            if (discussResponse != null && discussResponse.isSuccessful()) {
                // Empty discuss results add no label row and leave discussHasMore unchanged.
                if (!discussResponse.data?.postTabVO?.posts.isNullOrEmpty()) {
                    list.add(makeDiscussTag())
                    list.addAll(discussResponse.data?.postTabVO?.posts?.filterNotNull()?.map { post ->
                        post.copy(votePostType = VotePostType.DISCUSS.name)
                    } ?: emptyList())
                    discussResponse.data?.postTabVO?.hasMore?.let {
                        discussHasMore = it
                    }
                    discussResponse.data?.postTabVO?.pageCursor?.let {
                        discussPageCursor = it
                    }
                    discussResponse.data?.postTabVO?.extra?.let {
                        discussPageExtra = it
                    }
                }
            }
        }
        // Vote posts, label row and discuss posts are appended in one call, in that order.
        adapter?.addAll(list)
        checkLoadState(list, VotePostType.VOTE)
    }

    /**
     * 加载讨论帖的更多数据
     */
    private suspend fun loadMoreDiscussPost(votePostArgument: VotePostArgument?) {
        // Appends the next discuss page; hasMore, cursor and extra are only replaced when the
        // response carries them.
        val list = ArrayList<PostInfo>()
        val response = getResponseByPostByType(
            votePostArgument, VotePostType.DISCUSS
        )

        if (response != null && response.isSuccessful()) {
            response.data?.postTabVO?.posts?.let {
                list.addAll(it.filterNotNull().map { post ->
                    post.copy(votePostType = VotePostType.DISCUSS.name)
                })
            }
            response.data?.postTabVO?.pageCursor?.let {
                discussPageCursor = it
            }
            response.data?.postTabVO?.extra?.let {
                discussPageExtra = it
            }
            response.data?.postTabVO?.hasMore?.let {
                discussHasMore = it
            }
            adapter?.addAll(list)
            checkLoadState(list, VotePostType.DISCUSS)
        } else {
            // A failed or null response posts Error and leaves the list and paging state
            // unchanged.
            loadState.postValue(LoadState.Error(Exception(response?.message)))
        }
    }

    /**
     * Same as loadMoreDiscussPost but with search paging, and the keyword is passed on to the
     * request.
     */
    private suspend fun loadMoreSearchPost(votePostArgument: VotePostArgument?, keyword: String?) {
        val list = ArrayList<PostInfo>()
        val response = getResponseByPostByType(
            votePostArgument, VotePostType.SEARCH, keyword
        )
        if (response != null && response.isSuccessful()) {
            response.data?.postTabVO?.posts?.let {
                list.addAll(it.filterNotNull().map { post ->
                    post.copy(
                        votePostType = VotePostType.SEARCH.name
                    )
                })
            }
            response.data?.postTabVO?.pageCursor?.let {
                searchPageCursor = it
            }
            response.data?.postTabVO?.extra?.let {
                searchPageExtra = it
            }
            response.data?.postTabVO?.hasMore?.let {
                searchHasMore = it
            }
            adapter?.addAll(list)
            checkLoadState(list, VotePostType.SEARCH)
        } else {
            // Failure posts Error with the server message, if any.
            loadState.postValue(LoadState.Error(Exception(response?.message)))
        }
    }

    /**
     * Empty post row marked as a label, placed in the list just before the first discuss posts.
     */
    private fun makeDiscussTag(): PostInfo {
        return PostInfo.empty().apply {
            discussLabel = true
        }
    }

    /**
     * Returns without a request if any id is null or blank.
     */
    suspend fun voteForPost(postId: String?, voteId: String?, voteOptionId: String?) {
        if (postId.isNullOrBlank() || voteId.isNullOrBlank() || voteOptionId.isNullOrBlank()) {
            return
        }
        // Unsuccessful responses and responses without data post nothing, so the observer sees
        // only successful votes.
        val response = CommunityRepository.voteForPost(voteId, voteOptionId)
        if (response == null || !response.isSuccessful()) return
        response.data?.let {
            voteResult.postValue(Pair(postId, it))
        }
    }

    /**
     * Returns the response to the caller instead of posting LiveData; isPraise picks between the
     * values 1 and 2 passed to praise.
     */
    suspend fun praisePost(postId: Long, isPraise: Boolean): BaseResponse<PublicOrDeleteResult>? {
        return CommunityRepository.praise(
            postId,
            1,
            if (isPraise) 1 else 2,
            UUIDGenerator.newOne()
        )
    }

    /**
     * A new UUID is generated on each call and sent with the count and vote id.
     */
    suspend fun purchaseTicket(num: Int, voteId: Long) {
        val response =
            CommunityRepository.purchaseTicket(UUIDGenerator.newOne(), num, voteId)
        if (response == null || !response.isSuccessful()) return
        // Only a result whose success flag is true reaches exchangeResult; other outcomes post
        // nothing.
        if (response.data?.success == true) {
            response.data?.let {
                exchangeResult.postValue(it)
            }
        }
    }

}
