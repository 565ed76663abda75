/*
 * Runs one OAID fetch. It initialises the SDK certificate once, starts the SDK with this object as
 * the result listener, and stores a valid OAID in KV for getOaid. fetchAndSave also registers the
 * certificate observer, which can clear isCertInit so that a later fetch runs InitCert again. If
 * InitSdk reports a certificate error, doFetch calls OAIDCertManager.refresh. Only when that
 * stored a new certificate does it reset the flag and run itself once more with retries disabled,
 * so the recursion is at most one level deep. Failures end as tracked fetch events, not thrown
 * exceptions.
 */
package com.tmall.campus.ad.oaid

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.kv.KVPreferences

/**
 * OAID SDK 初始化与拉取管理器
 *
 * 负责：初始化 SDK → 回调获取 OAID → 存入 KVPreferences
 * 消费方通过 [getOaid] 读取。
 *
 * 证书动态更新机制：
 * - 通过 Configuration 监听配置中心 key "oaid_cert_pem"（Base64 原始 PEM）
 * - 配置变化时自动解码、校验、缓存，并重置 certInit 使下次拉取会话重新初始化
 */
object OAIDHelper : IIdentifierListener {

    private const val TAG = "OAIDHelper"
    private const val MODULE_OAID = "oaid"
    private const val POINT_FETCH = "fetch"
    private const val KEY_OAID = "key_device_oaid"
    /** SDK 全局超时时间（毫秒） */
    private const val INIT_TIMEOUT_MILLIS = 5000L

    /** 证书是否已初始化，线程安全，用于避免重复调用 InitCert */
    @Volatile
    private var isCertInit = false

    /**
     * 初始化 OAID SDK，拉取结果由 [onSupport] 回调处理。
     *
     * 调用时自动注册证书远程更新监听（[OAIDCertManager.observeRemoteCert]），
     * 确保配置中心推送新证书时能自动刷新并重置 SDK 初始化状态。
     *
     * @param context 应用 Context
     */
    fun fetchAndSave(context: Context) {
        OAIDCertManager.observeRemoteCert()
        doFetch(context, allowRetryOnCertError = true)
    }

    /**
     * 重置证书初始化状态，下次 [fetchAndSave] 会话将重新调用 InitCert。
     * 由 [OAIDCertManager.observeRemoteCert] 在检测到证书更新时触发。
     */
    fun resetCertInit() {
        isCertInit = false
    }

    /**
     * 实际执行拉取逻辑。
     *
     * @param allowRetryOnCertError 是否在证书校验失败时尝试一次证书刷新重试（仅首次启动时为 true，递归调用为 false）
     */
    private fun doFetch(context: Context, allowRetryOnCertError: Boolean) {
        try {
            if (!isCertInit) {
                // This is double-checked locking. The volatile read outside avoids the lock in the
                // common case, and the check inside stops two threads from both calling InitCert.
                synchronized(this) {
                    if (!isCertInit) {
                        val cert = OAIDCertManager.getCert()
                        // With no usable certificate, InitCert is skipped and the flag stays
                        // false, but InitSdk below still runs.
                        if (cert.isNotEmpty()) {
                            isCertInit = MdidSdkHelper.InitCert(context, cert)
                        }
                        if (!isCertInit) {
                            Logger.w(TAG, "fetchAndSave: cert init failed")
                        }
                    }
                }
            }
            // The timeout is set before every InitSdk call, including the retry.
            MdidSdkHelper.setGlobalTimeout(INIT_TIMEOUT_MILLIS)
            // The OAID arrives through onSupport on this object. The returned code only describes
            // how the call itself went.
            val code = MdidSdkHelper.InitSdk(context, AppInfo.isDebug(), true, false, false, this)
            val needRetry = handleInitCode(code)
            // The retry happens only on the first pass. Example: the first call returns the
            // certificate-error code, refresh stores a different PEM and returns true, and doFetch
            // runs again with false. If the second pass also gets a certificate error, it is only
            // tracked.
            if (needRetry && allowRetryOnCertError) {
                val refreshed = OAIDCertManager.refresh()
                if (refreshed) {
                    // refresh has updated the caches but not this flag. Clearing it makes the
                    // nested call run InitCert with the new PEM.
                    resetCertInit()
                    doFetch(context, allowRetryOnCertError = false)
                }
            }
        } catch (t: Throwable) {
            Logger.e(TAG, "fetchAndSave error: ${t.message}")
            trackFail("exception", t.message.orEmpty())
        }
    }

