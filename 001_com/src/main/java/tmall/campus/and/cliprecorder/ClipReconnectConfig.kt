/*
 * Reads the recovery window in seconds from the config center on every access, so later config
 * changes take effect. With the default of 300, windowMs is 300000 and sessionWaitMs is 305000.
 */
package tmall.campus.and.cliprecorder

import com.tmall.campus.configcenter.ConfigUtils

/**
 * Clip 录音会话的设备恢复配置，从配置中心读取。
 */
object ClipReconnectConfig {

    /**
     * 设备恢复等待窗口，默认 300 秒，配置中心 key：ainote_device_recovery_window。
     */
    val windowMs: Long
        get() {
            val sec = ConfigUtils.readIntConfig("ainote_device_recovery_window", 300)
            return sec * 1000L
        }

    /**
     * 会话等待窗口：[windowMs] 再加 5 秒缓冲。
     */
    val sessionWaitMs: Long
        get() = windowMs + 5000L
}
