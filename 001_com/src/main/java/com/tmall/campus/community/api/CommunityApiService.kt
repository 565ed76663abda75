/*
 * Declares the client-side contract for the campus community backend: feeds and banners, praise,
 * follows, votes, post publishing and deletion, comments, received messages, AI photo tasks,
 * topics, share ciphers and a flower leaderboard. Each method names a remote operation and version
 * through @API and maps every argument to a request field through @Field, returning a nullable
 * APICall of the typed result, so callers must handle a null call object. Several operation names
 * are shared by more than one method with different field sets and result types. Only
 * publishCustomPost and publishSystemPost set method to POST.
 */
package com.tmall.campus.community.api

import com.tmall.campus.and.share.cipher.ShareCipherInfo
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.community.community.bean.CertificateResult
import com.tmall.campus.community.community.bean.CommunityTabResourceCode
import com.tmall.campus.community.community.bean.PartnerSquareBgResourceCode
import com.tmall.campus.community.community.bean.VoteResult
import com.tmall.campus.community.message.bean.CommentWrapperInfo
import com.tmall.campus.community.message.bean.FollowMessageInfo
import com.tmall.campus.community.message.bean.PagingWrapperInfo
import com.tmall.campus.community.message.bean.PraiseMessageInfo
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.community.portrait.bean.AIPhotoTasks
import com.tmall.campus.community.portrait.bean.InspirationResource
import com.tmall.campus.community.portrait.bean.MyAITaskList
import com.tmall.campus.community.portrait.bean.ResidualTimes
import com.tmall.campus.community.post.bean.CommentDetailResult
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.community.post.bean.PublicOrDeleteResult
import com.tmall.campus.community.post.bean.PublishResult
import com.tmall.campus.community.post.bean.RecognizeResult
import com.tmall.campus.community.post.bean.SendFlowerBoardInfo
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.tmall.campus.community.topic.bean.PostCreateTopic
import com.tmall.campus.community.topic.bean.PostHotTopic
import com.tmall.campus.community.topic.bean.PurchaseTicketResult
import com.tmall.campus.community.topic.bean.VoteOptionBestResponse
import com.tmall.campus.community.topic.bean.VoteRankResponse
import com.tmall.campus.ui.bean.CommentOnResult
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.bean.FollowedUserResponse
import com.tmall.campus.ui.bean.PartnerSquareBannerResourceCode
import com.tmall.campus.ui.bean.PostAttentionStatus
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostVoteStatus
import com.tmall.campus.ui.bean.PurchasePostInfo
import com.tmall.campus.ui.bean.RecommendUserInfo

/**
 * 发帖通用接口
 *  */
interface CommunityApiService {

    /**
     * 社区tab下的列表接口
     *  */
    @API(value = "mtop.tmall.campus.guide.delivering.recall.general.data.query", version = "1.0")
    fun getCommunityTab(@Field("resourceId") resourceId: String,
                        @Field("resourceFrameId") resourceFrameId: String): APICall<CommunityTabResourceCode>?

    /**
     * 旧 社区tab下的列表接口
     *  */
    @API(value = "mtop.tmall.campus.content.post.tab.get", version = "1.0")
    fun getCommunityTab(@Field("category") category: Int?,
                        @Field("cityCode") cityCode: Long?,
                        @Field("pageNum") pageNum: Int,
                        @Field("pageSize") pageSize: Int,
                        @Field("tabType") tabType: Int,
                        @Field("pageCursor") pageCursor: String?,
                        @Field("extra") extra: String?): APICall<FindPartnerResourceCode>?

    /**
     * 检查社区tab是否可见
     *  */
    @API(value = "mtop.tmall.campus.content.post.tab.switch.get", version = "1.0")
    fun checkCommunityTabVisible(): APICall<PublicOrDeleteResult>?

    /**
     * 获取banner资源位接口
     *  */
    @API(value = "mtop.tmall.campus.guide.delivering.recall.general.data.query", version = "1.0")
    fun getPartnerSquareBanner(@Field("resourceId") resourceId: String,
                               @Field("resourceFrameId") resourceFrameId: String,
                               @Field("campusId") campusId: String ): APICall<PartnerSquareBannerResourceCode>?

