/*
 * Refreshes the logged-in user's profile from the server and publishes it through a shared
 * LiveData. updateUserInfo() starts an IO coroutine that checks the session, fetches the user and
 * takes either the success path (publish and store) or the failure path (publish the current,
 * cached or default user). Whatever the outcome, its finally block updates the logger nickname,
 * posts USERINFO_UPDATE_EVENT, drains the one-shot callbacks and then syncs the Taobao login state
 * against the user from before the update. All LiveData writes are moved to the main thread, and
 * the callback list is guarded by this object's lock.
 */
package com.tmall.campus.user.biz

import androidx.lifecycle.MutableLiveData
import com.taobao.login4android.Login
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.logger.Logger
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.user.UserCallback
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserLogger
import com.tmall.campus.user.UserTracker
import com.tmall.campus.user.ucc.UCCApiManger
import com.tmall.campus.utils.ActivityStack
import com.ut.mini.UTAnalytics
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 这个类的主要责任是负责请求服务端Api，从而刷新用户状态
 */
object UserApiManager {
    const val USERINFO_UPDATE_EVENT = "userInfoUpdateEvent"

    /**
     * This is the same LiveData instance UserDataSpace holds, so a write here is seen by
     * everything observing UserDataSpace.
     */
    val currentUserInfo: MutableLiveData<UserInfo> = UserDataSpace.currentUserInfo

    /**
     * Every read and write done here, in registerCallback, unregisterCallback and the drain in
     * updateUserInfo, holds the UserApiManager monitor.
     */
    @JvmField
    val callbacks = mutableListOf<UserCallback>()

    /**
     * Main api calling for update user info
     * @return Job of the update
     */
    fun updateUserInfo(): Job = GlobalScope.launch(Dispatchers.IO) {
        var serverInfo: UserInfo? = null
        // Live user as it was before this update replaced it
        var originUser: UserInfo? = null
        try{
            var isLoginStatusValid = false
            // With no valid session nothing is fetched and onLoadUserInfoFailed is not called, but
            // the finally block still runs and callbacks receive false.
            if(Login.checkSessionValid()){
                isLoginStatusValid = true
                updateLoggerUserFields()
                UserTracker.reportUpdate(UserTracker.EVENT_UPDATE_START)
            }else{
                UserLogger.d("not login, skip update user info")
            }
            if(isLoginStatusValid){
                val service = APICenter.get().create(UserApiService::class.java)
                // If create returns null, the !! throws, and the catch sends it down the failure
                // path; a null body takes the same path below.
                serverInfo = service!!.getUserInfo()?.execute()?.body()
                if (serverInfo == null) {
                    onLoadUserInfoFailed("server return null")
                } else {
                    // This must be read before onLoadUserInfoSuccess overwrites the live value, or
                    // the Taobao comparison would see the new user on both sides.
                    originUser = currentUserInfo.value
                    onLoadUserInfoSuccess(serverInfo)
                }
            }
        }catch (e: Exception){
            // If onLoadUserInfoSuccess throws after serverInfo was assigned, the failure path
            // runs, yet callbacks still get true and the Taobao sync still runs, because both test
            // serverInfo.
            onLoadUserInfoFailed(e.message)
        }finally {
            updateLoggerNickName()
            LiveEventBus.send(USERINFO_UPDATE_EVENT, true)
            // 通知各个callback，更新完成，不论是否成功
            // Each callback fires once per update and is then dropped, so callers must register
            // again for the next update.
            val pending = synchronized(UserApiManager) {
                // The list is copied and cleared under the lock so the callbacks can run outside
                // it; a callback registered while they run waits for the next update.
                callbacks.toList().also { callbacks.clear() }
            }
            // The callbacks run on the IO dispatcher thread, not the main thread.
            pending.forEach { it.callback(serverInfo != null) }
            // Runs after updateUserInfo has already set the live value, so processTBLoginStatus
            // compares against the user captured before that update.
            serverInfo?.let { processTBLoginStatus(it, originUser) }
        }
    }

    /**
     * 处理成功后的数据更新流程
     */
    suspend fun onLoadUserInfoSuccess(serverInfo: UserInfo?) {
        UserLogger.d("server userinfo get success!")
        updateUserInfo(serverInfo)
        UserDataSpace.storageUserInfo(serverInfo)
        UserTracker.reportUpdate(UserTracker.EVENT_UPDATE_SUCCESS)
    }

    /**
     * 处理失败后的数据更新流程
     */
    suspend fun onLoadUserInfoFailed(msg: String?) {
        UserLogger.d("update user info failed: $msg")
        UserTracker.reportUpdate(UserTracker.EVENT_UPDATE_FAILED, msg.toString())

        // The fallback order is the live value first, then the stored cache, then a user generated
        // from cache or defaults, so the LiveData is always given a value here.
        val cacheInfo = currentUserInfo.value ?: UserDataSpace.getCacheUserInfo()
        ?: UserDataSpace.generateUserFromCacheOrDefault()
        updateUserInfo(cacheInfo)
    }

