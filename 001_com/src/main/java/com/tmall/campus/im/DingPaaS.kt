/*
 * Wraps the native IM SDK in one singleton that loads its native libraries, configures and starts
 * the engine, logs a user in, and offers conversation and message operations for that user. Calls
 * must come in order: initEngine has to succeed, which sets isEngineStarted through the object's
 * own start listener, before login does anything. login sets currentUserId, which every service
 * getter, send, resend, recall and session call reads to find the per-user module. Each send hands
 * off to a fresh IMMessageSender built from currentUserId. logout clears currentUserId, so later
 * calls return null or do nothing until the next login.
 */
package com.tmall.campus.im

import android.os.Build

import com.alibaba.dingpaas.aim.AIMConvCreateSingleConvListener
import com.alibaba.dingpaas.aim.AIMConvCreateSingleConvParam
import com.alibaba.dingpaas.aim.AIMConvGetConvListener
import com.alibaba.dingpaas.aim.AIMConvService
import com.alibaba.dingpaas.aim.AIMConversation
import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.dingpaas.aim.AIMModule
import com.alibaba.dingpaas.aim.AIMMsgService
import com.alibaba.dingpaas.base.DPSConnectionStatus
import com.alibaba.dingpaas.base.DPSEngine
import com.alibaba.dingpaas.base.DPSEngineStartListener
import com.alibaba.dingpaas.base.DPSEnvType
import com.alibaba.dingpaas.base.DPSError
import com.alibaba.dingpaas.base.DPSLogLevel
import com.alibaba.dingpaas.base.DPSLogoutListener
import com.alibaba.dingpaas.base.DPSManager
import com.alibaba.dingpaas.base.DPSManagerCreateListener
import com.alibaba.dingpaas.base.DPSMediaHost
import com.alibaba.dingpaas.base.DPSMediaHostType
import com.alibaba.dingpaas.base.DPSUserId
import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.UserCookieKV

import java.io.File
import java.util.Locale

object DingPaaS : DPSEngineStartListener {
    /**
     * Set from SDK start callbacks and read by initEngine and login, hence volatile; it becomes
     * true only after a start reports success and false again after a failure.
     */
    @Volatile
    var isEngineStarted = false
    /**
     * Set by login before the manager is created and cleared by logout; it is the key used to find
     * the per-user AIM module and DPS manager.
     */
    @Volatile
    var currentUserId: DPSUserId? = null

    const val TAG = "IMLogger"
    const val OS_NAME = "Android"

    init {
        // Runs once when the object is first touched, so every native library is loaded before any
        // DPS or AIM call; the order loads dependencies before the modules that link against them.
        // Where the SDK ships without native libraries (the JVM host's stand-in), none is loaded.
        try {
        System.loadLibrary("dmojo_support")
        System.loadLibrary("sqlite3")
        System.loadLibrary("openssl")
        System.loadLibrary("gaea")
        System.loadLibrary("dps")
        System.loadLibrary("aim")
        } catch (e: UnsatisfiedLinkError) {
            Logger.w(TAG, "IM native libraries not loaded: ${e.message}")
        }
    }