    /**
     * 获取背景的资源位接口
     *  */
    @API(value = "mtop.tmall.campus.guide.delivering.recall.general.data.query", version = "1.0")
    fun getPartnerSquareBackground(@Field("resourceId") resourceId: String,
                               @Field("resourceFrameId") resourceFrameId: String,
                               @Field("campusId") campusId: String ): APICall<PartnerSquareBgResourceCode>?

    /**
     * 点赞
     *  */
    @API(value = "mtop.tmall.campus.content.post.praise", version = "1.0")
    fun praise(@Field("bizId") bizId: Long,
               @Field("bizType") bizType: Int,
               @Field("praiseType") praiseType: Int,
               @Field("idempotentId") idempotentId: String): APICall<PublicOrDeleteResult>?

    /**
     * 拉取用户关注列表
     * @param havanaId 用户Id
     * @param followedType 1:我关注的人 2:关注我的人
     * */
    @API(value = "mtop.tmall.campus.content.follow.followed.user.get", version = "1.0")
    fun getFollowOrFans(@Field("pageNum")pageNum: Int,
                        @Field("pageSize")pageSize: Int,
                        @Field("havanaId")havanaId: String?,
                        @Field("followedType")followedType: String,
                        @Field("pageCursor")pageCursor: String?): APICall<FollowedUserResponse>?

    /**
     * 投票排行分页
     * @param voteId 投票Id
     * @param pageNum 分页页码
     * @param pageSize 分页大小
     * */
    @API(value = "mtop.tmall.campus.content.topic.act.vote.rank.page", version = "1.0")
    fun getVoteRankPage(@Field("voteId") voteId: String,
                        @Field("pageNum")pageNum: Int,
                        @Field("pageSize")pageSize: Int): APICall<VoteRankResponse>?


    /**
     * 投票用户点赞最多的那个选项
     * @param ownerId 用户的havanaId
     * @param voteId 投票Id
     * @param topicId 话题Id
     * @param actStageIdx 活动阶段
     * **/
    @API(value = "mtop.tmall.campus.content.topic.act.vote.option.best", version = "1.0")
    fun getUserVoteOptionBest(@Field("ownerId") ownerId: String,
                              @Field("voteId")voteId: Long,
                              @Field("topicId")topicId: Long,
                              @Field("actStageIdx")actStageIdx: Long): APICall<VoteOptionBestResponse>?

    /**
     * 投票
     * @param postId 帖子id
     * @param voteId 投票id
     * @param voteOptionId 投票选项id
     * **/
    @API(value = "mtop.tmall.campus.content.vote", version = "1.0")
    fun postVote(@Field("postId") postId: String,
                 @Field("voteId") voteId: String,
                 @Field("voteOptionId") voteOptionId: String): APICall<PostVoteStatus>?

    /**
     * 获取推荐的用户信息
     * **/
    @API(value = "mtop.tmall.campus.content.recommend.user.get", version = "1.0")
    fun getRecommendUser(@Field("recommendType") recommendType: String): APICall<RecommendUserInfo>?

    /**
     * 关注用户
     * @param tgtHavanaId 关注的对象的havanaId
     * @param followType 1:关注 2:取消关注
     * @param scene 场景(1:个人主页，2:信息流卡片，3:提示语卡片，4:邀请卡片，
     *             5:帖子详情,6:同校评论区，7:同城评论区，8:通知页，9:关注页)
     * */
    @API(value = "mtop.tmall.campus.content.follow.user", version = "1.0")
    fun postAttention(@Field("tgtHavanaId") tgtHavanaId: String,
                      @Field("followType") followType: String,
                      @Field("scene") scene: String): APICall<PostAttentionStatus>?

    /**
     * 回赠
     * @param postHavanaId 回赠的对象的havanaId
     * @param postId 帖子Id
     * @param idempotentId 幂等字段
     * */
    @API(value = "mtop.tmall.campus.content.post.greet", version = "1.0")
    fun greetPost(@Field("postHavanaId") postHavanaId: String,
                  @Field("postId")postId: Long,
                  @Field("idempotentId")idempotentId: String): APICall<PublicOrDeleteResult>?

