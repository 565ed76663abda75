/*
 * Remembers the latest AI session id, when it was recorded and which user owned it. The values
 * live both in volatile fields and in KVPreferences, so they survive restarts. init loads the
 * stored values and registers a login handler. recordRecentSessionId writes all three values and
 * clear removes all three. getRecentSessionId returns the id only within ten minutes of recording.
 */
package com.tmall.campus.assistant.guide

import com.taobao.login4android.broadcast.LoginAction
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.kv.KVPreferences

object GuideShortcut {
    @Volatile
    @JvmField
    var recentSessionId: String? = null

    @Volatile
    @JvmField
    var recentSessionTime = 0L

    @Volatile
    @JvmField
    var recentSessionUserId: String? = null

    fun init() {
        recentSessionId =
            KVPreferences.get(KEY_RECENT_SESSION_ID, "")
        recentSessionTime =
            KVPreferences.get(KEY_RECENT_SESSION_TIME, 0L)
        recentSessionUserId =
            KVPreferences.get(KEY_RECENT_SESSION_USER_ID, "")

        // Drop the remembered session when a different user logs in
        UserCenter.registerGlobalActionHandler { event, _ ->
            if (event == LoginAction.NOTIFY_LOGIN_SUCCESS) {
                val userId = UserCenter.getUIDSync()
                // An empty uid, or the same user logging in again, keeps the session.
                if (!userId.isNullOrEmpty() && userId != recentSessionUserId) {
                    clear()
                }
            }
        }
    }

    /**
     * Example: an id recorded at time T is returned at T+9 min. At T+10 min the difference equals
     * 600000 ms, which fails the strict less-than, so null is returned.
     */
    fun getRecentSessionId(): String? {
        val isInDuration =
            recentSessionId != null && System.currentTimeMillis() - recentSessionTime < DURATION_RECENT_SESSION
        return if (isInDuration) {
            recentSessionId
        } else {
            null
        }
    }

    fun recordRecentSessionId(sessionId: String) {
        recentSessionId = sessionId
        recentSessionTime = System.currentTimeMillis()
        recentSessionUserId = UserCenter.getUIDSync()

        KVPreferences.apply {
            put(KEY_RECENT_SESSION_ID, sessionId)

            put(KEY_RECENT_SESSION_TIME, recentSessionTime)

            put(KEY_RECENT_SESSION_USER_ID, recentSessionUserId ?: "")
        }
    }

    fun clear() {
        recentSessionId = null
        recentSessionTime = 0L
        recentSessionUserId = null

        KVPreferences.apply {
            remove(KEY_RECENT_SESSION_ID)

            remove(KEY_RECENT_SESSION_TIME)

            remove(KEY_RECENT_SESSION_USER_ID)
        }
    }

    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    const val DURATION_RECENT_SESSION = 10 * 60 * 1000

    const val KEY_RECENT_SESSION_ID = "ai_recent_session_id"
    const val KEY_RECENT_SESSION_TIME = "ai_recent_session_time"
    const val KEY_RECENT_SESSION_USER_ID = "ai_recent_session_user_id"
}
