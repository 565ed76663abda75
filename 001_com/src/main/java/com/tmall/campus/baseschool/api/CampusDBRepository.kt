/*
 * Keeps a local campus database in step with a server and answers campus lookups from it. Each
 * query runs on the IO dispatcher and reports any exception before returning null. A refresh reads
 * the last sync time, asks the server for campuses changed since then, and retries with a growing
 * delay while the call fails. On success it writes the mapped entities, stores the new sync time
 * and compares the local row count with the server total. A lookup that finds no campus can start
 * a refresh, depending on a config flag.
 */
package com.tmall.campus.baseschool.api

import android.database.sqlite.SQLiteOutOfMemoryException
import android.util.Log
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.baseschool.CampusEntityMapper
import com.tmall.campus.baseschool.R
import com.tmall.campus.baseschool.SchoolLogger
import com.tmall.campus.baseschool.bean.CampusListInfo
import com.tmall.campus.baseschool.bean.CampusUpdateResponse
import com.tmall.campus.baseschool.db.database.CampusDataBase
import com.tmall.campus.baseschool.db.entity.CampusEntity
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ResourceUtils
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.kv.KVPreferences
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CampusDBRepository {
    /**
     * Holds the last successful sync time as epoch milliseconds in string form. syncRemoteCampus
     * writes it and getLastDatabaseRefreshTime reads it.
     */
    const val KEY_LAST_UPDATE_TIME = "schoolDb_last_update"

    private val schoolDB = CampusDataBase.getDatabase()
    internal val schoolDao = schoolDB.schoolDao()
    private val campusApiService = APICenter.get().create(CampusApiService::class.java)
    private val campusEntityMapper by lazy { CampusEntityMapper() }
    private const val FULL_DISK_TIP = "SQLITE_FULL"
    private const val CONFIG_ACTIVE_SYNC = "sync_when_campus_not_found"
    /**
     * Counts consecutive failed fetches and sets the backoff exponent. Every relaunched update
     * shares this counter, and it goes back to 0 after a successful response.
     */
    internal val retryTimes = AtomicInteger(0)

    /**
     * Falls back to the configured preset time when nothing is stored. refreshCampusDatabase
     * parses the result with toLongOrNull, so a missing or non-numeric value is sent to the server
     * as a null lastFetch.
     */
    private fun getLastDatabaseRefreshTime(): String? {
        val context = AppInfo.getAppContext()
        val defValue = ResourceUtils.getConfig(context, "campusdb_preset_time")
        return KVPreferences.get(KEY_LAST_UPDATE_TIME, defValue)
    }

    /**
     * Returns null instead of an empty list when the DAO throws, so callers can tell a failed read
     * from one with no rows.
     */
    suspend fun queryAllValidCampus(): List<CampusEntity>? {
        return withContext(Dispatchers.IO) {
            try {
                schoolDao.getAllValidCampus()
            } catch (e: Exception) {
                SchoolLogger.reportExecuteError("queryAllValidCampus", e.message.toString())
                null
            }
        }
    }

    suspend fun queryCampusByKeyword(keyword: String): List<CampusEntity>? {
        return withContext(Dispatchers.IO) {
            try {
                schoolDao.queryCampusByName(keyword)
            } catch (e: Exception) {
                SchoolLogger.reportExecuteError(
                    "queryCampusByKeyword",
                    keyword,
                    e.message.toString()
                )
                null
            }
        }
    }

    private suspend fun queryCampusEntityById(campusId: String): CampusEntity? {
        return withContext(Dispatchers.IO) {
            try {
                schoolDao.queryCampusById(campusId)
            } catch (e: Exception) {
                SchoolLogger.reportExecuteError(
                    "queryCampusById",
                    campusId,
                    e.message.toString()
                )
                null
            }
        }
    }

    /**
     * Null entries from the mapper are dropped before the insert. The sync time is stored only
     * after the insert succeeds, so a failed write makes the next refresh ask for the same range
     * again.
     */
    private suspend fun syncRemoteCampus(campusList: List<CampusListInfo.RemoteCampusInfo>) {
        withContext(Dispatchers.IO) {
            try {
                schoolDao.insert(campusEntityMapper.transform(campusList).filterNotNull())
                KVPreferences.put(KEY_LAST_UPDATE_TIME, System.currentTimeMillis().toString())
                SchoolLogger.reportSyncSuccess("本地库数量：${schoolDao.getCampusSize()}")
            } catch (e: SQLiteOutOfMemoryException) {
                SchoolLogger.reportSyncError(e.toString())
            } catch (e: Exception) {
                // Tell the user when the database write failed because the disk is full
                if (e.message?.contains(FULL_DISK_TIP) == true) {
                    ToastUtils.showToast(Resource.getString(R.string.error_none_storage_tip))
                }
                SchoolLogger.reportSyncError(e.toString())
            }
        }
    }

    /**
     * Returns null when the service gives no call to execute.
     */
    private suspend fun getRemoteDifferentCampus(lastFetch: Long?): BaseResponse<CampusListInfo>? {
        return campusApiService.getRemoteDifCampus(lastFetch)?.executeImpl()
    }

    /**
     * Returns as soon as the coroutine is launched. This try only covers reading and parsing the
     * time; errors inside the launched fetch are not caught here.
     */
    fun refreshCampusDatabase() {
        Log.d("CampusDBRepository", "refreshCampusDatabase: ")
        try {
            val lastDataBaseRefreshTime = getLastDatabaseRefreshTime()?.toLongOrNull()
            updateDifCampusByTime(lastDataBaseRefreshTime)
        } catch (e: Exception) {
            e.printStackTrace()
            SchoolLogger.reportUpdateFailed(SchoolLogger.EVENT_UPDATE_FAILED, e.message.toString())
        }
    }

    /**
     * The listener runs on an IO thread. On a miss it receives null first, and only after that
     * does the refresh start.
     */
    fun queryCampusById(campusId: String, listener: ((CampusEntity?) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = queryCampusEntityById(campusId)
            if (result != null) {
                listener?.invoke(result)
            } else {
                SchoolLogger.reportExecuteError(
                    "queryCampusById",
                    campusId,
                    "the campus was not found"
                )
                listener?.invoke(null)
                if (ConfigUtils.readBoolConfig(CONFIG_ACTIVE_SYNC, true)) {
                    refreshCampusDatabase()
                }
            }
        }
    }

    fun updateDifCampusByTime(lastDataBaseRefreshTime: Long?) {
        GlobalScope.launch(Dispatchers.IO) {
            val remote = getRemoteDifferentCampus(lastDataBaseRefreshTime)
            Log.d("CampusDBRepository", "updateDifferentCampus: $remote")
            if (remote == null || !remote.isSuccessful()) {
                // Retry with exponential backoff: 2^retryTimes seconds
                val delay = 2.0.pow(retryTimes.get()).toFloat().toLong() * 1000
                delay(delay)
                retryTimes.incrementAndGet()
                updateDifCampusByTime(lastDataBaseRefreshTime)
                return@launch
            }

            // Resetting here means the next failure starts again at a 1-second wait.
            retryTimes.set(0)
            // When the response has no list, nothing is inserted, but the size check below still
            // runs.
            remote.data?.list?.let {
                SchoolLogger.reportUpdateSuccess(SchoolLogger.EVENT_UPDATE_SUCCESS, "data size:${it.size}")
                syncRemoteCampus(it)
            }
            // Runs only after syncRemoteCampus returns, because that call suspends until the
            // insert has finished.
            remote.data?.fullDataTotalNum?.let { checkDataSize(it) }
        }
    }

    /**
     * The comparison is between strings: the DAO count is turned into text and must match the
     * server's total exactly as the server sends it.
     */
    private fun checkDataSize(serverSize: String) {
        val localDbSize = schoolDao.getCampusSize().toString()
        if (localDbSize != serverSize) {
            SchoolLogger.reportUpdateFailed(
                SchoolLogger.EVENT_UPDATE_INCONSISTENT,
                "本地库数量:$localDbSize, 远程库数量:$serverSize"
            )
        }
    }

    /**
     * Sends type to the server unchanged and returns null when the service gives no call.
     */
    suspend fun updateCampusChange(type: String): BaseResponse<CampusUpdateResponse>? {
        return campusApiService.updateCampusChange(type)?.executeImpl()
    }
}