    /**
     * 获取已存储的 OAID，拉取失败时返回空字符串
     */
    fun getOaid(): String = KVPreferences.get(KEY_OAID, "")

    /**
     * SDK 回调，处理结果并持久化 OAID，并通过 [Logger.info] 上报拉取结果。
     */
    override fun onSupport(supplier: IdSupplier?) {
        try {
            if (supplier == null) {
                Logger.w(TAG, "onSupport: supplier is null")
                trackFail("supplier_null")
                return
            }
            // A limited supplier is rejected even when it is supported, so nothing is stored.
            if (!supplier.isSupported() || supplier.isLimited()) {
                Logger.w(TAG, "onSupport: isSupported=${supplier.isSupported()}, isLimited=${supplier.isLimited()}")
                trackFail("not_supported", "isSupported=${supplier.isSupported()}, isLimited=${supplier.isLimited()}")
                return
            }
            val oaid = supplier.getOAID().orEmpty()
            // Empty or all-zero values are rejected, so they never overwrite a stored OAID.
            if (oaid.isEmpty() || isAllZeroOaid(oaid)) {
                Logger.w(TAG, "onSupport: invalid oaid: $oaid")
                trackFail("invalid_oaid", oaid)
                return
            }
            KVPreferences.put(KEY_OAID, oaid)
            Logger.i(TAG, "onSupport: oaid saved: $oaid")
            Logger.info(MODULE_OAID, POINT_FETCH, true, *arrayOf("success"))
        } catch (t: Throwable) {
            Logger.e(TAG, "onSupport error: ${t.message}")
            trackFail("exception", t.message.orEmpty())
        }
    }

    /**
     * 处理 SDK 初始化返回码，返回 true 表示证书校验失败需要刷新重试
     */
    private fun handleInitCode(code: Int): Boolean {
        // Only the certificate-error branch returns true. Every other code, including the two
        // logged as results, falls through to false.
        when (code) {
            1008612 -> {
                Logger.w(TAG, "device not supported")
                trackFail("device_not_support", code.toString())
            }
            1008613 -> {
                Logger.w(TAG, "failed to load config file")
                trackFail("load_config_error", code.toString())
            }
            // The async and sync result codes are logged but not tracked as failures; the success
            // event comes from onSupport.
            1008614 -> Logger.i(TAG, "result delay (async)")
            1008615 -> {
                Logger.w(TAG, "sdk call error")
                trackFail("sdk_call_error", code.toString())
            }
            1008616 -> {
                Logger.w(TAG, "cert not init or check not pass")
                trackFail("cert_error", code.toString())
                return true
            }
            1008610 -> Logger.i(TAG, "result ok (sync)")
            else -> {
                Logger.w(TAG, "unknown init code: $code")
                trackFail("unknown_code", code.toString())
            }
        }
        return false
    }

    /**
     * 统一上报拉取失败事件
     */
    private fun trackFail(reason: String, detail: String = "") {
        // detail defaults to empty, so reasons without extra data still send a two-element array.
        Logger.info(MODULE_OAID, POINT_FETCH, false, *arrayOf(reason, detail))
    }

    /**
     * 检查 OAID 是否全零（仅由 '0' 与 '-' 组成）
     */
    private fun isAllZeroOaid(oaid: String): Boolean = oaid.all { it == '0' || it == '-' }
}
