/*
 * Hands out MMKV instances, either scoped to the calling process or shared across processes, and
 * falls back to the default instance when a named one cannot be opened. install registers a
 * handler that silences MMKV logging and records CRC and file-length errors. Errors are recorded
 * only after install has run. Each record is a reason|id|process string held in a list until
 * consumePendingErrors drains it.
 */
package com.tmall.campus.utils.kv

import android.util.Log
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVHandler
import com.tencent.mmkv.MMKVLogLevel
import com.tencent.mmkv.MMKVRecoverStrategic
import com.tmall.campus.utils.ProcessUtils

/**
 * MMKV 统一管理器。
 *
 *  - 默认KV：主进程使用 MMKV 默认实例，子进程各自使用 `mmkv_sub_<进程名后缀>` 文件
 *  - 跨进程KV：以多进程模式共享 `mmkv_cross_process` 文件
 *
 * crcCheckFail / fileLengthError 统一在 [install] 注册的 handler 里记录错误信息（含进程名），
 * 由 [consumePendingErrors] 取出。
 */
object MMKVProvider {

    private const val CROSS_PROCESS_MMAP_ID = "mmkv_cross_process"
    private const val SUB_KV_PREFIX = "mmkv_sub_"

    /**
     * Every read and write of this list goes through synchronized on the list itself.
     */
    private val pendingErrors = mutableListOf<String>()

    fun install() {
        MMKV.registerHandler(object : MMKVHandler {
            override fun wantLogRedirecting() = false

            override fun mmkvLog(
                level: MMKVLogLevel?, file: String?, line: Int, function: String?, message: String?
            ) {
                // 关闭所有日志打印
            }

            override fun onMMKVCRCCheckFail(mmapID: String?): MMKVRecoverStrategic {
                recordError("crc_check_fail", mmapID)
                // OnErrorRecover asks MMKV to keep whatever data it can salvage rather than
                // discard the file. The error is still reported through pendingErrors.
                return MMKVRecoverStrategic.OnErrorRecover
            }

            override fun onMMKVFileLengthError(mmapID: String?): MMKVRecoverStrategic {
                recordError("file_length_error", mmapID)
                return MMKVRecoverStrategic.OnErrorRecover
            }
        })
    }

    /**
     * @desc 普通KV，跟进程绑定。子进程文件：[SUB_KV_PREFIX][进程名后缀]，主进程或创建失败时使用默认KV
     */
    fun defaultKV(): MMKV {
        val mmapId = subProcessMMapId()
        if (mmapId != null) {
            // When mmkvWithID returns null, the failure is logged and the method falls through, so
            // this process's writes land in the default file.
            MMKV.mmkvWithID(mmapId)?.let { return it }
            Log.e("MMKVProvider", "create sub process kv failed: $mmapId")
        }
        return MMKV.defaultMMKV()
    }

    /**
     * @desc 跨进程KV，不跟进程绑定，支持跨进程读写，创建失败时使用默认KV。文件：[CROSS_PROCESS_MMAP_ID]
     */
    fun crossProcessKV(): MMKV =
        MMKV.mmkvWithID(CROSS_PROCESS_MMAP_ID, MMKV.MULTI_PROCESS_MODE) ?: run {
            Log.e("MMKVProvider", "create cross process kv failed: $CROSS_PROCESS_MMAP_ID")
            MMKV.defaultMMKV()
        }

    /**
     * 取出并清空期间累积的错误。
     */
    fun consumePendingErrors(): List<String> = synchronized(pendingErrors) {
        // Copying before clearing means the returned list is unaffected by errors recorded
        // afterwards.
        pendingErrors.toList().also { pendingErrors.clear() }
    }

    private fun subProcessMMapId(): String? {
        if (ProcessUtils.isMainProcess) return null
        //取当前进程名中 ':' 后的部分
        val name = ProcessUtils.currentProcessName.substringAfterLast(':', "")
        if (name.isEmpty()) return null
        return SUB_KV_PREFIX + name
    }

    private fun recordError(reason: String, mmapID: String?) {
        val processName = ProcessUtils.currentProcessName
        // A null mmapID becomes an empty middle field, which keeps the three-field shape.
        val message = "$reason|${mmapID ?: ""}|$processName"
        Log.e("MMKVProvider", "mmkv data corrupted: $message")
        synchronized(pendingErrors) { pendingErrors.add(message) }
    }
}
