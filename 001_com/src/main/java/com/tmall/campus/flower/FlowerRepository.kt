/*
 * Keeps the user's flower count and unclaimed-flower count in shared UserDataSpace LiveData,
 * fetching them from FlowerApiService and persisting them to storage. getLatestFlowers fetches on
 * the IO dispatcher, passes the result to postFlowerInfo, calls back on the main thread, then
 * calls subscribeNextFlowerTask, which schedules the next fetch on the main-looper handler and so
 * forms a polling loop. sendFlower posts a send request and lowers the local amount on success.
 * clearTask ends the loop by dropping the pending refresh.
 */
package com.tmall.campus.flower

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.bean.FlowerRankInfoEvent
import com.tmall.campus.ui.bean.SendFlowerStatus
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.biz.FlowerInfo
import com.tmall.campus.user.biz.UserDataSpace
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.UUIDGenerator
import com.tmall.campus.utils.extensions.appLaunch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FlowerRepository {

    const val TAG = "FlowerRepository"

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    const val CONFIG_FLOWER_TASK_DURATION = "flower_task_duration"

    /**
     * Fallback refresh delay in milliseconds, three minutes, used when the configured value does
     * not parse as a number.
     */
    const val DEFAULT_REFRESH_TIME = 180000L

    val flowerInfo: MutableLiveData<FlowerInfo> get() {
        return UserDataSpace.currentFlowerInfo
    }

    val unClaimFlowers: MutableLiveData<Int> get() {
        return UserDataSpace.unclaimedFlowers
    }

    suspend fun getLatestFlowers(callback: ((Int?) -> Unit)? = null) {
        withContext(Dispatchers.IO) {
            // This return comes before the try, so the finally block never runs: no callback
            // fires, no next refresh is scheduled, and polling stops while logged out.
            if (!UserCenter.isLogin()) {
                Logger.w(TAG, "not login, skip to get flower info")
                return@withContext
            }
            var currUnClaimCount: Int? = null
            try {
                UserDataSpace.setupFlowNotifies()
                val client = APICenter.get().create(FlowerApiService::class.java)
                val flowNumInfo = client?.getFlowers()?.execute()?.body()
                if (flowNumInfo != null) {
                    Log.d(TAG, "getLatestFlowers: $flowNumInfo")
                    currUnClaimCount = postFlowerInfo(flowNumInfo)
                } else {
                    Logger.w(TAG, "server return flower info is null")
                    // postFlowerInfo returns null at once for a null argument, so on a null body
                    // or an exception the stored counts stay as they were and the callback
                    // receives null.
                    postFlowerInfo()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                postFlowerInfo()
            } finally {
                Log.d(TAG, "getLatestFlowers: callback invoke")
                // The callback always runs on the main thread after a logged-in attempt, and the
                // next refresh is queued even when the request threw.
                withContext(Dispatchers.Main) {
                    callback?.invoke(currUnClaimCount)
                }
                subscribeNextFlowerTask()
            }
        }
    }

    suspend fun postFlowerInfo(newInfo: FlowerInfo? = null) : Int? {
        if (newInfo == null) {
            return null
        }
        val curInfo = UserDataSpace.currentFlowerInfo
        // With no known amount yet, oldAmount is 0, so the whole first amount counts as unclaimed.
        // Later, old 10 and new 13 add 3 to unclaimed; new 8 adds nothing, but the current amount
        // still drops to 8.
        val oldAmount = curInfo.value?.amount ?: 0
        var currUnClaimFlowers = unClaimFlowers.value ?: 0

        // flowers gained since the last known amount are added to the unclaimed count
        val change = maxOf(0, newInfo.amount - oldAmount)
        if (change > 0) {
            currUnClaimFlowers += change
        }

        // LiveData values are set on the main thread, and both LiveData are updated before either
        // value is written to storage.
        withContext(Dispatchers.Main) {
            UserDataSpace.unclaimedFlowers.value = currUnClaimFlowers
            UserDataSpace.currentFlowerInfo.value = newInfo
        }
        UserDataSpace.updateUnClaimFlowersStorage(currUnClaimFlowers)
        Log.d(TAG, "postFlowerInfo: ${UserDataSpace.currentFlowerInfo.value?.amount}")
        UserDataSpace.updateFlowerStorage(newInfo)
        return currUnClaimFlowers
    }

    /**
     * The callback receives whether the send succeeded, the requested amount and the server's code
     * value, if any. It is not invoked when logged out.
     */
    suspend fun sendFlower(bizType: String, bizId: String , amount: Int, callback: ((Boolean , Int , String?) -> Unit) ?= null) {
        withContext(Dispatchers.IO) {
            if (!UserCenter.isLogin()) {
                Logger.w(TAG, "not login, skip to give flower")
                return@withContext
            }
            var isSendFlower = false
            var result: BaseResponse<SendFlowerStatus>? = null
            try {
                UserDataSpace.setupFlowNotifies()
                // A new UUID is generated for each call and sent with the request.
                val uuid = UUIDGenerator.newOne()
                val client = APICenter.get().create(FlowerApiService::class.java)
                result =
                    client?.sendFlowers(bizType, bizId,  uuid, amount)
                        ?.executeImplUseFailServMessage()
                if (result?.isSuccessful() == true) {
                    val currFlowers = UserDataSpace.currentFlowerInfo.value?.amount?: 0
                    withContext(Dispatchers.Main){
                        // The local amount is lowered as long as it does not go negative: with 5
                        // flowers, sending 5 leaves 0.
                        if (currFlowers - amount >= 0) {
                            val info = FlowerInfo(currFlowers - amount)
                            UserDataSpace.currentFlowerInfo.value = info
                            UserDataSpace.updateFlowerStorage(info)
                        }
                    }
                    isSendFlower = true
                } else {
                    // On failure the server's message, if present, is shown as a toast, and the
                    // local amount is left unchanged.
                    result?.message?.let { ToastUtils.showToast(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                Log.d(TAG, "getLatestFlowers: callback invoke")
                withContext(Dispatchers.Main) {
                    callback?.invoke(isSendFlower, amount, result?.code?.value)
                    // A leaderboard in the response is broadcast with bizId whether or not the
                    // send succeeded.
                    result?.data?.pointLeaderboard?.let {
                        LiveEventBus.send(
                            FlowerRankInfoEvent(
                                it,
                                bizId
                            ),
                            false
                        )
                    }
                }
            }
        }
    }

    fun subscribeNextFlowerTask() {
        // Clearing first means repeated calls restart the timer instead of stacking several
        // pending refreshes.
        handler.removeCallbacksAndMessages(null)
        // The configured delay is read as a string; a non-numeric value such as "abc" falls back
        // to DEFAULT_REFRESH_TIME.
        val refreshTimer = ConfigUtils.readStringConfig(CONFIG_FLOWER_TASK_DURATION, "180000")
        // The runnable runs getLatestFlowers, which ends by calling this method again.
        val rateRunnable = Runnable { appLaunch { getLatestFlowers() } }
        handler.postDelayed(rateRunnable, refreshTimer.toLongOrNull() ?: DEFAULT_REFRESH_TIME)
    }

    fun clearTask() {
        // After this, polling resumes only when getLatestFlowers or subscribeNextFlowerTask is
        // called again.
        handler.removeCallbacksAndMessages(null)
    }
}
