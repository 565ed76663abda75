/*
 * Wraps the course backend calls and a per-user, per-semester local cache of the course table.
 * Network calls go through courseApiService; the loaders, the AI-import call and the shared-table
 * calls switch to Dispatchers.IO, while create, update, delete and share-link calls run on the
 * caller's dispatcher. loadCourseData writes successful results to KVPreferences as fastjson text,
 * and getCachedCourseData reads them back under the same key from getUserSpecificCourseKey. Most
 * calls take the semester from SemesterInfoManager, so that manager must already hold a current
 * semester or they return null.
 */
package com.tmall.campus.course.edit

import com.alibaba.fastjson.JSON
import com.tmall.campus.and.share.cipher.ShareCipherInfo
import com.tmall.campus.and.share.cipher.ShareCipherService
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.course.home.AITaskStatusResult
import com.tmall.campus.course.home.CourseInfo
import com.tmall.campus.course.semester.SemesterInfoManager
import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.fileuploader.OssResult
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.kv.KVPreferences
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CourseRepository {
    
    /**
     * Created once when the object is first used and shared by every call below.
     */
    val courseApiService: CourseApiService =
        APICenter.get().create(CourseApiService::class.java)
    
    const val COURSE_CACHE_KEY_PREFIX = "course_data_cache_"
    const val TAG = "CourseRepository"
    
    /**
     * Semester "S1" and uid "42" give course_data_cache_S1_42; with no uid the key is
     * course_data_cache_S1. Reads and writes depend on whoever is logged in when they run, so
     * switching accounts reads a different entry.
     */
    fun getUserSpecificCourseKey(semesterId: String): String {
        val uid = UserCenter.getUIDSync()
        return if (uid.isNullOrEmpty()) {
            "$COURSE_CACHE_KEY_PREFIX$semesterId"
        } else {
            "$COURSE_CACHE_KEY_PREFIX${semesterId}_$uid"
        }
    }
    
    /**
     * Returns the raw response whether or not it succeeded, and null when the service yields no
     * call. Only a successful response with non-null data is written to the cache, so a failed
     * refresh leaves the previous cache in place.
     */
    suspend fun loadCourseData(semesterId: String): BaseResponse<CourseApiService.CourseTabResponse>? {
        return withContext(Dispatchers.IO) {
            val call = courseApiService.getCourseData(semesterId)
            val result = if (call != null) call.executeImplUseFailServMessage() else null
            
            result?.takeIf { it.isSuccessful && it.data != null }?.data?.let { courseData ->
                saveCourseDataToCache(semesterId, courseData)
            }
            
            result
        }
    }
    
    /**
     * Unlike the other methods, this one resolves the semester through the suspending
     * loadSemesterInfo rather than getCurrentSemesterInfo. A failure there, a missing semester id,
     * an absent entry or unparsable JSON all end in null, so callers cannot tell a cache miss from
     * an error.
     */
    suspend fun getCachedCourseData(): CourseApiService.CourseTabResponse? {
        val semesterInfo = try {
            SemesterInfoManager.loadSemesterInfo()
        } catch (e: Exception) {
            return null
        }
        
        return try {
            val semesterId = semesterInfo?.id
                ?: throw RuntimeException("加载课程数据失败：无法获取学期ID，请先初始化学期信息")
                
            val courseKey = getUserSpecificCourseKey(semesterId)
            // The empty default marks a key that was never stored, which the isNotEmpty check
            // below turns into null.
            val jsonString = KVPreferences.get(courseKey, "")
            
            if (jsonString.isNotEmpty()) {
                JSON.parseObject(jsonString, CourseApiService.CourseTabResponse::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
    
    /**
     * Runs on the calling thread. loadCourseData calls it from inside its Dispatchers.IO block,
     * and any exception from serialising or storing is caught here and not passed on.
     */
    fun saveCourseDataToCache(semesterId: String, courseData: CourseApiService.CourseTabResponse) {
        try {
            val courseKey = getUserSpecificCourseKey(semesterId)
            val jsonString = JSON.toJSONString(courseData)
            KVPreferences.put(courseKey, jsonString)
        } catch (e: Exception) {
        }
    }
    
    /**
     * With no argument it falls back to the current semester, and it does nothing when neither is
     * available. Only the entry for the uid logged in now is removed, so entries for other
     * accounts stay.
     */
    fun clearCourseDataCache(semesterId: String? = null) {
        try {
            val keyToClear = semesterId ?: SemesterInfoManager.getCurrentSemesterInfo()?.id
            if (!keyToClear.isNullOrEmpty()) {
                val courseKey = getUserSpecificCourseKey(keyToClear)
                KVPreferences.remove(courseKey)
            }
        } catch (e: Exception) {
        }
    }
    
    /**
     * Note the argument order ossKey, semesterId, fromOther; importCourseByAIApiResult takes
     * semesterId first and reorders them before calling here.
     */
    suspend fun importCourseByAI(
        ossKey: String,
        semesterId: String,
        fromOther: Boolean
    ): BaseResponse<CourseApiService.AIImportResult>? {
        return withContext(Dispatchers.IO) {
            val call = courseApiService.importCourseByAI(ossKey, semesterId, fromOther)
            val result = if (call != null) call.executeImplUseFailServMessage() else null
            
            result?.takeIf { it.isSuccessful }
            
            result
        }
    }
    
    /**
     * Returns null when there is no current semester, and also when any exception is thrown during
     * the call.
     */
    suspend fun getAITaskStatus(): BaseResponse<AITaskStatusResult>? {
        return withContext(Dispatchers.IO) {
            try {
                val currentSemester = SemesterInfoManager.getCurrentSemesterInfo()
                val semesterId = currentSemester?.id ?: return@withContext null
                
                val call = courseApiService.getAITaskStatus(semesterId)
                val result = if (call != null) call.executeImpl() else null
                
                result?.takeIf { it.isSuccessful }
                
                result
                
            } catch (e: Exception) {
                null
            }
        }
    }
    
    /**
     * 辅助函数：上传课程图片
     *
     * @param imagePath 图片路径
     * @return 上传结果
     */
    suspend fun uploadCourseImageByApiResult(imagePath: String): OssResult? {
        // Hands the path straight to FileUploader with false as its second argument; the returned
        // OssResult is passed back unchanged.
        return FileUploader.upload(imagePath, false)
    }

    /**
     * The ApiResult methods here are thin pass-throughs kept under separate names; this one only
     * swaps the semesterId and ossKey order.
     */
    suspend fun importCourseByAIApiResult(semesterId: String, ossKey: String, isFromAi: Boolean): BaseResponse<CourseApiService.AIImportResult>? {
        return importCourseByAI(ossKey, semesterId, isFromAi)
    }

    suspend fun getAITaskStatusApiResult(): BaseResponse<AITaskStatusResult>? {
        return getAITaskStatus()
    }

    /**
     * Null when there is no current semester. Otherwise the business parameter is JSON such as
     * {"semesterId":"S1"}, sent with the fixed COURSE_SHARE type and preview URL. The response
     * body is read in the caller's context without switching dispatcher.
     */
    suspend fun getShareCipherApiResult(): ShareCipherInfo? {
        return SemesterInfoManager.getCurrentSemesterInfo()?.id?.let { semesterId ->
            val paramsMap = mapOf("semesterId" to semesterId)
            val paramsJson = JSON.toJSONString(paramsMap)
            APICenter.get().create(ShareCipherService::class.java).cipherCreate(
                shareLinkBusinessType = "COURSE_SHARE",
                originalUrl = "tmallcampus://course/preview",
                businessParam = paramsJson
            )?.execute()?.body()
        }
    }

    // ==================== 课程创建 ====================
    
    suspend fun createCourse(courseList: List<CourseInfo>): BaseResponse<CourseApiService.CourseCreateResult>? {
        // The conversion runs before the semester check, so a missing semester still builds the
        // request and then returns null without calling the server. The time slots travel as one
        // JSON string parameter.
        val request = convertToCreateRequest(courseList)
        val semester = SemesterInfoManager.getCurrentSemesterInfo()
        val semesterId = semester?.id ?: return null
        val timeSlotsJson = JSON.toJSONString(request.timeSlots)
        
        val call = courseApiService.createCourse(
            request.startYear,
            request.endYear,
            request.term,
            semesterId,
            timeSlotsJson
        )
        return if (call != null) call.executeImplUseFailServMessage() else null
    }
    
    fun convertToCreateRequest(
        courseList: List<CourseInfo>
    ): CourseApiService.CourseCreateRequest {
        // Year and term come from the device clock at call time, not from the semester record, so
        // the same course list converted in different months yields different years and terms.
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH) + 1
        
        // February to July counts as term 2, every other month as term 1
        val term = if (currentMonth in 2..7) {
            2
        } else {
            1
        }
        
        val startYear = if (currentMonth == 1) currentYear - 1 else currentYear
        // Term 2 keeps startYear equal to endYear, while term 1 spans into the next year: October
        // 2024 gives 2024/2025 term 1, March 2024 gives 2024/2024 term 2. January 2025 gives
        // 2024/2025, the term that began in 2024.
        val endYear = if (term == 2) {
            currentYear
        } else {
            startYear + 1
        }
        
        // Null name, weeks, teacher or classroom become empty strings, so the server never
        // receives nulls in those fields. Section and day values are copied as they are.
        val timeSlots = courseList.map { course ->
            CourseApiService.TimeSlot(
                name = course.name ?: "",
                sectionStart = course.sectionStart,
                sectionEnd = course.sectionEnd,
                dayOfWeek = course.dayOfWeek,
                weeks = course.weeks ?: "",
                teacher = course.teacher ?: "",
                classroom = course.classroom ?: ""
            )
        }
        
        return CourseApiService.CourseCreateRequest(
            startYear = startYear,
            endYear = endYear,
            term = term,
            timeSlots = timeSlots
        )
    }
    
    suspend fun updateCourse(
        courseId: String,
        courseList: List<CourseInfo>
    ): BaseResponse<CourseApiService.CourseCreateResult>? {
        // Only the time slots from the converted request are sent; the computed years and term are
        // dropped for updates.
        val request = convertToCreateRequest(courseList)
        val semester = SemesterInfoManager.getCurrentSemesterInfo()
        val semesterId = semester?.id ?: return null
        val timeSlotsJson = JSON.toJSONString(request.timeSlots)
        
        // courseId.toLong() throws NumberFormatException for a non-numeric id, and nothing in this
        // method catches it.
        val call = courseApiService.updateCourse(
            courseId.toLong(),
            semesterId,
            timeSlotsJson
        )
        return if (call != null) call.executeImplUseFailServMessage() else null
    }
    
    suspend fun deleteCourse(
        courseId: String,
        semesterId: String
    ): BaseResponse<CourseApiService.DeleteCourseResult>? {
        // Here the course id stays a String and the semester is supplied by the caller instead of
        // being looked up.
        val call = courseApiService.deleteCourse(courseId, semesterId)
        return if (call != null) call.executeImpl() else null
    }
    
    suspend fun deleteCoursePeriod(courseId: Long): BaseResponse<CourseApiService.CourseOperationResult>? {
        // Takes a numeric id, unlike deleteCourse, and passes it straight through.
        val call = courseApiService.deleteCoursePeriod(courseId)
        return if (call != null) call.executeImpl() else null
    }
    
    // ==================== 课程分享 ====================
    
    suspend fun getCoursePreviewData(
        shareHavanaId: String,
        shareSemesterId: Long
    ): BaseResponse<CourseApiService.CoursePreviewResponse>? {
        // Any exception, including one from building the call, turns into null instead of reaching
        // the caller.
        return withContext(Dispatchers.IO) {
            try {
                val call = courseApiService.getCoursePreviewData(shareHavanaId, shareSemesterId)
                val result = if (call != null) call.executeImpl() else null
                
                result?.takeIf { it.isSuccessful }
                
                result
            } catch (e: Exception) {
                null
            }
        }
    }
    
    suspend fun importSharedCourseTable(
        shareHavanaId: String,
        shareSemesterId: Long
    ): BaseResponse<CourseApiService.CourseImportResult>? {
        return withContext(Dispatchers.IO) {
            try {
                val call = courseApiService.importSharedCourseTable(shareHavanaId, shareSemesterId)
                // This uses the fail-message variant, whereas the preview call above uses
                // executeImpl.
                val result = call?.let { it.executeImplUseFailServMessage() }

                result?.takeIf { it.isSuccessful }?.let { baseResponse ->
                    baseResponse.data?.result
                }
                
                // The whole response is returned; callers read data and its result themselves.
                result
            } catch (e: Exception) {
                null
            }
        }
    }
    
}