    /**
     * 发布自建帖
     * */
    @API(method = "POST", value = "mtop.tmall.campus.content.custom.post.publish", version = "1.0")
    fun publishCustomPost(@Field("bizType") bizType: Int,
                          @Field("category") category: Long,
                          @Field("subCategory") subCategory: Long?,
                          @Field("threeLevelClassification") threeLevelClassification: String?,
                          @Field("title") title: String?,
                          @Field("content") content: String,
                          @Field("ossKeys") ossKeys: String?,
                          @Field("campusAreaId") campusAreaId: Long?,
                          @Field("topicTags") topicTags: String?,
                          @Field("sameCampusVisible") sameCampusVisible: Boolean?,
                          @Field("idempotentId") idempotentId: String,
                          @Field("vote") vote: String?,
                          @Field("linkTags") linkTags: String?,
                          @Field("aiPhotoStyleId") aiPhotoStyleId: Int?,
                          @Field("extra") extra: String?,
                          @Field("paidContent") paidContent: String?,
                          @Field("mediaListStr") mediaListStr: String?,
                          @Field("audioMediaInfoStr") audioMediaInfoStr: String?,
                          @Field("isVoicePost") isVoicePost: Boolean?) : APICall<PublishResult>?

    /**
     * 发布AI帖
     * */
    @API(value = "mtop.tmall.campus.content.ai.post.publish", version = "1.0")
    fun publishAIPost(@Field("bizType")bizType: Int,
                      @Field("category") category: Long,
                      @Field("subCategory") subCategory: Long?,
                      @Field("aiKeywords") aiKeywords: String,
                      @Field("aiCategory") aiCategory: Long,
                      @Field("title") title: String?,
                      @Field("content") content: String,
                      @Field("ossKeys") ossKeys: String?,
                      @Field("campusAreaId") campusAreaId: Long?,
                      @Field("topicTags") topicTags: String?,
                      @Field("sameCampusVisible") sameCampusVisible: Boolean?,
                      @Field("idempotentId") idempotentId: String,
                      @Field("extra") extra: String?,
                      @Field("mediaListStr") mediaListStr: String?) : APICall<PublishResult>?

    /**
     * 获取评论详情
     * @param postId      帖子 id
     * @param parentCommentId  父评论 id
     * @param pageNum     分页页码
     * @param pageSize    分页大小
     */
    @API(value = "mtop.tmall.campus.content.sub.comment.list.get", version = "1.0")
    fun getCommentDetails(@Field("postId") postId: Long,
            @Field("parentCommentId") parentCommentId: Long,
            @Field("pageNum") pageNum: Int,
            @Field("pageSize") pageSize: Int,
    ): APICall<CommentDetailResult>?

    /**
     * 评论帖子
     * @param bizId             帖子 id
     * @param bizType           业务类型
     * @param parentCommentId   父评论id，0表示无
     * @param refCommentId      引用评论id，0表示无
     * @param content           评论文字
     * @param idempotentId      幂等id
     */
    @API(value = "mtop.tmall.campus.content.comment", version = "1.0")
    fun commentOn(@Field("bizId") bizId: Long,
                  @Field("bizType") bizType: Int,
                  @Field("parentCommentId") parentCommentId: Long,
                  @Field("refCommentId") refCommentId: Long,
                  @Field("content") content: String,
                  @Field("idempotentId") idempotentId: String,
                  @Field("mediaType") mediaType: String? = null,
                  @Field("mediaListStr") mediaListStr: String? = null
    ): APICall<CommentOnResult>?

    /**
     * 删除评论
     * @param commentId 评论 id
     */
    @API(value = "mtop.tmall.campus.content.comment.delete", version = "1.0")
    fun deleteComment(@Field("commentId") commentId: Long): APICall<PublicOrDeleteResult>?

