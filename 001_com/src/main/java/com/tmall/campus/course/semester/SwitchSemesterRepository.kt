/*
 * Runs semester operations on Dispatchers.IO, so callers can invoke each suspend method from the
 * main thread. Remote operations build a SemesterApiService from APICenter and pass the request
 * through executeImplUseFailServMessage, returning its BaseResponse or null. Reading or switching
 * the current semester goes to SemesterInfoManager instead of the network. The class keeps no
 * state of its own, so calls need no particular order.
 */
package com.tmall.campus.course.semester

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.course.semester.bean.SemesterDeleteInfo
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.course.semester.bean.SemesterQueryInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwitchSemesterRepository {

    /**
     * No try/catch here, so any exception from building or executing the query reaches the caller.
     */
    suspend fun getSemesterList(): BaseResponse<SemesterQueryInfo>? {
        return withContext(Dispatchers.IO) {
            APICenter.get().create(SemesterApiService::class.java)
                .querySemesters()
                ?.executeImplUseFailServMessage()
        }
    }

    suspend fun getCurrentSemester(): SemesterInfo? {
        return withContext(Dispatchers.IO) {
            SemesterInfoManager.getCurrentSemesterInfo()
        }
    }

    suspend fun switchToSemester(semester: SemesterInfo) {
        withContext(Dispatchers.IO) {
            SemesterInfoManager.switchToSemester(semester)
        }
    }

    suspend fun createSemester(startYear: Int, endYear: Int, term: Int): BaseResponse<SemesterInfo>? {
        return withContext(Dispatchers.IO) {
            // Any exception from creating or executing the request becomes a null result, the same
            // value returned when the service call itself yields null.
            try {
                APICenter.get().create(SemesterApiService::class.java)
                    .createSemester(startYear, endYear, term)
                    ?.executeImplUseFailServMessage()
            } catch (e: Exception) {
                null
            }
        }
    }

    suspend fun deleteSemester(semesterId: String): BaseResponse<SemesterDeleteInfo>? {
        return withContext(Dispatchers.IO) {
            try {
                APICenter.get().create(SemesterApiService::class.java)
                    .deleteSemester(semesterId, true)
                    ?.executeImplUseFailServMessage()
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Unlike create, delete and clear, this method does not catch exceptions, so they propagate to
     * the caller.
     */
    suspend fun updateSemesterStartDate(semesterId: String, startDate: String): BaseResponse<SemesterInfo>? {
        return withContext(Dispatchers.IO) {
            APICenter.get().create(SemesterApiService::class.java)
                .updateSemester(semesterId, startDate)
                ?.executeImplUseFailServMessage()
        }
    }

    /**
     * Calls the same deleteSemester endpoint as deleteSemester, but passes false instead of true
     * as the second argument; exceptions likewise become null.
     */
    suspend fun clearSemesterCourse(semesterId: String): BaseResponse<SemesterDeleteInfo>? {
        return withContext(Dispatchers.IO) {
            try {
                APICenter.get().create(SemesterApiService::class.java)
                    .deleteSemester(semesterId, false)
                    ?.executeImplUseFailServMessage()
            } catch (e: Exception) {
                null
            }
        }
    }
}
