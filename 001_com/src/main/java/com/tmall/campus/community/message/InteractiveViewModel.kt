package com.tmall.campus.community.message

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.community.R
import com.tmall.campus.community.api.CommunityApiService
import com.tmall.campus.community.api.CommunityRepository
import com.tmall.campus.community.message.bean.CommentWrapperInfo
import com.tmall.campus.community.message.bean.FollowMessageInfo
import com.tmall.campus.community.message.bean.InteractiveListInfo
import com.tmall.campus.community.message.bean.PraiseMessageInfo
import com.tmall.campus.community.post.bean.PublicOrDeleteResult
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.logger.Logger
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.VibratorUtil
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.UUIDGenerator
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InteractiveViewModel : ViewModel() {

    private var conv: AIMConversation? = null
    var type: String = "xypraise"
    private var cid: String? = null
    @Volatile
    private var currPageIndex: Int = FIRST_PAGE

    val hasMoreLiveData = MutableLiveData<Boolean>()
    /**
     * Must be set through bindAdapter before any load starts, or the main-thread update throws.
     */
    private lateinit var adapter: BaseQuickAdapter<InteractiveListInfo, out RecyclerView.ViewHolder>


    /**
     * Blocking call: it runs the request synchronously with execute(), so it must only be called
     * off the main thread, as the launches below do with Dispatchers.IO.
     */
    fun loadOnce():List<InteractiveListInfo>? {
        return try {
            when (type) {
                "xypraise" -> {
                    val readPraise =
                         APICenter.get()
                            .create(CommunityApiService::class.java)
                            .getReceivePraises(currPageIndex, PAGE_SIZE)
                    readPraise?.execute()?.body()?.list?.let {
                        transformPraise(it)
                    }
                }
                "xyfollow" -> {
                    val readFollow =
                        APICenter.get().create(CommunityApiService::class.java)
                            .getReceiveFollow(currPageIndex, PAGE_SIZE, UserCenter.getUIDSync())

                    readFollow?.execute()?.body()?.list?.let {
                        transformFollow(it)
                    }
                }
                "xycomment" -> {
                    val readComment =
                        APICenter.get()
                            .create(CommunityApiService::class.java)
                            .getReceiveComments(currPageIndex, PAGE_SIZE)
                    readComment?.execute()?.body()?.list?.let {
                        transformComment(it)
                    }
                }
                else -> null
            }

        } catch (e: Exception) {
            null
        }
    }

    fun startLoad() {
        currPageIndex = FIRST_PAGE
        // The cache is shown first and the network page then replaces it through submitList,
        // because currPageIndex is FIRST_PAGE for both.
        viewModelScope.launch(Dispatchers.IO) {
            loadCache()
            loadCurrPage()
        }

    }

    fun refresh() {
        currPageIndex = FIRST_PAGE
        viewModelScope.launch(Dispatchers.IO) {
            loadCurrPage()
        }
    }

    fun loadMore() {
        // The index is advanced before the request and is not rolled back when the load fails, so
        // the page after a failure is skipped.
        currPageIndex++
        viewModelScope.launch(Dispatchers.IO) {
            loadCurrPage()
        }
    }


    suspend fun loadCurrPage() {
        // A failed request, an unknown type or a missing body all become an empty list, so a
        // failure looks the same as "no items" to the adapter and to hasMoreLiveData.
        val data = loadOnce() ?: emptyList()
        // Only a non-empty first page is written to the cache, so an empty server answer never
        // overwrites the last cached list, and later pages never replace it.
        if (currPageIndex == FIRST_PAGE && data.isNotEmpty()) {
            cache(data)
        }
        withContext(Dispatchers.Main) {
            adapter.isStateViewEnable = true

            // The page index is read again here, after the request; refresh or loadMore calls made
            // meanwhile change which branch runs, since launches are not serialized.
            if (currPageIndex == FIRST_PAGE) {
                adapter.submitList(data)
            } else {
                adapter.addAll(data)
            }
            // A page shorter than PAGE_SIZE (10) is taken as the last one; a full page of 10 keeps
            // paging on, even if the next page turns out empty.
            hasMoreLiveData.value = data.size >= PAGE_SIZE
        }
    }



    /**
     * The conversation is marked active and its red point cleared up to its last message; a null
     * conversation leaves both untouched.
     */
    fun bindSession(conv: AIMConversation?) {
        this.conv = conv
        cid = this.conv?.cid
        activeSession(cid)
        clearRedPoint(this.conv?.lastMsg?.mid)
    }

    /**
     * Clearing the active cid on teardown keeps the conversation from staying marked active after
     * this screen is gone.
     */
    override fun onCleared() {
        super.onCleared()
        unActiveSession()
    }

    private fun activeSession(cid: String?) {
        val service = DingPaaS.getSessionConvService() ?: return
        cid ?: return
        service.activeCid = cid
    }

    private fun unActiveSession() {
        val service = DingPaaS.getSessionConvService() ?: return
        service.activeCid = ""
    }

    fun clearRedPoint(lastMsgId: String?) {
        val service = DingPaaS.getSessionConvService() ?: return
        val cid = cid ?: return
        val mid = lastMsgId ?: return
        // Both the conversation id and a message id are required; without either, nothing is
        // cleared.
        service.clearRedPoint(cid, mid, null)
    }

    fun bindAdapter(adapter: BaseQuickAdapter<InteractiveListInfo, out RecyclerView.ViewHolder>) {
        this.adapter = adapter
    }

    private fun transformComment(origin: List<CommentWrapperInfo>): List<InteractiveListInfo> {
        return mutableListOf<InteractiveListInfo>().apply {
            // The referenced user's id is compared in its encrypted form, so the current UID is
            // encrypted the same way first.
            val userId = DecryptUtil.encryptUserId(UserCenter.getUIDSync())
            origin.forEach { info ->
                val from = Resource.getString(R.string.post_comment_action_keyword)
                val replyFrom = Resource.getString(R.string.comment_reply_action_keyword)
                val deleteFrom = Resource.getString(R.string.post_comment_delete_tooltip)
                // The "replied to X" wording is used only when the referenced user has a nickname
                // and is not the current user; otherwise a reply keyword is used when the item has
                // a myComment id, else the plain comment keyword.
                val summaryFrom = if (!info.refUser?.campusNickName.isNullOrEmpty()
                    && info.refUser?.id != userId)
                    Resource.getString(R.string.comment_ref_user_tips, info.refUser?.campusNickName.orEmpty())
                else if (!info.myComment?.id.isNullOrEmpty()) replyFrom else from

                val commentIsDeleted = info.receiveComment?.isDelete ?: false
                // A deleted comment shows only the prefix plus the delete notice and never its
                // content; a non-deleted comment with null content gives a null summary.
                val prefixRefUserTips = if (commentIsDeleted) summaryFrom + deleteFrom else summaryFrom
                val suffixSummaryFrom = if (commentIsDeleted) prefixRefUserTips else info.receiveComment?.content?.let { prefixRefUserTips + it }

                add(
                    InteractiveListInfo(
                        info.user?.avatarUrl,
                        info.user?.campusNickName,
                        if (info.user?.sex == "0") 0 else 1,
                        info.user?.campusName,
                        suffixSummaryFrom,
                        prefixRefUserTips,
                        info.post?.resizeImages?.getOrNull(0),
                        info.post?.content,
                        info.myComment?.content,
                        CommunityUIUtils.resolveTime(info.receiveComment?.commentTime?.toLongOrNull()),
                        info.post?.isDelete ?: true,
                        info.post?.id,
                        userId = info.user?.id,
                        isPraise = info.receiveComment?.isPraise,
                        isCommentDelete = commentIsDeleted,
                        originComment = info
                    )
                )
            }
        }
    }

    /**
     * The phone vibrates only when praising, not when taking a praise back; the action argument is
     * 1 to praise and 2 to cancel.
     */
    suspend fun praiseComment(commentId: Long, isPraise: Boolean): BaseResponse<PublicOrDeleteResult>? {
        if (isPraise) {
            VibratorUtil.thumbUpVibration()
        }
        return CommunityRepository.praise(commentId, 2, if (isPraise) 1 else 2, UUIDGenerator.newOne())
    }


    private fun transformPraise(origin: List<PraiseMessageInfo>): List<InteractiveListInfo> {
        return mutableListOf<InteractiveListInfo>().apply {
            origin.forEach { info ->
                val action = if (!info.comment?.id.isNullOrEmpty())
                    Resource.getString(R.string.comment_praise_action_keyword)
                else Resource.getString(R.string.post_praise_action_keyword)
                add(
                    InteractiveListInfo(
                        info.user?.avatarUrl,
                        info.user?.campusNickName,
                        if (info.user?.sex == "0") 0 else 1,
                        info.user?.campusName,
                        if (info.praise != null) action else null,
                        action,
                        info.post?.resizeImages?.getOrNull(0),
                        info.post?.content,
                        info.comment?.content,
                        CommunityUIUtils.resolveTime(info.praise?.praiseTime?.toLongOrNull()),
                        info.post?.isDelete ?: true,
                        info.post?.id,
                        userId = info.user?.id,
                        isPraise = false,
                        isCommentDelete = false,
                        originComment = null
                    )
                )
            }
        }
    }

    private fun transformFollow(origin: List<FollowMessageInfo>): List<InteractiveListInfo> {
        return mutableListOf<InteractiveListInfo>().apply {
            origin.forEach { info ->
                val from = Resource.getString(R.string.follow_you_now)
                add(
                    InteractiveListInfo(
                        info.avatarUrl,
                        info.campusNickName,
                        if (info.sex != 0) 1 else 0,
                        info.campusName,
                        from,
                        from,
                        null,
                        null,
                        null,
                        CommunityUIUtils.resolveTime(info.followedUpdateTime?.toLongOrNull()),
                        false,
                        null,
                        userId = info.id,
                        isPraise = false,
                        isCommentDelete = false,
                        originComment = null
                    ).apply {
                        followedStatus = info.followedStatus
                        authStatus = info.authStatus
                    }
                )
            }
        }
    }



    private suspend fun loadCache(){
        try {
            val key = generateKey() ?: return
            // An empty stored value yields null from parseObject, which the empty check below
            // skips.
            val temp = JSON.parseObject(KVPreferences.get(key,""), object :TypeReference<List<InteractiveListInfo>>(){})
            if (!temp.isNullOrEmpty()){
                Logger.d(TAG, "load from cache list size: ${temp.size}")
                withContext(Dispatchers.Main){
                    adapter.isStateViewEnable = true
                    adapter.submitList(temp)
                    hasMoreLiveData.value = temp.size >= PAGE_SIZE
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private suspend fun cache(data: List<InteractiveListInfo>){
        try {
            val key = generateKey() ?: return
            val value = JSON.toJSONString(data)
            KVPreferences.put(key, value)
            Logger.d(TAG, "cache list size: ${data.size}")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Keys are per user and per type, e.g. "message_praise_" plus uid for type "xypraise"; with no
     * uid or an unknown type nothing is cached or read.
     */
    private suspend fun generateKey(): String? {
        val uid = UserCenter.getUID()
        if(uid.isNullOrEmpty()){
            return null
        }
        return when (type) {
            "xypraise" -> CACHE_KEY_PRAISE + uid
            "xyfollow" -> CACHE_KEY_FOLLOW + uid
            "xycomment" -> CACHE_KEY_COMMENT + uid
            else -> null
        }
    }

    companion object{
        const val TAG = "InteractiveViewModel"
        const val PAGE_SIZE = 10
        const val FIRST_PAGE = 1
        const val CACHE_KEY_PRAISE = "message_praise_"
        const val CACHE_KEY_FOLLOW = "message_follow_"
        const val CACHE_KEY_COMMENT = "message_comment_"

    }
}
