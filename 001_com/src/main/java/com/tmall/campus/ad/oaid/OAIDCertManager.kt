/*
 * Supplies the PEM certificate for the OAID SDK from a Base64 config value and keeps it in a
 * memory field and a KV entry. getCert looks in memory first, then KV, then the config center.
 * refresh and the config observer both decode a fresh value and compare it with the KV copy, and
 * they overwrite both caches only when it differs. refresh then checks for near expiry, while the
 * observer instead clears OAIDHelper's cert-init flag. decode turns bad input into an empty
 * string, which validate rejects, so an unusable remote value never replaces a stored certificate.
 */
package com.tmall.campus.ad.oaid

import android.util.Base64
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.configcenter.Configuration
import com.tmall.campus.configcenter.IConfigListener
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.kv.KVPreferences
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.atomic.AtomicBoolean

/**
 * OAID SDK 证书管理器
 *
 * 证书为动态更新（由配置中心 key "oaid_cert_pem" 下发，外层为 Base64 编码的 PEM 字符串）。
 * 客户端负责拉取、解码、校验、缓存，并在检测到证书更新时重置 OAID SDK 的证书初始化状态。
 */
object OAIDCertManager {

    /**
     * This KV key holds the decoded PEM text. The config key below holds the Base64 form.
     */
    private const val KEY_CERT_CACHE = "oaid_cert_pem_cache"
    private const val KEY_CERT_REMOTE = "oaid_cert_pem"

    /** 证书内存缓存，配置变化时由 [observeRemoteCert] 主动刷新 */
    @Volatile
    private var certCache: String? = null

    /** 远程证书监听是否已注册，确保只注册一次 */
    private val observed = AtomicBoolean(false)

    /**
     * 获取证书（PEM 字符串）。
     *
     * 读取优先级：
     * 1. 内存缓存（当次进程内）
     * 2. 本地持久化缓存（KV），避免每次读取配置中心
     * 3. 配置中心远程值（Base64 解码 + 格式校验）
     */
    fun getCert(): String {
        // An empty memory value counts as a miss, so an empty string never ends the lookup here.
        certCache?.takeIf { it.isNotEmpty() }?.let { return it }

        val kv = KVPreferences
        val cached = kv.get(KEY_CERT_CACHE, "")
        // Once KV holds a value, it wins over the config center on this path. Newer remote values
        // reach the caches only through refresh or the observer.
        if (cached.isNotEmpty()) {
            certCache = cached
            return cached
        }

        val remote = decode(ConfigUtils.readStringConfig(KEY_CERT_REMOTE, ""))
        if (validate(remote)) {
            kv.put(KEY_CERT_CACHE, remote)
            certCache = remote
            return remote
        }

        // An empty result means there is no usable certificate, and doFetch then skips InitCert.
        return ""
    }

    /**
     * 检测并更新证书。
     * @return true 表示证书已更新，false 表示无需更新
     */
    fun refresh(): Boolean {
        return try {
            val remote = decode(ConfigUtils.readStringConfig(KEY_CERT_REMOTE, ""))
            if (!validate(remote)) return false

            val kv = KVPreferences
            val current = kv.get(KEY_CERT_CACHE, "")
            // If the value equals the stored copy, refresh returns false, nothing is written and
            // the expiry check is skipped.
            if (remote == current) return false

            kv.put(KEY_CERT_CACHE, remote)
            certCache = remote
            checkExpiryAndReport(remote)
            true
        } catch (t: Throwable) {
            Logger.e("OAIDCertManager", "refresh failed: ${t.message}")
            false
        }
    }

    /**
     * 订阅配置中心 key "oaid_cert_pem" 的变化。
     *
     * 进程内只注册一次监听（由 [OAIDHelper.fetchAndSave] 触发）。
     * 配置中心推送新 PEM 证书时：解码 + 校验 → 持久化 → 重置 [OAIDHelper] 的 certInit，
     * 使下次拉取会话重新初始化证书。
     */
    fun observeRemoteCert() {
        // compareAndSet lets exactly one caller register even when several race; every later call
        // returns at once.
        if (!observed.compareAndSet(false, true)) return

        Configuration.observe(KEY_CERT_REMOTE, object : IConfigListener {
            override fun onConfigChanged(config: String, value: String?) {
                try {
                    // A null pushed value becomes empty, which ends in the early return below and
                    // leaves both caches untouched.
                    val remoteCert = decode(value ?: "")
                    if (!validate(remoteCert)) return

                    val kv = KVPreferences
                    val currentCache = kv.get(KEY_CERT_CACHE, "")
                    if (remoteCert == currentCache) return

                    kv.put(KEY_CERT_CACHE, remoteCert)
                    certCache = remoteCert
                    OAIDHelper.resetCertInit()
                } catch (t: Throwable) {
                    Logger.e("OAIDCertManager", "onConfigChanged failed: ${t.message}")
                }
            }
        })
    }

    /** Base64 解码字符串为 UTF-8 文本 */
    private fun decode(b64: String): String {
        if (b64.isEmpty()) return ""
        return try {
            // trim removes whitespace around the config value before decoding. Malformed Base64
            // throws and ends up as an empty string.
            val bytes = Base64.decode(b64.trim(), Base64.DEFAULT)
            String(bytes, Charsets.UTF_8)
        } catch (t: Throwable) {
            Logger.e("OAIDCertManager", "decode failed: ${t.message}")
            ""
        }
    }

    /** 校验 PEM 证书是否合法（长度需大于100） */
    private fun validate(pem: String): Boolean {
        // This is only a shape check for the marker and a minimum length. The certificate is not
        // parsed here, so a passing string can still be rejected by InitCert.
        return pem.isNotEmpty()
            && pem.contains("-----BEGIN CERTIFICATE-----")
            && pem.length > 100
    }

    /** 解析证书过期时间戳（毫秒），失败返回 null */
    fun parseCertExpiry(pem: String): Long? = try {
        val cf = CertificateFactory.getInstance("X.509")
        // The safe cast turns a non-X509 result into null, the same outcome as a parse failure.
        val cert = cf.generateCertificate(pem.byteInputStream()) as? X509Certificate
        cert?.notAfter?.time
    } catch (t: Throwable) {
        Logger.e("OAIDCertManager", "parseCertExpiry failed: ${t.message}")
        null
    }

    /** 检查证书是否即将过期（距今30天），是则上报失败事件 */
    private fun checkExpiryAndReport(pem: String) {
        val notAfter = parseCertExpiry(pem) ?: return
        val daysToExpiry = notAfter - System.currentTimeMillis()
        // The threshold is 30 days in milliseconds: 30*24*60*60*1000 = 2,592,000,000. A
        // certificate that has already expired gives a negative difference and is reported as
        // well.
        if (daysToExpiry < 30L * 24 * 60 * 60 * 1000) {
            Logger.info("oaid", "cert_expiry", false, *arrayOf("expire_soon", "notAfter=$notAfter"))
        }
    }
}