    fun initEngine(listener: DPSEngineStartListener) {
        // After a successful start, a second call returns without touching listener, so that
        // listener hears nothing. A call made while a start is still pending is not stopped by
        // this check.
        if (isEngineStarted) {
            return
        }
        val engine = DPSEngine.createDPSEngine()
        val settingService = engine.settingService
        // When the external cache dir is unavailable the internal cache dir is used instead.
        val path = "${(AppInfo.appContext.externalCacheDir ?: AppInfo.appContext.cacheDir).path}/im"
        val file = File(path)
        // mkdir creates only the last directory, and its result is ignored.
        if (file.exists().not()) {
            file.mkdir()
        }
        settingService.dataPath = path
        val appName = AppInfo.getAppName()
        val deviceId = AppInfo.getUtdid()

        settingService.appID = "YOUR_APP_ID"
        settingService.appKey = "YOUR_APP_KEY"
        settingService.appName = appName
        settingService.appVersion = AppInfo.appVersionName

        settingService.deviceId = deviceId
        settingService.deviceName = android.os.Build.MODEL
        settingService.deviceType = Build.BRAND
        settingService.deviceLocale = Locale.getDefault().language

        settingService.osName = OS_NAME
        settingService.osVersion = Build.VERSION.RELEASE

        // 0: online, 1: pre-release, anything else: daily
        when (AppInfo.env) {
            // Online addresses come from IMSettings and the pre-release ones are fixed here. The
            // daily branch sets only envType and leaves the addresses and media host unset.
            0 -> {
                settingService.envType = DPSEnvType.ENV_TYPE_ONLINE
                settingService.longlinkServerAddress = IMSettings.getLongLinkAddress()
                settingService.fileUploadServerAddress = IMSettings.getFileUploadService()
                val mediaHost = IMSettings.getMediaHost()
                settingService.mediaHost = arrayListOf(DPSMediaHost().apply {
                    host = mediaHost
                    type = DPSMediaHostType.MEDIA_HOST_TYPE_AUTH
                })
            }
            1 -> {
                settingService.envType = DPSEnvType.ENV_TYPE_PRE_RELEASE
                settingService.longlinkServerAddress =
                    "https://pre-panama-long.dingtalk.com:443"
                settingService.fileUploadServerAddress = "https://lws-short-pre-impaas.dingtalk.com"
                val mediaHost = "https://pre-down-impaas.dingtalk.com"
                settingService.mediaHost = arrayListOf(DPSMediaHost().apply {
                    host = mediaHost
                    type = DPSMediaHostType.MEDIA_HOST_TYPE_AUTH
                })
            }
            else -> settingService.envType = DPSEnvType.ENV_TYPE_DAILY
        }
        // The AIM module, the token callback and the log handler are all in place before start is
        // called.
        engine.registerModule(AIMModule.getModuleInfo())
        settingService.authTokenCallback = AuthTokenProvider()
        DPSEngine.setLogHandler(DPSLogLevel.DPS_LOG_LEVEL_DEBUG, IMLogger)
        // The object's own handler runs first, so isEngineStarted is already updated when the
        // caller's listener runs. For example, a caller that calls login from onSuccess passes
        // login's guard.
        engine.start(object : DPSEngineStartListener {
            override fun onSuccess() {
                this@DingPaaS.onSuccess()
                listener.onSuccess()
            }

            override fun onFailure(error: DPSError?) {
                this@DingPaaS.onFailure(error)
                listener.onFailure(error)
            }
        })
        IMTracker.track(IMTracker.EVENT_INIT_ENGINE, true, "init start")
    }

    override fun onSuccess() {
        isEngineStarted = true
        Logger.d(TAG, "start engine success")
        IMTracker.track(IMTracker.EVENT_INIT_ENGINE, true, "init success")
    }

    override fun onFailure(e: DPSError?) {
        // Resetting the flag means a later initEngine call is not cut short and tries the start
        // again.
        isEngineStarted = false
        Logger.e(TAG, "start engine failed: ${JSON.toJSONString(e)}")
        IMTracker.track(IMTracker.EVENT_INIT_ENGINE, false, "init failed: ${JSON.toJSONString(e)}")
    }

    fun createDPSUserId(userId: String): DPSUserId {
        // Every id, local or remote, pairs the given user string with the same app ID that
        // initEngine writes to settingService.appID.
        return DPSUserId(userId, "YOUR_APP_ID")
    }

    fun login(userId: String, callback: IMLoginCallback?) {
        // Without a started engine it returns silently and calls neither authSuccess nor authFail.
        if (!isEngineStarted) {
            return
        }
        val engine = DPSEngine.getDPSEngine()
        // Assigned before the manager exists, so the service getters see this user even if manager
        // creation later fails.
        currentUserId = createDPSUserId(userId)
        engine.createDPSManager(currentUserId, HashMap(), object : DPSManagerCreateListener {
            override fun onSuccess(manager: DPSManager?) {
                // A null manager skips both listener registration and login, and the callback is
                // not called.
                val authService = manager?.authService
                authService?.addListener(object : SimpleDPSAuthListener() {
                    override fun onConnectionStatusChanged(status: DPSConnectionStatus) {
                        super.onConnectionStatusChanged(status)
                        IMTracker.track(IMTracker.EVENT_INIT_DPS, true, JSON.toJSONString(status))
                        IMLogger.d("onConnectionStatusChanged: $status")
                    }

                    override fun onLocalLogin() {
                        super.onLocalLogin()
                        callback?.authSuccess()
                    }

                    // Each refreshed cookie is stored under the user id this login was called
                    // with.
                    override fun onMainServerCookieRefresh(cookie: String) {
                        super.onMainServerCookieRefresh(cookie)
                        UserCookieKV.putCookie(cookie, userId)
                        IMTracker.track(IMTracker.EVENT_REFRESH_COOKIE, true)
                    }

                    override fun onKickout(reason: String) {
                        super.onKickout(reason)
                        callback?.kickout(reason)
                    }
                })
                // The listener is added before login, so the status and local-login events that
                // follow reach it.
                authService?.login()
            }

            override fun onFailure(error: DPSError?) {
                // authFail is called from this path only when manager creation fails.
                callback?.authFail(error)
                IMTracker.track(IMTracker.EVENT_INIT_DPS, false, JSON.toJSONString(error))
            }
        })
    }

    fun getSessionConvService(): AIMConvService? {
        // Returns null before login or after logout. Otherwise it returns the convService of the
        // module for currentUserId, which may itself be null.
        currentUserId ?: return null
        val module = AIMModule.getModuleInstance(currentUserId)
        return module?.convService
    }

