/*
 * Wraps the community network service in one singleton object. Most suspend functions pass their
 * arguments straight to the service and return the unwrapped response, or null when the service
 * returns no call. Responses are unwrapped with executeImpl, or with executeImplUseFailServMessage
 * for some calls. The fire-and-forget functions launch a coroutine, fetch a flag or payload and
 * write it to KVPreferences under a fixed key only when the response is successful and carries
 * data. checkInspirationUpdated also keeps the in-memory CommunityUtils.inspirationUpdate flag in
 * step with its persisted copy.
 */
package com.tmall.campus.community.api

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.community.portrait.bean.AIPhotoTasks
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.UUIDGenerator
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CommunityRepository {

    /**
     * Created once, when the object is first accessed, and shared by every call in this object.
     */
    private val communityApiService =
        APICenter.get().create(CommunityApiService::class.java)

    /**
     * Used only as the default type of getRecommendUser.
     */
    private const val DEFAULT_RECOMMEND_TYPE = "MIGHT_KNOW"

    private suspend fun getPostTemplate() = communityApiService.getTemplate()?.executeImpl()

    /**
     * Returns at once and reports no outcome. A failed response or null data leaves the previously
     * cached template in place.
     */
    fun refreshPostTemplate() {
        GlobalScope.launch {
            getPostTemplate()?.let {
                // return@launch ends only the launched coroutine, not refreshPostTemplate, which
                // has already returned.
                if (!it.isSuccessful) return@launch
                it.data?.let { data ->
                    KVPreferences.put("post_template_cache", JSON.toJSONString(data))
                }
            }
        }
    }

    /**
     * Stores data.result unchanged under "community_tab_visible". As with the template, a failure
     * keeps the old stored value.
     */
    fun checkCommunityTabVisible() {
        GlobalScope.launch {
            getTabVisibleStatus()?.let {
                if (!it.isSuccessful) return@launch
                it.data?.let { data ->
                    KVPreferences.put("community_tab_visible", data.result)
                }
            }
        }
    }

    private suspend fun getTabVisibleStatus() =
        communityApiService.checkCommunityTabVisible()?.executeImpl()

    /**
     * pageCursor defaults to null and extra to an empty string, so simple page-number paging needs
     * neither.
     */
    suspend fun getCommunityPage(
        category: Int?, cityCode: Long?,
        pageNum: Int, pageSize: Int, tabType: Int, pageCursor: String? = null, extra: String = ""
    ) =
        communityApiService.getCommunityTab(category, cityCode, pageNum, pageSize, tabType, pageCursor, extra)
            ?.executeImpl()

    /**
     * Each call sends a new id from UUIDGenerator.newOne(), so two calls never share one. By
     * contrast, praise and purchaseTicket take their id from the caller.
     */
    suspend fun greetPost(postHavanaId: String, postId: Long) =
        communityApiService.greetPost(postHavanaId, postId, UUIDGenerator.newOne())?.executeImpl()

    suspend fun getPostDetail(
        postId: Long,
        pageNum: Int,
        pageSize: Int,
        removeTopicTag: Boolean = false
    ) =
        communityApiService.getPostDetail(postId, pageNum, pageSize, removeTopicTag)?.executeImpl()

    /**
     * The caller owns idempotentId and decides whether a repeated praise reuses the same value.
     */
    suspend fun praise(bizId: Long, bizType: Int, praiseType: Int, idempotentId: String) =
        communityApiService.praise(bizId, bizType, praiseType, idempotentId)?.executeImpl()

    suspend fun getTopicMore(
        pageNum: Int,
        pageSize: Int,
        queryType: String,
        topicName: String? = null
    ) =
        communityApiService.getTopicMore(pageNum, pageSize, queryType, topicName)?.executeImpl()

    suspend fun createNewTopic(havanaId: String, topicName: String) =
        communityApiService.createNewTopic(havanaId, topicName)?.executeImplUseFailServMessage()

    /**
     * Only topicId is required. validPv defaults to true and queryPost to false, and every other
     * argument may be left null or empty.
     */
    suspend fun getTopicDetail(
        havanaId: String? = null,
        topicId: String,
        campusAreaId: String? = null,
        cityCode: Long? = null,
        pageNum: Int? = null,
        pageSize: Int? = null,
        validPv: Boolean = true,
        pageCursor: String? = null,
        extra: String = "",
        actType: String? = null,
        queryPost: Boolean = false,
        actParam: String? = null
    ) = communityApiService.getTopicDetail(
        havanaId,
        topicId,
        campusAreaId,
        cityCode,
        pageNum,
        pageSize,
        validPv,
        pageCursor,
        extra,
        actType,
        queryPost,
        actParam
    )?.executeImpl()


    suspend fun getFollowOrFans(
        pageNum: Int,
        pageSize: Int,
        havanaId: String?,
        followedType: String,
        pageCursor: String?,
    ) = communityApiService.getFollowOrFans(pageNum, pageSize, havanaId, followedType, pageCursor)
        ?.executeImpl()

    suspend fun getRecommendUser(type: String = DEFAULT_RECOMMEND_TYPE) =
        communityApiService.getRecommendUser(type)?.executeImpl()

    suspend fun postAttention(
        tgtHavanaId: String,
        followType: String,
        scene: String
    ) = communityApiService.postAttention(tgtHavanaId, followType, scene)
        ?.executeImplUseFailServMessage()

    suspend fun postVote(postId: String, voteId: String, voteOptionId: String) =
        communityApiService.postVote(postId, voteId, voteOptionId)?.executeImplUseFailServMessage()

    fun checkAIPostVisible() {
        GlobalScope.launch {
            getAIPostVisibleStatus()?.let {
                if (!it.isSuccessful) return@launch
                // toBooleanStrictOrNull accepts exactly "true" or "false". A null result or any
                // other text, such as "TRUE" or "1", falls back to true, so the stored switch
                // reads as on.
                it.data?.let { data ->
                    KVPreferences.put(
                        "ai_switch_server",
                        data.result?.toBooleanStrictOrNull() ?: true
                    )
                }
            }
        }
    }

    private suspend fun getAIPostVisibleStatus() =
        communityApiService.getAISwitch()?.executeImpl()


    private suspend fun updateActiveTime() =
        communityApiService.updateActiveTime()?.executeImpl()

    /**
     * The guards run in order: no request is sent for a logged-out user or when
     * CommunityUtils.isActiveOverAnHour() is false.
     */
    fun updateActiveStatus() {
        GlobalScope.launch {
            if (!UserCenter.isLoginSync()) {
                return@launch
            }
            if (!CommunityUtils.isActiveOverAnHour()) {
                return@launch
            }
            updateActiveTime()?.let {
                if (!it.isSuccessful) return@launch
                it.data?.let { data ->
                    if (data.result?.toBooleanStrictOrNull() == true) {
                        // Stored as epoch milliseconds from System.currentTimeMillis().
                        KVPreferences.put("last_active_time", System.currentTimeMillis())
                    }
                }
            }
        }
    }

    /**
     * Runs on Dispatchers.IO in a fresh scope rather than GlobalScope. There are three outcomes.
     * With the AI switch off, the flag is false. With no login, it is true. For a logged-in user,
     * the result depends on comparing the cached and fetched inspiration lists.
     */
    fun checkInspirationUpdated() {
        CoroutineScope(Dispatchers.IO).launch {
            if (!CommunityUIUtils.enableAISwitchOpen()) {
                CommunityUtils.inspirationUpdate = false
                KVPreferences.put("community_inspiration_update", false)
                return@launch
            }
            if (!UserCenter.isLoginSync()) {
                // A logged-out user is always marked as having an update, without any network
                // call.
                CommunityUtils.inspirationUpdate = true
                KVPreferences.put("community_inspiration_update", true)
                return@launch
            }
            // The encrypted user id is sent as havanaId.
            val havanaId = DecryptUtil.encryptUserId(UserCenter.getUIDSync())
            getInspirationList(havanaId)?.let {
                // On failure or null data nothing is written, and the in-memory flag keeps its
                // previous value.
                if (!it.isSuccessful) return@launch
                // Compare style digests of the cached and the fetched list to detect a change
                val currentDataMD5 = CommunityUtils.getInspirationStyleMD5(CommunityUtils.getInspirationData())
                it.data?.let { newData ->
                    val newDataMD5 = CommunityUtils.getInspirationStyleMD5(newData)
                    // For example, a changed style digest caches the new list as JSON and sets
                    // both the memory flag and the stored flag to true.
                    if (currentDataMD5 != newDataMD5) {
                        CommunityUtils.inspirationUpdate = true
                        KVPreferences.put("community_inspiration_style", JSON.toJSONString(newData))
                        KVPreferences.put("community_inspiration_update", true)
                    } else {
                        // With unchanged digests the persisted flag wins, so a stored false stays
                        // false until the styles change. A missing key reads as true.
                        CommunityUtils.inspirationUpdate = KVPreferences.get("community_inspiration_update", true)
                    }
                }
            }
        }
    }

    /**
     * Sets only the in-memory flag and does not persist it. A later checkInspirationUpdated with
     * unchanged data reloads the stored value over it.
     */
    fun updateInspiration() {
        CommunityUtils.inspirationUpdate = true
    }

    /**
     * An overload of getCommunityTab keyed by resource ids rather than by paging arguments.
     */
    suspend fun getCommunityTabs(resourceId: String, resourceFrameId: String) =
        communityApiService.getCommunityTab(resourceId, resourceFrameId)?.executeImpl()

    suspend fun recognizeFace(ossKey: String) =
        communityApiService.recognizeFace(ossKey)?.executeImplUseFailServMessage()

    suspend fun createAITask(styleId: Int, ossKey: String, gender: Int) =
        communityApiService.createAITask(styleId, ossKey, gender)?.executeImpl()

    suspend fun getMyAITasks() =
        communityApiService.getMyTaskInfo()?.executeImpl()

    suspend fun queryTaskStatus(taskId: Int) =
        communityApiService.queryTaskStatus(taskId)?.executeImpl()

    suspend fun getInspirationList(havanaId: String?) =
        communityApiService.getInspirationList(havanaId)?.executeImplUseFailServMessage()

    suspend fun getAIRealDetail(havanaId: String?, taskId: String?) =
        communityApiService.getAIRealDetail(havanaId, taskId)?.executeImpl()

    suspend fun getResidualTimes(styleId: Int) =
        communityApiService.getResidualTimes(styleId)?.executeImpl()

    /**
     * Declares its return type explicitly, unlike most functions here, which infer theirs from the
     * service call.
     */
    suspend fun getAiPhotoTasks(pageNum: Int, pageSize: Int): BaseResponse<AIPhotoTasks>? {
        return communityApiService.getAiPhotoTasks(pageNum, pageSize)?.executeImpl()
    }

    suspend fun regenerateAiPhoto(taskId: Int): BaseResponse<AIPhotoDetailResource>? {
        return communityApiService.regenerateAiPhoto(taskId)?.executeImplUseFailServMessage()
    }

    suspend fun oneKeyCertificate() =
        communityApiService.oneKeyCertificate()?.executeImpl()

    suspend fun getPartnerSquareBackground(
        resourceId: String,
        resourceFrameId: String,
        campusId: String
    ) =
        communityApiService.getPartnerSquareBackground(
            resourceId, resourceFrameId, campusId
        )?.executeImpl()

    suspend fun getPartnerSquareBanner(
        resourceId: String, resourceFrameId: String, campusId: String
    ) = communityApiService.getPartnerSquareBanner(
        resourceId, resourceFrameId, campusId
    )?.executeImpl()

    suspend fun voteForPost(voteId: String, voteOptionId: String) =
        communityApiService.voteForPost(voteId, voteOptionId)?.executeImpl()

    /**
     * idempotent comes from the caller. Reusing it lets a repeated purchase carry the same key.
     */
    suspend fun purchaseTicket(
        idempotent: String,
        num: Int,
        voteId: Long
    ) =
        communityApiService.purchaseTicket(
            idempotent,
            num,
            voteId
        )?.executeImpl()

    /**
     * The trailing commas are allowed Kotlin syntax and change nothing.
     */
    suspend fun getVoteRankPage(
        voteId: String,
        pageNum: Int,
        pageSize: Int,
    ) =
        communityApiService.getVoteRankPage(
            voteId,
            pageNum,
            pageSize,
        )?.executeImpl()

    /**
     * Passes the four identifiers through in the same order and unwraps the response with
     * executeImpl.
     */
    suspend fun getUserVoteOptionBest(
        ownerId: String,
        voteId: Long,
        topicId: Long,
        actStageIdx: Long
    ) =
        communityApiService.getUserVoteOptionBest(
            ownerId,
            voteId,
            topicId,
            actStageIdx,
        )?.executeImpl()
}
