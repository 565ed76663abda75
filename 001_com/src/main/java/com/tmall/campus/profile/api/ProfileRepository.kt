/*
 * Wraps ProfileApiService in suspend functions. Each function builds the APICall through one
 * shared service instance and runs it with executeImpl, returning the BaseResponse or null. If the
 * service returns a null APICall, the safe call skips execution and the function returns null.
 */
package com.tmall.campus.profile.api

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.profile.bean.ProfileFrameworkInfo
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.profile.bean.ProfilePublicOrDeleteResult
import com.tmall.campus.profile.bean.ProfileReqResult
import com.tmall.campus.ui.bean.CommentOnResult
import com.tmall.campus.user.biz.BlackUserRemoveStatus
import com.tmall.campus.user.biz.BlackUserResourceData
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.UUIDGenerator

object ProfileRepository {
    /**
     * Created once, when ProfileRepository is first accessed, through APICenter.get().create, so
     * APICenter must be usable by that point.
     */
    private var profileApiService: ProfileApiService = APICenter.get().create(ProfileApiService::class.java)

    suspend fun getProfileFramework():BaseResponse<ProfileFrameworkInfo>?{
        return profileApiService.getProfileFramework()?.executeImpl()
    }

    /**
     * Default arguments are evaluated on every call, so appVersion reflects
     * AppInfo.getVersionName() at the moment of the call.
     */
    suspend fun getProfileFrameworkV2(
        campusId: Long?,
        platForm: String = "android",
        appVersion: String = AppInfo.getVersionName()
    ):BaseResponse<ProfileFrameworkV2Info>?{
        // Arguments are passed by position in the interface's order (platForm, campusId,
        // appVersion), which differs from this function's own order. platForm and appVersion are
        // both strings, so swapping them would still compile but would send the wrong fields.
        return profileApiService.getProfileFrameworkV2(platForm,campusId,appVersion)?.executeImpl()
    }

    suspend fun getProfilePostInfo(pageNum: Int, pageSize: Int, homepageHavanaId: String? = null,pageCursor: String? = null,tabType: String? = null):BaseResponse<ProfilePostInfo>?{
        // Named arguments keep the field mapping independent of order. pageCursor and tabType
        // default to null here, although the interface requires callers to pass them.
        return profileApiService.getProfilePostInfo(pageNum = pageNum, pageSize = pageSize,homepageHavanaId = homepageHavanaId,pageCursor =pageCursor,tabType=tabType)?.executeImpl()
    }

    suspend fun deleteProfilePost(postId:Long):BaseResponse<ProfilePublicOrDeleteResult>?{
        return profileApiService.deleteProfilePost(postId)?.executeImpl()
    }

    suspend fun postTeamPublic(postId:Long):BaseResponse<ProfilePublicOrDeleteResult>?{
        return profileApiService.postTeamPublic(postId)?.executeImpl()
    }

    suspend fun getBlackUserList(pageNum: Int, pageSize: Int):BaseResponse<BlackUserResourceData>?{
        return profileApiService.getBlackUserList(pageNum, pageSize)?.executeImpl()
    }

    suspend fun removeBlackUser(blockHavanaId: String,blockType: String):BaseResponse<BlackUserRemoveStatus>?{
        return profileApiService.removeBlackUser(blockHavanaId, blockType)?.executeImpl()
    }

    suspend fun praise(bizId: Long, bizType: Int,praiseType:Int, idempotentId: String):BaseResponse<ProfileReqResult>?{
        // The caller's idempotentId is forwarded unchanged, so the caller decides whether retries
        // reuse the same id.
        return profileApiService.praise(bizId, bizType,praiseType, idempotentId)?.executeImpl()
    }

    suspend fun commentOn(bizId: Long, bizType: Int, parentCommentId: Long, refCommentId: Long,
                          content: String, idempotentId: String):BaseResponse<CommentOnResult>?{
        // mediaType and mediaListStr are not passed, so they take the interface defaults of null.
        return profileApiService.commentOn(bizId, bizType, parentCommentId, refCommentId, content, idempotentId)?.executeImpl()
    }

    suspend fun greetPost(postHavanaId: String,postId: Long): BaseResponse<ProfilePublicOrDeleteResult>? {
        // A new id is requested from UUIDGenerator.newOne() on every call instead of being
        // supplied by the caller.
        return profileApiService.greetPost(postHavanaId,postId,UUIDGenerator.newOne())?.executeImpl()
    }

    suspend fun reportDeviceLogin(deviceName:String):BaseResponse<ProfileReqResult>?{
        return profileApiService.reportDeviceLogin(deviceName)?.executeImpl()
    }
}
