/*
 * Loads the users shown in a share list: followed users or fans page by page through
 * ShareRepository, or recent contacts from the message provider with a configured default user as
 * the fallback. Results and paging state reach observers as LiveData posted from suspend
 * functions, so callers run these methods in a coroutine. loadFirstPage resets curPage and chooses
 * the source by type. loadNextPage then asks for curPage + 1 and reuses the cursor saved from the
 * last successful page. The mapper methods turn followed users and contact records into ShareUser.
 */
package com.tmall.campus.and.share.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.and.share.user.api.ShareRepository
import com.tmall.campus.and.share.user.api.ShareUser
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.route.bean.ExtUserInfo
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.bean.FollowedUser
import com.tmall.campus.ui.bean.FollowedUserResponse
import com.tmall.campus.ui.widget.dialog.IMessageProvider

class UserListViewModel : ViewModel() {
    /**
     * Changes only on a successful page load or when loadFirstPage resets it to 0, so after a
     * failed next-page request loadNextPage asks for the same page again.
     */
    var curPage: Int = 0

    var type: String = "FOLLOW"

    val followedUserResponse: MutableLiveData<BaseResponse<FollowedUserResponse>> = MutableLiveData()

    val recentUserResponse: MutableLiveData<List<ShareUser>> = MutableLiveData()

    var loadState: MutableLiveData<LoadState> = MutableLiveData()

    private val userCenterService: IUserCenter? = DRouter.build(
        IUserCenter::class.java
    ).service as? IUserCenter

    private val messageProvider: IMessageProvider? = DRouter.build(
        IMessageProvider::class.java
    ).service as? IMessageProvider

    /**
     * Cursor returned with the last successful page and sent with the next request; it is cleared
     * whenever page 1 or lower is requested.
     */
    private var pageCursor: String? = null

    companion object {
        const val PAGE_SIZE = 20;   // 默认分页大小
    }

    suspend fun getFollowOrFans(
        pageNum: Int,
        followedType: String = type,
        pageSize: Int = PAGE_SIZE
    ) {
        if (pageNum <= 1) {
            // 从第一页开始加载
            pageCursor = null
        }
        // The current user's id comes from the user center service and is null when that service
        // is not registered.
        val followedUserResponseData = ShareRepository.getFollowOrFans(
            pageSize = pageSize,
            havanaId = userCenterService?.getUID(),
            followedType = followedType,
            pageNum = pageNum,
            pageCursor = pageCursor
        )
        if (followedUserResponseData != null && followedUserResponseData.isSuccessful()) {
            curPage = pageNum
            pageCursor = followedUserResponseData.data?.pageCursor
            followedUserResponse.postValue(followedUserResponseData)
            // 判断list是否满页
            val isList = followedUserResponseData.data?.list?.size ?: 0 >= PAGE_SIZE
            if (isList) {
                loadState.postValue(LoadState.NotLoading(false))
            } else {
                loadState.postValue(LoadState.NotLoading(true))
            }
        } else {
            // A failed first load posts no Error state, because loadFirstPage has reset curPage to
            // 0. Only failures while paging further are reported; a failed first load goes to the
            // fragment instead, which ends its loading view.
            if (curPage != 0) {
                loadState.postValue(LoadState.Error(Exception(followedUserResponseData?.message)))
            } else {
                // A null response is wrapped in BaseResponse(null) so observers still receive a
                // value.
                followedUserResponse.postValue(followedUserResponseData ?: BaseResponse(null))
            }
        }
    }

    suspend fun loadFirstPage() {
        curPage = 0
        if (type == "RECENT") {
            getRecentUsers()
        } else {
            getFollowOrFans(1)
        }
    }

    suspend fun getRecentUsers() {
        // Yields null when no message provider is registered, and null leads to the configured
        // fallback below.
        val users = messageProvider?.getRecentUsers(2000)
        recentUserResponse.postValue(mapExtUserInfosToShareUsers(users))
    }

    suspend fun loadNextPage() {
        getFollowOrFans(curPage + 1)
    }

    fun mapFollowedUserToShareUser(followedUser: FollowedUser): ShareUser {
        return ShareUser(
            uid = followedUser.id,
            nickname = followedUser.campusNickName,
            avatar = followedUser.avatarUrl
        )
    }

    fun mapExtUserInfoToShareUser(extUserInfo: ExtUserInfo): ShareUser {
        return ShareUser(
            uid = extUserInfo.uid,
            nickname = extUserInfo.nickname,
            avatar = extUserInfo.avatar,
        )
    }

    fun mapFollowedUsersToShareUsers(followedUsers: List<FollowedUser>?): List<ShareUser> {
        // A null list becomes an empty list, and null elements are dropped.
        return followedUsers?.mapNotNull { followedUser ->
            followedUser?.let { mapFollowedUserToShareUser(it) }
        } ?: emptyList()
    }

    fun mapExtUserInfosToShareUsers(extUserInfos: List<ExtUserInfo>?): List<ShareUser> {
        var newUser = extUserInfos?.mapNotNull { extUserInfo ->
            extUserInfo?.let { mapExtUserInfoToShareUser(it) }
        }
        // The configured fallback is used only when mapping gives null or an empty list.
        if (!newUser.isNullOrEmpty()) {
            return newUser
        }
        // 没有最近联系人时，使用配置中的默认用户
        val benMaoJson = ConfigUtils.readStringConfig("ben_mao", "")
        newUser =
            if (benMaoJson.isNotBlank()) {
                try {
                    // The "ben_mao" value is parsed as one ShareUser JSON object. A parse failure
                    // is logged and gives an empty list, and a blank value gives an empty list
                    // too.
                    listOf(JSON.parseObject(benMaoJson, ShareUser::class.java))
                } catch (e: Exception) {
                    Logger.e("ShareView", "parse ben mao error " + e.message)
                    listOf<ShareUser>().toList()
                }
            } else listOf<ShareUser>().toList()
        return newUser
    }
}
