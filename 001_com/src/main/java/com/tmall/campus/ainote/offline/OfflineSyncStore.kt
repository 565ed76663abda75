/*
 * Keeps one JSON snapshot of offline session-sync state per device serial in user key-value
 * preferences: recordings waiting to upload, session ids to skip, and failure counts per session.
 * Every mutator takes the shared lock, reads the whole snapshot, builds a copy and writes it back,
 * so overlapping read-modify-write calls cannot lose each other's changes. The query methods read
 * without the lock. A null or blank serial makes reads return null and writes do nothing, so no
 * state is stored for it.
 */
package com.tmall.campus.ainote.offline

import androidx.annotation.Keep
import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.user.UserKVPreferences

/**
 * 离线会话同步持久化 store。
 *
 * - 存储key: `ai_note_offline_sync_{sn}`。
 * - 内容: 待上传录音(PEND) + skip 黑名单(SKIP) + fail 计数(FAIL)。
 */
object OfflineSyncStore {

    private const val TAG = "OfflineSyncStore"
    private const val KEY_PREFIX = "ai_note_offline_sync_"

    @Keep
    data class PendingUpload(
        val sessionId: String = "",
        val filePath: String = "",
        val durationMs: Long = 0L,
    )

    @Keep
    data class Snapshot(
        val pendingUploads: List<PendingUpload> = emptyList(),
        val skippedSessionIds: List<String> = emptyList(),
        val failCounts: Map<String, Int> = emptyMap(),
    )

    /**
     * Public, so code outside this object can synchronize on the same monitor the mutators use.
     */
    @JvmField
    val lock = Any()

    fun keyOf(sn: String): String = KEY_PREFIX + sn

    /**
     * A session counts as handled once it is in the skip list or queued for upload; a failure
     * count alone does not make it handled.
     */
    fun isHandled(sn: String?, sessionId: String): Boolean {
        val s = read(sn) ?: return false
        return s.skippedSessionIds.contains(sessionId) ||
            s.pendingUploads.any { it.sessionId == sessionId }
    }

    /**
     * Counts 0 to 2 return false; the third recorded failure and any after it return true.
     */
    fun isFailExhausted(sn: String?, sessionId: String): Boolean =
        failCountOf(sn, sessionId) >= 3

    fun failCountOf(sn: String?, sessionId: String): Int =
        read(sn)?.failCounts?.get(sessionId) ?: 0

    fun pendingUploads(sn: String?): List<PendingUpload> =
        read(sn)?.pendingUploads ?: emptyList()

    fun markSkipped(sn: String?, sessionId: String) {
        synchronized(lock) {
            val s = read(sn) ?: Snapshot()
            // Skipping a session also drops its fail count, and a repeat call writes nothing.
            if (!s.skippedSessionIds.contains(sessionId)) {
                write(sn, s.copy(
                    skippedSessionIds = s.skippedSessionIds + sessionId,
                    failCounts = s.failCounts - sessionId,
                ))
            }
        }
    }

    fun addPendingUpload(sn: String?, entry: PendingUpload) {
        synchronized(lock) {
            val s = read(sn) ?: Snapshot()
            // Replaces any earlier entry with the same session id and appends the new one at the
            // end, so the list holds at most one entry per session.
            val deduped = s.pendingUploads.filterNot { it.sessionId == entry.sessionId }
            write(sn, s.copy(pendingUploads = deduped + entry))
        }
    }

    fun removePendingUpload(sn: String?, sessionId: String) {
        synchronized(lock) {
            val s = read(sn) ?: return
            // Returns without writing when the session is not queued, which leaves its fail count
            // untouched. Otherwise the entry and its count are removed together.
            if (!s.pendingUploads.any { it.sessionId == sessionId }) return
            write(sn, s.copy(
                pendingUploads = s.pendingUploads.filterNot { it.sessionId == sessionId },
                failCounts = s.failCounts - sessionId,
            ))
        }
    }

    /** @return 当前 attempt 编号(1-based)。*/
    fun markFailed(sn: String?, sessionId: String): Int =
        synchronized(lock) {
            val s = read(sn) ?: Snapshot()
            // The count starts at 1 for an unseen session: successive calls yield 1, 2, then 3,
            // which reaches the exhaustion limit.
            val next = (s.failCounts[sessionId] ?: 0) + 1
            write(sn, s.copy(failCounts = s.failCounts + (sessionId to next)))
            next
        }

    fun resetFailCount(sn: String?, sessionId: String) {
        synchronized(lock) {
            val s = read(sn) ?: return
            if (!s.failCounts.containsKey(sessionId)) return
            write(sn, s.copy(failCounts = s.failCounts - sessionId))
        }
    }

    /**
     * Drops skip entries for sessions not in existingSessionIds, and fail counts for sessions that
     * are neither existing nor pending. Pending uploads are kept as they are. Example: existing
     * {a}, pending {b}, skipped [a, c] and fails {b:1, d:2} leave skipped [a] and fails {b:1}.
     */
    fun retain(sn: String?, existingSessionIds: Collection<String>) {
        synchronized(lock) {
            val s = read(sn) ?: return
            val pendingIds = s.pendingUploads.map { it.sessionId }.toSet()
            val keptSkipped = s.skippedSessionIds.filter { it in existingSessionIds }
            val keepIds = existingSessionIds.toSet() + pendingIds
            val keptFails = s.failCounts.filterKeys { it in keepIds }
            // Filtering only removes items, so equal sizes mean nothing changed and the write is
            // skipped.
            if (keptSkipped.size == s.skippedSessionIds.size &&
                keptFails.size == s.failCounts.size) return
            write(sn, s.copy(
                skippedSessionIds = keptSkipped,
                failCounts = keptFails,
            ))
        }
    }

    /** 清空本地待上传与 fail 计数,保留 SKIP。*/
    fun clearLocalStaging(sn: String?) {
        synchronized(lock) {
            val s = read(sn) ?: return
            if (s.pendingUploads.isEmpty() && s.failCounts.isEmpty()) return
            write(sn, s.copy(pendingUploads = emptyList(), failCounts = emptyMap()))
        }
    }

    fun write(sn: String?, snapshot: Snapshot) {
        if (sn.isNullOrBlank()) return
        UserKVPreferences.put(keyOf(sn), JSON.toJSONString(snapshot))
    }

    fun read(sn: String?): Snapshot? {
        if (sn.isNullOrBlank()) return null
        // A missing key and an empty value both read as no snapshot.
        val raw = UserKVPreferences.getString(keyOf(sn), "") ?: return null
        if (raw.isBlank()) return null
        return try {
            JSON.parseObject(raw, Snapshot::class.java)
        } catch (ex: Exception) {
            Logger.e(TAG, "parse offline sync store error: ${ex.message}")
            null
        }
    }
}