    /**
     * 删除帖子
     * @param postId 帖子 id
     */
    @API(value = "mtop.tmall.campus.content.post.delete", version = "1.0")
    fun deletePost(@Field("postId") postId: Long): APICall<PublicOrDeleteResult>?

    /**
     * 投票接口
     * */
    @API(value = "mtop.tmall.campus.content.topic.act.vote", version = "1.0")
    fun voteForPost(@Field("voteId") voteId: String?,
                    @Field("voteOptionId") voteOptionId: String): APICall<VoteResult>?

    /**
     *  邀请卡片一键认证
     * */
    @API(value = "mtop.tmall.campus.content.user.invitation.onekey.authenticate", version = "1.0")
    fun oneKeyCertificate(): APICall<CertificateResult>?

    /**
     * 购买付费帖子
     * */
    @API(value = "mtop.tmall.campus.content.post.paid", version = "1.0")
    fun purchasePost(@Field("postId") postId: String?,
                     @Field("idempotentId") idempotentId: String?): APICall<PurchasePostInfo>?

    /**
     * 活动投票的投票券购买
     * */
    @API(value = "mtop.tmall.campus.content.topic.act.vote.ticket.purchase", version = "1.0")
    fun purchaseTicket(@Field("idempotent")idempotent: String,
                       @Field("num")num: Int,
                       @Field("voteId")voteId: Long): APICall<PurchaseTicketResult>?

    /**
     * 更新活跃时间
     * */
    @API(value = "mtop.tmall.campus.member.user.activetime.update", version = "1.0")
    fun updateActiveTime(): APICall<PublicOrDeleteResult>?

    /**
     * 公开帖子
     * */
    @API(value = "mtop.tmall.campus.content.post.team.publicity", version = "1.0")
    fun makePostPublic(@Field("postId") postId: Long): APICall<PublicOrDeleteResult>?

    /**
     * 获取帖子详情
     * */
    @API(value = "mtop.tmall.campus.content.post.detail.get", version = "1.0")
    fun getPostDetail(@Field("postId") postId: Long,
                      @Field("pageNum") pageNum: Int,
                      @Field("pageSize") pageSize: Int,
                      @Field("removeTopicTag") removeTopicTag: Boolean): APICall<PostInfo>?

    /**
     * 获取收到的点赞消息
     * */
    @API(value = "mtop.tmall.campus.content.receive.praise.get", version = "1.0")
    fun getReceivePraises(@Field("pageNum") pageNum: Int,
                          @Field("pageSize") pageSize: Int):
                            APICall<PagingWrapperInfo<PraiseMessageInfo>>?

    /**
     * 获取收到的评论消息
     * */
    @API(value = "mtop.tmall.campus.content.receive.comment.get", version = "1.0")
    fun getReceiveComments(@Field("pageNum") pageNum: Int,
                           @Field("pageSize") pageSize: Int):
                            APICall<PagingWrapperInfo<CommentWrapperInfo>>?
    /**
     * 获取收到的关注消息
     * */
    @API(value = "mtop.tmall.campus.content.follow.recevice.get", version = "1.0")
    fun getReceiveFollow(@Field("pageNum") pageNum: Int,
                         @Field("pageSize") pageSize: Int,
                          @Field("havanaId") havanaId: String?):
                            APICall<PagingWrapperInfo<FollowMessageInfo>>?
    /**
     * 发布社区系统帖子
     * */
    @API(method = "POST", value = "mtop.tmall.campus.content.system.post.publish", version = "1.0")
    fun publishSystemPost(@Field("bizType") bizType: Int,
                          @Field("templateId") templateId: Long,
                          @Field("campusAreaId") campusAreaId: Long?,
                          @Field("sameCampusVisible") sameCampusVisible: Boolean?,
                          @Field("idempotentId") idempotentId: String,
                          @Field("extra") extra: String?): APICall<PublishResult>?

    @API(value = "mtop.tmall.campus.content.post.template.get", version = "1.0")
    /**
     * 发帖模板列表
     * */
    fun getTemplate(): APICall<PostTemplate>?