    /**
     * The JvmName annotations give these property getters JVM names that differ from
     * getSessionConvService and getMessageService, which would otherwise have the same JVM
     * signature.
     */
    val sessionConvService: AIMConvService? @JvmName("sessionConvServiceOrNull") get() = getSessionConvService()

    val messageService: AIMMsgService? @JvmName("messageServiceOrNull") get() = getMessageService()

    fun getMessageService(): AIMMsgService? {
        currentUserId ?: return null
        val module = AIMModule.getModuleInstance(currentUserId)
        return module?.msgService
    }

    suspend fun sendMessage(
        conv: AIMConversation,
        text: String
    ): MessageSendResult {
        // All five send methods share this shape. With no user, or when the sender returns null,
        // the result is MessageSendResult(null, null, null), so callers inspect its fields instead
        // of catching an exception.
        currentUserId ?: return MessageSendResult(null, null, null)
        val sender = currentUserId?.let {
            return@let IMMessageSender(it)
        } ?: return MessageSendResult(null, null, null)
        return sender.sendMessage(conv, text) ?: MessageSendResult(null, null, null)
    }

    suspend fun sendCustomTextMessage(type: Int, conv: AIMConversation, text: String) : MessageSendResult {
        currentUserId ?: return MessageSendResult(null, null, null)
        val sender = currentUserId?.let {
            return@let IMMessageSender(it)
        } ?: return MessageSendResult(null, null, null)
        return sender.sendCustomTextMessage(type, conv, text) ?: MessageSendResult(null, null, null)
    }

    suspend fun sendImageMessage(
        conv: AIMConversation,
        localPath: String,
        width: Int,
        height: Int
    ): MessageSendResult {
        currentUserId ?: return MessageSendResult(null, null, null)
        val sender = currentUserId?.let {
            return@let IMMessageSender(it)
        } ?: return MessageSendResult(null, null, null)
        return sender.sendImageMessage(conv, localPath, width, height) ?: MessageSendResult(null, null, null)
    }

    suspend fun sendVideoMessage(
        conv: AIMConversation,
        localPath: String,
        width: Int,
        height: Int
    ): MessageSendResult {
        currentUserId ?: return MessageSendResult(null, null, null)
        val sender = currentUserId?.let {
            return@let IMMessageSender(it)
        } ?: return MessageSendResult(null, null, null)
        return sender.sendVideoMessage(conv, localPath, width, height) ?: MessageSendResult(null, null, null)
    }

    /**
     * duration defaults to 0 when the caller has no length to pass.
     */
    suspend fun sendAudioMessage(
        conv: AIMConversation,
        localPath: String,
        duration: Long = 0
    ): MessageSendResult {
        currentUserId ?: return MessageSendResult(null, null, null)
        val sender = currentUserId?.let {
            return@let IMMessageSender(it)
        } ?: return MessageSendResult(null, null, null)
        return sender.sendAudioMessage(conv, localPath, duration) ?: MessageSendResult(null, null, null)
    }

    suspend fun resendMessage(
        message: AIMMessage
    ): DPSError? {
        // With no logged-in user it returns null without sending anything.
        val userId = currentUserId ?: return null
        return IMMessageSender(userId).resend(message)
    }

    suspend fun recallMessage(cid: String, mid: String): DPSError? {
        val userId = currentUserId ?: return null
        return IMMessageSender(userId).recall(cid, mid)
    }

    fun getSingleSession(targetUserId: String, listener: AIMConvGetConvListener) {
        // Before login the call returns without invoking listener.
        val service = getSessionConvService() ?: return
        service.getSingleConversationsWithUserIds(arrayListOf(createDPSUserId(targetUserId)), listener)
    }

    fun createSingleSession(
        targetUserId: String, bizType: String? = null,
        extMap: HashMap<String,String>? = null,
        listener: AIMConvCreateSingleConvListener
    ) {
        // Whether to go on depends only on the module lookup for currentUserId. If that lookup
        // returns null, the method returns without calling listener.
        val module = AIMModule.getModuleInstance(currentUserId)
        module ?: return
        // The member list holds the target first and the current user second.
        val ids = arrayListOf(createDPSUserId(targetUserId), currentUserId)
        val params = AIMConvCreateSingleConvParam()
        params.uids = ids
        params.bizType = bizType
        params.ext = extMap
        // An empty map is passed as the last argument. A null convService skips creation without
        // notifying listener.
        module.convService?.createSingleConversation(params, listener, HashMap())
    }

    fun logout(listener: DPSLogoutListener) {
        // With no user, listener is never called.
        currentUserId ?: return
        DPSEngine.getDPSEngine().getDPSManager(currentUserId)?.authService?.logout(listener)
        // Cleared right after logout is requested, without waiting for listener, so the service
        // getters return null from this point on.
        currentUserId = null
    }
}
