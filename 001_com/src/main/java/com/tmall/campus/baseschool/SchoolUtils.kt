/*
 * Holds the selected campus, cached in memory and stored as JSON in key-value preferences.
 * updateCurrentCampus is the write path: it replaces the cache, persists the campus, sets its id
 * as a global MTOP request header, records a select change in the background and posts events on
 * LiveEventBus. Reads load from storage lazily, while getCampusId parses storage again on each
 * call instead of using the cache.
 */
package com.tmall.campus.baseschool

import android.content.Context
import com.alibaba.fastjson.JSON
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.baseschool.api.CampusDBRepository
import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.baseschool.bean.CampusUpdateType
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import mtopsdk.mtop.intf.Mtop

object SchoolUtils {

    private const val KEY_CAMPUS = "campus"
    private const val KEY_PUSH_ENABLE = "enable_push_notification"
    const val MTOP_CAMPUS_HEADER = "x-campus-id"
    private var _currentCampus: CampusInfo? = null

    // Reading loads the stored campus lazily; the setter only writes the backing field
    var currentCampus: CampusInfo? = null
        @JvmName("currentCampusProp") get() {
            // A missing or unparseable stored value leaves the cache null, so storage is read
            // again on every access until a campus is set.
            if (_currentCampus == null) {
                _currentCampus = loadCampusFromStorage()
            }
            return _currentCampus
        }

    fun getCurrentCampus(): CampusInfo? = currentCampus

    val campusId: String? @JvmName("campusIdProp") get() = getCampusId()

    fun parseCampusInfo(jsonString: String): CampusInfo? {
        return try {
            JSON.parseObject(jsonString, CampusInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun updateCurrentCampus(context: Context, newCampusInfo: CampusInfo) {
        // The ids are compared before the cache is replaced, and going from no campus to one
        // counts as a change: a current id of null against "12" fires CampusChangeEvent.
        val changed = (currentCampus?.id != newCampusInfo.id)
        _currentCampus = newCampusInfo
        saveCampusInfo(newCampusInfo)
        injectMtopCampusHeader(context, newCampusInfo.id)
        if (changed) {
            LiveEventBus.send(CampusChangeEvent(newCampusInfo))
        }
        // The campus itself is posted on every update, even when its id is unchanged.
        LiveEventBus.send(newCampusInfo)
    }

    private fun injectMtopCampusHeader(context: Context, campusId: String?) {
        Mtop.instance(Mtop.Id.INNER, AppInfo.getAppContext(), AppInfo.getTTID()).mtopConfig.mtopGlobalHeaders.apply {
            this[MTOP_CAMPUS_HEADER] = campusId
        }
        updateCampusChangeType(context, CampusUpdateType.SELECT)
    }

    fun updateCampusChangeType(context: Context, changeType: CampusUpdateType): Job {
        return context.launch(Dispatchers.IO) {
            // The database change record is skipped when push is switched off; the setting counts
            // as enabled when it was never stored.
            if (!KVPreferences.get(KEY_PUSH_ENABLE, true)) return@launch
            CampusDBRepository.updateCampusChange(changeType.value)
        }
    }

    private fun saveCampusInfo(campusInfo: CampusInfo?) {
        KVPreferences.put(KEY_CAMPUS, JSON.toJSONString(campusInfo))
    }

    private fun loadCampusFromStorage(): CampusInfo? {
        return try {
            val campusJson = KVPreferences.get(KEY_CAMPUS, "") ?: ""
            return if (campusJson.isBlank()) null else parseCampusInfo(campusJson)
        } catch (e: Exception) {
            null
        }
    }

    fun getCampusId(): String? {
        return try {
            val campusJson = KVPreferences.get(KEY_CAMPUS, "") ?: ""
            // Reads storage directly instead of currentCampus, so the result follows the last
            // saved JSON.
            return if (campusJson.isBlank()) null else parseCampusInfo(campusJson)?.id
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
