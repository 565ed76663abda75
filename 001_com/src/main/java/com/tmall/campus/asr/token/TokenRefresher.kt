/*
 * Keeps a speech-recognition access token in memory and in KVPreferences, and fetches a new one
 * through the token API when it is missing, expired or within ten minutes of expiry. initToken
 * first restores a still-valid cached token, then loads a new one if needed. getCurrToken returns
 * the current value at once and refreshes in the background. A failed load retries after one
 * second until the retry counter reaches MAX_RETRY_TIMES.
 */
package com.tmall.campus.asr.token

import androidx.annotation.Keep

import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

object TokenRefresher {

    const val TAG = "ASRTokenRefresher"

    /**
     * [MAX_RETRY_TIMES]
     * 尝试获取次数，获取失败，或者返回token无效，尝试重新获取，每次尝试等待1s
     * 达到最大次数后停止尝试
     */
    const val MAX_RETRY_TIMES = 3
    /**
     * Shared by loadTokenAuto and nextRetry; values 0 to 2 allow another retry, so one refresh
     * makes at most four requests.
     */
    private val retryTimes = AtomicInteger(0)

    /**
     * [TOKEN_EXPIRED_SOON]
     * 距离过期剩余10min以内
     */
    const val TOKEN_EXPIRED_SOON = 10 * 60 * 1000

    const val KEY_TOKEN = "asr_token"
    const val KEY_TOKEN_EXPIRE_TIME = "asr_token_expire_time"

    private var currToken: String? = null
    /**
     * Compared directly with System.currentTimeMillis, so the API's expireIn is treated as an
     * absolute time in milliseconds; null counts as expired.
     */
    private var currTokenExpireTime: Long? = null


    /**
     * init local token, refreshing it when expired or about to expire
     */
    suspend fun initToken(): String? {
        Logger.d(TAG, "start init asr token")
        ensureTokenInitChecked()
        if (isTokenExpired() || isTokenExpireSoon()) {
            loadTokenAuto()
        }
        return currToken
    }

    suspend fun loadTokenAuto() {
        val result =
            APICenter.get().create(TokenApiService::class.java).refreshToken()?.executeImpl()
        Logger.d(TAG, "load token result: ${JSON.toJSONString(result)}")

        val data: ASRToken? = result?.data

        // Only debug builds show this; the null checks below still schedule a retry.
        if (data == null) {
            debugToast("获取语音token失败! ${JSON.toJSONString(result)}")
        }
        val expireIn = data?.expireIn
        val accessToken = data?.accessToken
        if (expireIn == null || accessToken == null) {
            // nextRetry calls back into this method, so retries nest within the same coroutine.
            nextRetry()
            return
        }
        currToken = accessToken
        currTokenExpireTime = expireIn
        retryTimes.set(0)

        val kvPreferences = KVPreferences
        kvPreferences.put(KEY_TOKEN, currToken)
        kvPreferences.put(KEY_TOKEN_EXPIRE_TIME, currTokenExpireTime)
    }

    fun debugToast(msg: String) {
        if (AppInfo.isDebug()) {
            ToastUtils.showToast(msg)
        }
    }

    suspend fun nextRetry() {
        // retryTimes is reset on success or once MAX_RETRY_TIMES retries are used up, so each
        // refresh gets its own retries.
        if (retryTimes.getAndIncrement() >= MAX_RETRY_TIMES) {
            retryTimes.set(0)
            return
        }
        Logger.d(TAG, "token refresh will retry after 1s")
        delay(1000L)
        loadTokenAuto()
    }

    fun getCurrToken(): String? {
        if (isTokenExpired() || isTokenExpireSoon()) {
            // The refresh runs in the background, so this call still returns the old or null
            // token.
            AppInfo.getApplication().launch(Dispatchers.IO) {
                loadTokenAuto()
            }
        }
        return currToken
    }

    fun isTokenExpired(): Boolean {
        return currTokenExpireTime?.let { System.currentTimeMillis() > it } ?: true
    }

    fun isTokenExpireSoon(): Boolean {
        // With expiry 1,000,000 this is true once now passes 400,000; a null expiry gives a
        // negative threshold and always true.
        return System.currentTimeMillis() > ((currTokenExpireTime ?: 0) - TOKEN_EXPIRED_SOON)
    }

    fun ensureTokenInitChecked() {
        // The cache is read only while the in-memory pair is incomplete.
        if (currToken != null && currTokenExpireTime != null) return
        val kvPreferences = KVPreferences
        val cachedToken = kvPreferences.get(KEY_TOKEN, "")
        val cachedTokenExpireTime = kvPreferences.get(KEY_TOKEN_EXPIRE_TIME, 0L)

        // An empty or stale cache leaves the fields null, so initToken goes on to load a fresh
        // token.
        if (cachedToken.isNotEmpty() && System.currentTimeMillis() < cachedTokenExpireTime) {
            currToken = cachedToken
            currTokenExpireTime = cachedTokenExpireTime
            Logger.d(TAG, "load valid token from cache, util time: $cachedTokenExpireTime")
        }
    }


    @Keep
    data class ASRToken(
        val accessToken: String?,
        val expireIn: Long?,
    )


    interface TokenApiService {
        @API(
            value = "mtop.tmall.campus.ai.agent.client.voice.token",
            version = "1.0"
        )
        fun refreshToken(): APICall<ASRToken>?
    }

}