    @API(value = "mtop.tmall.campus.content.ai.inspriation.photo.task.create", version = "1.0")
    /**
     * 创建AI跃迁任务
     * */
    fun createAITask(@Field("styleId") styleId: Int,
                     @Field("ossKey") ossKey: String,
                     @Field("gender") gender: Int):APICall<AIPhotoDetailResource>?


    /**
     * 查询AI跃迁任务状态
     * */
    @API(value = "mtop.tmall.campus.content.ai.inspriation.photo.mytask.get",
         version = "1.0")
    /**
     * Sends taskId as an Int to the same operation name that getAIRealDetail uses. That method
     * sends taskId as a nullable String alongside havanaId. Both methods deserialize into
     * AIPhotoDetailResource, so their results can share one handling path. Renaming the taskId
     * field here without also changing getAIRealDetail would make two requests to one operation
     * diverge.
     */
    fun queryTaskStatus(@Field("taskId") taskId: Int):APICall<AIPhotoDetailResource>?


    /**
     * 获取我的AI跃迁详情
     * */
    @API(value = "mtop.tmall.campus.content.ai.inspriation.photo.mytask.get",
        version = "1.0")
    /**
     * Targets the same operation as queryTaskStatus but can also send havanaId. Both arguments
     * here are nullable Strings rather than an Int, so the Kotlin signature accepts null for
     * either; this declaration does not define what the request layer does with a null field.
     * Because both parameters are String?, swapping havanaId and taskId in a positional call still
     * compiles, so named arguments are the way to keep them apart.
     */
    fun getAIRealDetail(@Field("havanaId") havanaId: String?,
                        @Field("taskId") taskId: String?): APICall<AIPhotoDetailResource>?

    @API(value = "mtop.tmall.campus.content.ai.inspriation.photo.mytasks.get",
        version = "1.0")
    /**
     * Pages through the plural mytasks operation, which is distinct from the single-task
     * mytask.get used by queryTaskStatus and getAIRealDetail, and returns the aggregate
     * AIPhotoTasks type. pageNum and pageSize are plain non-null Ints with no bounds enforced in
     * this declaration. Whether paging starts at 0 or 1 is settled by callers and the server.
     * Unlike getAIRealDetail, the request carries no havanaId field.
     */
    fun getAiPhotoTasks(@Field("pageNum") pageNum: Int,
                        @Field("pageSize") pageSize: Int): APICall<AIPhotoTasks>?

    @API(value = "mtop.tmall.campus.content.ai.inspriation.config.displayitems.get",
        version = "1.0")
    /**
     * Fetches the display items from the AI inspiration configuration, as the operation name
     * reads, into InspirationResource. havanaId is nullable, so a caller may leave it out. The
     * same field name and type appear in getAIRealDetail and getTopicDetail, and a change to how
     * this id is passed should stay consistent across all three.
     */
    fun getInspirationList(@Field("havanaId") havanaId: String?)
                                : APICall<InspirationResource>?

    @API(value = "mtop.tmall.campus.content.face.recognize",
        version = "1.0")
    fun recognizeFace(@Field("ossKey") ossKey: String): APICall<RecognizeResult>?

    @API(value = "mtop.tmall.campus.content.post.ai.switch.get",
        version = "1.0")
    /**
     * Takes no arguments and reuses PublicOrDeleteResult, the same result type returned by
     * checkCommunityTabVisible, praise, deletePost, makePostPublic and others. One result class
     * therefore carries both switch queries and write acknowledgements. How the AI switch value is
     * read from it depends on that class, not on this declaration.
     */
    fun getAISwitch() : APICall<PublicOrDeleteResult>?


    @API(value = "mtop.tmall.campus.content.ai.inspriation.photo.mytask.prompt.get",
        version = "1.0")
    /**
     * Sends no fields at all, so nothing in the request identifies a user or a task. It returns
     * MyAITaskList, which is a different type from the AIPhotoDetailResource returned by the
     * single-task calls. Callers cannot reuse the detail handling for this result.
     */
    fun getMyTaskInfo() : APICall<MyAITaskList>?

