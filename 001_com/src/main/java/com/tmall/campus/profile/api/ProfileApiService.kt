/*
 * Declares the remote profile, content and member operations as an interface whose methods carry
 * only annotations. @API names the remote operation and its version, and @Field names the request
 * field that each argument fills. Nothing here runs a call: ProfileRepository gets an
 * implementation from APICenter.get().create, calls these methods to obtain an APICall, and then
 * runs it with executeImpl. Every method returns a nullable APICall, so callers must handle null
 * before executing it.
 */
package com.tmall.campus.profile.api

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.profile.bean.ProfileFrameworkInfo
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.profile.bean.ProfilePublicOrDeleteResult
import com.tmall.campus.profile.bean.ProfileReqResult
import com.tmall.campus.profile.ui.profilepost.UpdateBackgroundResult
import com.tmall.campus.ui.bean.CommentOnResult
import com.tmall.campus.user.biz.BlackUserRemoveStatus
import com.tmall.campus.user.biz.BlackUserResourceData
import com.tmall.campus.user.biz.ProfileKeysInfo

/**
 * Three calls (praise, commentOn and greetPost) take an idempotentId field whose value always
 * comes from the caller. ProfileRepository either forwards that value or generates a new one for
 * each call. Parameters with a default of null (homepageHavanaId, mediaType and mediaListStr) can
 * be left out by Kotlin callers. The other nullable parameters must be passed explicitly, even
 * when the value is null.
 */
interface ProfileApiService {
    /**
     * Every operation here is declared at version 1.0, and each annotation carries its own
     * version, so moving one operation to a new version changes only that annotation.
     * getProfileFramework sends no fields. getProfileFrameworkV2 uses a separate operation name
     * and sends platForm, campusId and appVersion.
     */
    @API(value = "mtop.tmall.campus.guide.app.userprofile.framework", version = "1.0")
    fun getProfileFramework(): APICall<ProfileFrameworkInfo>?

    @API(value = "mtop.tmall.campus.guide.app.userprofile.framework.v2", version = "1.0")
    fun getProfileFrameworkV2(
        @Field("platForm") platForm: String?,
        @Field("campusId") campusId: Long?,
        @Field("appVersion") appVersion: String?,
    ): APICall<ProfileFrameworkV2Info>?

    @API(value = "mtop.tmall.campus.content.user.homepage.get", version = "1.0")
    fun getProfilePostInfo(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
        @Field("homepageHavanaId") homepageHavanaId: String? = null,
        @Field("pageCursor") pageCursor: String?,
        @Field("tabType") tabType: String?,
    ): APICall<ProfilePostInfo>?

    @API(value = "mtop.tmall.campus.content.post.delete", version = "1.0")
    fun deleteProfilePost(
        @Field("postId") postId: Long
    ): APICall<ProfilePublicOrDeleteResult>?

    @API(value = "mtop.tmall.campus.content.post.team.publicity", version = "1.0")
    fun postTeamPublic(
        @Field("postId") postId: Long
    ): APICall<ProfilePublicOrDeleteResult>?

    @API(value = "mtop.tmall.campus.member.user.relation.blacklist.get", version = "1.0")
    fun getBlackUserList(
        @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int
    ): APICall<BlackUserResourceData>?

    @API(value = "mtop.tmall.campus.member.user.relation.block", version = "1.0")
    fun removeBlackUser(
        @Field("blockHavanaId") blockHavanaId: String,
        @Field("blockType") blockType: String,
    ): APICall<BlackUserRemoveStatus>?

    @API(value = "mtop.tmall.campus.content.post.praise", version = "1.0")
    fun praise(
        @Field("bizId") bizId: Long,
        @Field("bizType") bizType: Int,
        @Field("praiseType") praiseType: Int,
        @Field("idempotentId") idempotentId: String
    ): APICall<ProfileReqResult>?

    @API(value = "mtop.tmall.campus.content.comment", version = "1.0")
    fun commentOn(
        @Field("bizId") bizId: Long,
        @Field("bizType") bizType: Int,
        @Field("parentCommentId") parentCommentId: Long,
        @Field("refCommentId") refCommentId: Long,
        @Field("content") content: String,
        @Field("idempotentId") idempotentId: String,
        @Field("mediaType") mediaType: String? = null,
        @Field("mediaListStr") mediaListStr: String? = null
    ): APICall<CommentOnResult>?

    @API(value = "mtop.tmall.campus.content.post.greet", version = "1.0")
    fun greetPost(
        @Field("postHavanaId") postHavanaId:String,
        @Field("postId") postId:Long,
        @Field("idempotentId") idempotentId:String
    ): APICall<ProfilePublicOrDeleteResult>?

    @API(value = "mtop.tmall.campus.cashier.quick.pay.activated", version = "1.0")
    fun getQuickPayActivated(): APICall<QuickPayActiveInfo>?

    @API(value = "mtop.tmall.campus.member.app.user.device.login.report", version = "1.0")
    fun reportDeviceLogin(
        @Field("deviceName") deviceName:String
    ): APICall<ProfileReqResult>?

    @API(value = "mtop.tmall.campus.member.user.background.image.update", version = "1.0")
    fun updateUserBackground(
        @Field("backgroundImageOssKey") backgroundImageOssKey: String
    ): APICall<UpdateBackgroundResult>?

    @API(value = "mtop.tmall.campus.member.user.profile.list.set", version = "1.0")
    fun updateProfileKeys(
        @Field("userProfileListReqList") userProfileListReqList: String
    ): APICall<ProfileReqResult>?

    @API(value = "mtop.tmall.campus.member.user.profile.get", version = "1.0")
    fun getProfileConfig(
        @Field("profileKeys") profileKeys: String
    ): APICall<ProfileKeysInfo>?

    @API(value = "mtop.tmall.campus.member.user.profile.set", version = "1.0")
    fun updateProfileConfig(
        @Field("profileKey") profileKey: String,
        @Field("profileValue") profileValue: String
    ): APICall<ProfileReqResult>?
}
