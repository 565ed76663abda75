/*
 * Loads a user's profile posts page by page from ProfileRepository and publishes each response
 * through LiveData. It also keeps a first-page cache per user in the community service, keyed by
 * "profile_post_" plus the decoded homepage id or the signed-in uid. The page counter drives
 * curPageCursor, so a first page is requested without a cursor. Cached data can be posted before
 * the network result, which then replaces it. Delete and make-public post the post id on success
 * and show a toast otherwise.
 */
package com.tmall.campus.profile.ui.profilepost

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.didi.drouter.api.DRouter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.profile.R
import com.tmall.campus.profile.api.ProfileRepository
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.profile.bean.ProfileReqResult
import com.tmall.campus.profile.enums.ProfileTabType
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.ICommunityProvider
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.showToast
import com.tmall.campus.utils.UUIDGenerator

class ProfilePostViewModel : ViewModel() {

    companion object {
        /**
         * Message set on cached responses in loadFirstPageCache, so observers can tell them apart
         * from network results.
         */
        const val CACHE_DATA = "cacheData"
    }

    val communityService by lazy {
        // Resolved once on first use. When it is null, cache writes and reads are skipped and
        // hasCache returns false.
        DRouter.build(ICommunityProvider::class.java).service as ICommunityProvider?
    }

    /**
     * Page numbers start at 1, and only reset and nextPage change this counter here.
     */
    var page = 1

    fun reset() {
        page = 1
    }

    fun nextPage() {
        page++
    }

    fun isFirstPage() = page == 1

    val profilePostInfo = MutableLiveData<BaseResponse<ProfilePostInfo>?>()

    val postDeleteLiveData = MutableLiveData<String>()

    val postPublicLiveData = MutableLiveData<String>()

    /**
     * While page is 1 the getter returns null, so a cursor stored for page 3 is ignored after
     * reset(). The stored field keeps that cursor until it is reassigned.
     */
    var curPageCursor: String? = null
        get() {
            return if (page == 1) {
                null
            } else {
                field
            }
        }


    fun hasCache(havanaId: String?): Boolean {
        // Uses the decoded homepage id, or else the signed-in uid. With neither there is no cache
        // key, so the result is false.
        val id = DecryptUtil.decryptUserId(havanaId) ?: UserCenter.getUIDSync() ?: return false
        return communityService?.hasCache("profile_post_$id") ?: false
    }

    fun loadFirstPageCache(havanaId: String?) {
        // With the cache switch off or no provider, nothing is posted, not even null.
        if (communityService?.isCacheOpen() == true) {
            val id = DecryptUtil.decryptUserId(havanaId) ?: UserCenter.getUIDSync() ?: return
            val cacheData =
                communityService?.getCache("profile_post_$id") as ProfilePostInfo?
            if (cacheData == null) {
                // Posting null tells observers that no cached first page exists.
                profilePostInfo.postValue(null)
            } else {
                profilePostInfo.postValue(BaseResponse(ErrorCode.OK, CACHE_DATA, cacheData))
            }
        }
    }

    suspend fun refreshPost(
        pageNum: Int,
        pageSize: Int,
        homepageHavanaId: String? = null,
        pageCursor: String? = null,
        tabType: String? = null
    ) {
        val profileRes = ProfileRepository.getProfilePostInfo(
            pageNum, pageSize, homepageHavanaId, pageCursor, tabType
        )
        // Only page 1 of the post tab is cached, which is exactly what loadFirstPageCache later
        // shows.
        if (pageNum == 1 && tabType == ProfileTabType.PROFILE_POST.type) {
            if (profileRes?.isSuccessful() == true && profileRes.data != null) {
                // Builds the same key as hasCache and loadFirstPageCache, so reads find what is
                // written here.
                val id = DecryptUtil.decryptUserId(homepageHavanaId) ?: UserCenter.getUIDSync()
                if (id != null) {
                    communityService?.putCache(
                        "profile_post_$id", profileRes.data!!
                    )
                }
            }
        }
        // Posted whether or not the request succeeded, including a null response.
        profilePostInfo.postValue(profileRes)
    }

    suspend fun deleteProfilePost(postId: Long) {
        val res = ProfileRepository.deleteProfilePost(postId)
        if (res?.isSuccessful() == true) {
            // toBooleanStrictOrNull accepts only "true" or "false". A result of "TRUE" or null
            // therefore counts as failure and shows the delete-error toast.
            if (res.data?.result?.toBooleanStrictOrNull() == true) {
                postDeleteLiveData.postValue(postId.toString())
            } else {
                Resource.getString(R.string.post_delete_error).showToast()
            }
        } else {
            // Request-level failure shows the server message; a null response shows nothing.
            res?.message?.showToast()
        }
    }

    suspend fun postPublic(postId: Long) {
        val res = ProfileRepository.postTeamPublic(postId)
        if (res?.isSuccessful() == true) {
            // Same strict string check as in deleteProfilePost.
            if (res.data?.result?.toBooleanStrictOrNull() == true) {
                postPublicLiveData.postValue(postId.toString())
            } else {
                Resource.getString(R.string.post_public_error).showToast()
            }
        } else {
            res?.message?.showToast()
        }
    }

    suspend fun praisePost(postId: Long, isPraise: Boolean): BaseResponse<ProfileReqResult>? {
        // isPraise selects 1, otherwise 2, and each call sends a freshly generated UUID.
        return ProfileRepository.praise(
            postId, 1, if (isPraise) 1 else 2, UUIDGenerator.newOne()
        )
    }

    suspend fun greetPost(postHavanaId: String, postId: Long) =
        ProfileRepository.greetPost(postHavanaId, postId)

}