    @API(value = "mtop.tmall.campus.content.ai.inspriation.photo.task.regenerate",
        version = "1.0")
    /**
     * Takes the same Int taskId as queryTaskStatus and returns AIPhotoDetailResource like
     * createAITask, so a regenerated task's result can go through the same handling as a newly
     * created one. Unlike createAITask, it sends no styleId, ossKey or gender. The task id is the
     * only thing the request carries.
     */
    fun regenerateAiPhoto(@Field("taskId") taskId: Int): APICall<AIPhotoDetailResource>?

    @API(value = "mtop.tmall.campus.content.ai.inspriation.photo.leftusetimes.get",
        version = "1.0")
    /**
     * Scoped by the same Int styleId that createAITask sends, so the returned ResidualTimes
     * applies to one style at a time. A check made before creating a task only matches that task
     * if it passes the identical styleId.
     */
    fun getResidualTimes(@Field("styleId") styleId: Int) : APICall<ResidualTimes>? //剩余次数


    @API(value = "mtop.tmall.campus.guide.user.share.cipher.create",
        version = "1.0")
    /**
     * The only operation here under the guide.user.share namespace. It returns ShareCipherInfo
     * from the share package rather than a community bean. Both fields are non-null Strings.
     * shareLinkBusinessType names the business type, and businessParam is sent as a single string,
     * so any structure inside it has to be encoded by the caller before the call.
     */
    fun cipherCreate(@Field("shareLinkBusinessType")shareLinkBusinessType: String,
                     @Field("businessParam")businessParam: String): APICall<ShareCipherInfo>?


    /**
     * 查询话题详情
     * */
    @API(value = "mtop.tmall.campus.content.post.topic.detail.get",
        version = "1.0")
    /**
     * Carries more fields than any other method here. topicId is the only required String, validPv
     * and queryPost are required Booleans, and everything else is nullable. That includes pageNum
     * and pageSize, which every other paged call in this interface requires. havanaId,
     * campusAreaId, pageCursor, extra, actType and actParam are all String?, so a positional call
     * that swaps two of them still compiles and sends a value under the wrong field. Pass these by
     * name. cityCode, pageCursor and extra use the same names and types as the older
     * getCommunityTab overload.
     */
    fun getTopicDetail(@Field("havanaId") havanaId: String?,
                       @Field("topicId") topicId: String,
                       @Field("campusAreaId") campusAreaId: String?,
                       @Field("cityCode") cityCode: Long?,
                       @Field("pageNum") pageNum: Int?,
                       @Field("pageSize") pageSize: Int?,
                       @Field("validPv") validPv: Boolean,
                       @Field("pageCursor") pageCursor: String?,
                       @Field("extra") extra: String?,
                       @Field("actType") actType: String?,
                       @Field("queryPost") queryPost: Boolean,
                        @Field("actParam") actParam: String?): APICall<TopicResourceCode>?


    /**
     * 热门话题查询
     *  */
    @API(value = "mtop.tmall.campus.content.post.topic.hot.get", version = "1.0")
    fun getHotTopic(@Field("pageNum") pageNum: Int,
                    @Field("pageSize") pageSize: Int
    ): APICall<PostHotTopic>?


    /**
     * 搜索话题
     */
    @API(value = "mtop.tmall.campus.content.post.topic.more.get", version = "1.0")
    fun getTopicMore(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("queryType") queryType: String,
        @Field("topicName") topicName: String?
    ): APICall<PostHotTopic>?

    /**
     * 新增自定义话题
     */
    @API(value = "mtop.tmall.campus.content.post.topic.new.create", version = "1.0")
    fun createNewTopic(
        @Field("topicId") topicId: String,
        @Field("topicName") topicName: String
    ): APICall<PostCreateTopic>?

    /**
     * 送花排行榜
     */
    @API(value = "mtop.tmall.campus.content.point.leaderboard.get", version = "1.0")
    fun getSendFlowerBoard(
        @Field("bizId") bizId: String,
        @Field("bizType") bizType: String,
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize:  Int
    ): APICall<SendFlowerBoardInfo>?

}
