/*
 * Keeps a sequence floor per mesh and unicast address in memory, in MMKV and on the server.
 * fetchSeqAndInit must run first: it records the mesh id and address that onSequenceUpdated then
 * uses, and it starts 200 above the larger of the server and local values. Later updates always
 * replace the in-memory value. They are stored and uploaded only when they do not go below the
 * stored value, except for a large drop, which is stored regardless. Uploads run in the
 * background, and their failures are only logged.
 */
package com.tmall.campus.mesh

import com.tencent.mmkv.MMKV
import com.tmall.campus.logger.Logger
import com.tmall.campus.mesh.api.MeshRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * SEQ 管理器
 *
 * 维护 SEQ 上限。
 */
object SEQManager {

    /** 当前内存中的 SEQ 上限 */
    @Volatile
    var currentSeq: Long = 0L

    private var currentMeshId: Long = 0L
    private var currentUniAddr: String = ""

    /**
     * Opened on first use; MMKV must already be initialized by then.
     */
    private val kvStore by lazy { MMKV.mmkvWithID("seq_manager") }

    /**
     * SupervisorJob keeps one failed upload from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 拉取服务端 SEQ，与本地值取最大值加 200，立即写入并上报 */
    suspend fun fetchSeqAndInit(meshId: Long, uniAddr: String): Long {
        currentMeshId = meshId
        currentUniAddr = uniAddr

        val localSeq = getLocalSeq(meshId, uniAddr)

        val serverSeq = fetchServerSeq(meshId, uniAddr)// ← suspend 直接调用，返回 Long

        // Example: server 500 and local 800 give 1000; a failed fetch counts as 0, so local 800
        // still gives 1000.
        val startSeq = maxOf(serverSeq, localSeq) + 200

        currentSeq = startSeq
        saveLocalSeq(meshId, uniAddr, startSeq)
        uploadSeqAsync(meshId, uniAddr, startSeq)

        MeshLogger.report("seq", 6001, true, "初始化", "server=$serverSeq,local=$localSeq,start=$startSeq")
        return startSeq
    }

    fun onSequenceUpdated(seq: Long) {
        // With currentSeq 50000, seq 100 is below 40000 and takes this branch, which stores it
        // even though it is lower than the local value.
        if (seq < currentSeq - 10000) {
            // SEQ 大幅回退 = IV 翻转，立即更新本地和服务端
            MeshLogger.report("seq", 6004, true, "IV 翻转", "old=${currentSeq},new=$seq")
            currentSeq = seq
            saveLocalSeq(currentMeshId, currentUniAddr, seq)
            uploadSeqAsync(currentMeshId, currentUniAddr, seq)

            return
        }

        currentSeq = seq

        // 不小于本地存储值才更新
        val localSeq = getLocalSeq(currentMeshId, currentUniAddr)
        // Example: with 1000 stored, seq 995 updates memory only; seq 1000 or higher is stored and
        // uploaded.
        if (seq >= localSeq) {
            MeshLogger.report("seq", 6003, true, "同步", "seq=$seq")
            saveLocalSeq(currentMeshId, currentUniAddr, seq)
            uploadSeqAsync(currentMeshId, currentUniAddr, seq)
        }
    }

    // ==================== 本地存储 ====================

    fun getLocalSeq(meshId: Long, uniAddr: String): Long =
        kvStore.getLong(buildKey(meshId, uniAddr), 0L)

    private fun saveLocalSeq(meshId: Long, uniAddr: String, seq: Long) {
        kvStore.putLong(buildKey(meshId, uniAddr), seq)
    }

    // ==================== 接口 ====================

    private suspend fun fetchServerSeq(meshId: Long, uniAddr: String): Long {
        // A missing response or data yields 0, the same as a failed call.
        return try {
            val response = MeshRepository.getSeq(meshId, uniAddr)
            val seq = response?.data?.seq ?: 0L
            Logger.d("SEQManager", "fetchServerSeq: meshId=$meshId uniAddr=$uniAddr serverSeq=$seq")
            seq
        } catch (e: Exception) {
            val localSeq = getLocalSeq(meshId, uniAddr)
            MeshLogger.report(
                "seq", 6002, false, "兜底",
                "local=$localSeq,start=${localSeq + 200},error=${e.message}"
            )
            0L // ← 失败返回 0，后续 maxOf(localSeq, 0) 还是用 local
        }
    }

    private fun uploadSeqAsync(meshId: Long, uniAddr: String, seq: Long) {
        scope.launch {
            try {
                MeshRepository.updateSeq(meshId, uniAddr, seq)
                Logger.d("SEQManager", "uploadSeq 成功: meshId=$meshId uniAddr=$uniAddr seq=$seq")
            } catch (e: Exception) {
                Logger.e("SEQManager", "uploadSeq 失败: meshId=$meshId seq=$seq error=${e.message}")
            }
        }
    }

    /**
     * meshId 7 and address "0002" give "mesh_seq_7_0002".
     */
    private fun buildKey(meshId: Long, uniAddr: String) = "mesh_seq_${meshId}_$uniAddr"

}
