/*
 * Keeps a source TTID in memory, backed by KVPreferences. updateSourceTTID reloads it and, if
 * nothing is stored, falls back to the MTL channel id and saves that id. getSourceTTID reads only
 * memory and then storage, so the fallback shows up only after an update. Both methods lock on the
 * object.
 */
package com.tmall.campus.utils

import android.util.Log
import com.tmall.campus.utils.kv.KVPreferences

object SourceTTID {
    const val TAG : String = "SourceTTID"
    const val KEY_SOURCE_TTID: String = "source_ttid"
    private var sourceTTID: String? = null

    @Synchronized
    fun updateSourceTTID() {
        sourceTTID = KVPreferences[KEY_SOURCE_TTID, ""]
        if (sourceTTID.isNullOrEmpty()) {
            // 本地没有缓存时回退到渠道号
            val mtlChannelId = AppInfo.getMTLChannelId()
            sourceTTID = mtlChannelId
            if (mtlChannelId.isNullOrEmpty()) {
                Log.e(TAG, "source ttid is null!")
            } else {
                KVPreferences.put(KEY_SOURCE_TTID, mtlChannelId)
            }
        }
    }

    @Synchronized
    fun getSourceTTID(): String? {
        if (!sourceTTID.isNullOrEmpty()) {
            return sourceTTID
        }
        sourceTTID = KVPreferences[KEY_SOURCE_TTID, ""]
        return sourceTTID
    }
}