    /**
     * 需要切换到主线程修改
     */
    suspend fun updateUserInfo(newValue: UserInfo?) =
        withContext(Dispatchers.Main) {
            // The LiveData value setter must run on the main thread, which is why this uses
            // withContext instead of posting from IO.
            currentUserInfo.value = newValue
        }

    fun clearUserCache() {
        UserDataSpace.clearAll()
    }

    /**
     * 淘宝信息同步逻辑，时机在用户更新完成后
     *   a. 新的用户信息中没有淘宝信息：登出淘宝登录态
     *   b. 其余存在淘宝信息的情况：重新进行信任登录
     * @param updated 服务端返回的用户信息
     * @param origin the live user as it was before the update
     * @return 信任登录是否成功，解绑登出时返回true
     */
    suspend fun processTBLoginStatus(updated: UserInfo?, origin: UserInfo?)  : Boolean {
        UserLogger.d("start process taobao login status")
        val originUserTBInfo = origin?.taobaoInfo
        val currentUserInfo = updated?.taobaoInfo
        var result = false
        // Example: the old user had Taobao info and the new one has none, so this logs out and
        // returns true; when both have the same info, trust login still runs again.
        if (originUserTBInfo != null) {
            if (currentUserInfo == null) {
                UserLogger.d("taobao unbound! logout login status")
                UserCenter.tbLogout()
                result = true
            } else if (originUserTBInfo != currentUserInfo) {
                UserLogger.d("taobao bound info change!")
                result = onTaoBaoInfoChanged(updated)
            } else {
                UserLogger.d("user taobao info no change, trust login again")
                result = onTaoBaoInfoChanged(updated)
            }
        } else if (currentUserInfo != null) {
            UserLogger.d("user taobao info changed, start trust login")
            result = onTaoBaoInfoChanged(updated)
        } else {
            UserLogger.d("no any taobao user info, do nothing...")
        }
        return result
    }

    /**
     * 用户淘宝状态变化后进行信任登录
     */
    suspend fun onTaoBaoInfoChanged(current: UserInfo?) : Boolean = suspendCoroutine { ret ->
        val act = ActivityStack.getTop()
        if (current?.taobaoInfo != null && act != null) {
            // The coroutine resumes only when trustLogin calls this lambda, so it stays suspended
            // until that callback fires; calling it twice would make resume throw.
            UCCApiManger.trustLogin(act) { code, _ ->
                val result = (code == 0)
                ret.resume(result)
            }
        } else {
            UserLogger.d("taobao trust login failed!")
            ret.resume(false)
        }
    }

    /**
     * 更新Logger中的上下文信息
     */
    fun updateLoggerUserFields() {
        val originPhone = UserCenter.getOriginLoginPhone()
        // The logger receives the login SDK's user id together with the original login phone.
        Logger.updateUserInfo(Login.getUserId(), originPhone)
    }

    /**
     * 更新Logger和用户行为分析接口中的昵称
     */
    fun updateLoggerNickName() {
        val user = currentUserInfo.value
        val nickName = user?.campusNickName
        val openId = Login.getUserId()
        Logger.updateNickNameField(nickName)
        // The nickname may be null when no user is loaded yet; the same login user id is passed as
        // the account id.
        UTAnalytics.getInstance().updateUserAccount(nickName, openId, null)
    }

    /**
     * 注册回调，用户信息更新结束后回调一次并移除
     * @param callback 回调将在任意线程回调
     */
    @Synchronized
    fun registerCallback(callback: UserCallback){
        callbacks.add(callback)
    }

    /**
     * 移除已注册的回调
     */
    @Synchronized
    fun unregisterCallback(callback: UserCallback){
        callbacks.remove(callback)
    }

    /**
     * 阻塞式查询服务端是否已登录
     */
    @Deprecated("no need valid login status since 1.1.0")
    @Throws(ResponseException::class)
    fun checkLoginStatusValid(): Boolean {
        // Returns false when the body is null or doHaveLogin is false; exceptions from execute()
        // propagate to the caller, blocking the calling thread meanwhile.
        var result = false
        val service = APICenter.get().create(UserApiService::class.java)
        UserLogger.d("start valid login status")
        val loginStatus: LoginStatus? = service.getUserLoginStatus()?.execute()?.body()
        if(loginStatus == null){
            UserLogger.d("user login status query failed, skip update user info")
            UserTracker.reportUpdate(UserTracker.EVENT_UPDATE_FAILED, "login status is null")
        }else {
            UserLogger.d("user login status valid result, doHaveLogin: " + loginStatus.doHaveLogin)
            if (!loginStatus.doHaveLogin) {
                UserLogger.d("user login status valid failed, skip update user info")
                UserTracker.reportUpdate(UserTracker.EVENT_UPDATE_FAILED, "doHaveLogin: false")
            } else {
                result = true
            }
        }
        return result
    }
}
