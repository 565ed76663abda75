/*
 * Declares the remote calls behind the course timetable screens, plus the data classes their
 * responses and payloads map to. Each method is bound by @API to a named operation and version.
 * Its parameters are sent under their @Field names, and it returns a nullable APICall typed with
 * the matching result class, so callers must handle a null call. Structured inputs such as time
 * slots, the timetable and display settings are passed as strings, so callers serialize them
 * first. Every data class carries @Keep, so its declared field names survive code shrinking.
 */
package com.tmall.campus.course.edit

import android.os.Parcelable
import androidx.annotation.Keep
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.course.home.AITaskStatusResult
import com.tmall.campus.course.home.CourseInfo
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.course.timetable.CourseTimeTableWrapper
import kotlinx.parcelize.Parcelize

/**
 * 课程相关API：课程增删改、导入、时间表与提醒接口
 */
interface CourseApiService {

    /**
     * Preview and import take the same shareHavanaId and shareSemesterId pair, so a preview and
     * the import that follows use identical arguments.
     */
    @API(value = "mtop.tmall.campus.content.user.course.cipher.get", version = "1.0")
    fun getCoursePreviewData(
        @Field("shareHavanaId") shareHavanaId: String,
        @Field("shareSemesterId") shareSemesterId: Long
    ): APICall<CoursePreviewResponse>?

    @API(value = "mtop.tmall.campus.content.user.course.cipher.import", version = "1.0")
    fun importSharedCourseTable(
        @Field("shareHavanaId") shareHavanaId: String,
        @Field("shareSemesterId") shareSemesterId: Long
    ): APICall<CourseImportResult>?

    @API(value = "mtop.tmall.campus.content.user.course.ai.import", version = "1.0")
    fun importCourseByAI(
        @Field("ossKey") ossKey: String,
        @Field("semesterId") semesterId: String,
        @Field("fromOther") fromOther: Boolean
    ): APICall<AIImportResult>?

    @API(value = "mtop.tmall.campus.course.period.delete", version = "1.0")
    fun deleteCoursePeriod(
        @Field("courseId") courseId: Long
    ): APICall<CourseOperationResult>?

    @Keep
    data class CoursePreviewResponse(
        val semesterId: String?,
        val beginYear: String?,
        val term: String?,
        val endYear: String?,
        val firstDay: String?,
        val maxCount: Int?,
        val courseList: List<CourseInfo>?,
        val timeTable: CourseTimeTableWrapper?
    )

    /**
     * Holds only a boolean result, with no message, unlike CourseOperationResult.
     */
    @Keep
    data class CourseImportResult(
        val result: Boolean
    )

    /**
     * Has the same single-boolean shape as CourseImportResult but is returned by importCourseByAI.
     */
    @Keep
    data class AIImportResult(
        val result: Boolean
    )

    /**
     * Pairs the success flag with a nullable message, so callers need a fallback text when none is
     * sent.
     */
    @Keep
    data class CourseOperationResult(
        val success: Boolean,
        val message: String?
    )

    /**
     * Id types differ between calls: semesterId is always a String, while courseId is a Long here
     * in deleteCoursePeriod and updateCourse but a String in deleteCourse.
     */
    @API(value = "mtop.tmall.campus.content.user.course.tab.get", version = "1.0")
    fun getCourseData(
        @Field("semesterId") semesterId: String
    ): APICall<CourseTabResponse>?

    @API(value = "mtop.tmall.campus.content.user.course.time.table.query", version = "1.0")
    fun queryTimeTable(): APICall<TimeTableQueryResult>?

    @API(
        value = "mtop.tmall.campus.content.user.course.semester.reminder.set",
        method = "POST",
        version = "1.0"
    )
    /**
     * Sent as POST. reminderId has the same type as CourseReminderStatus.reminderId, and type and
     * time mirror the fields of CourseReminderSetting.
     */
    fun setCourseReminder(
        @Field("reminderEnabled") reminderEnabled: Boolean,
        @Field("reminderId") reminderId: String,
        @Field("semesterId") semesterId: String,
        @Field("type") type: String,
        @Field("time") time: String
    ): APICall<CourseReminderResult>?

    @API(value = "mtop.tmall.campus.content.user.course.time.table.set", version = "1.0")
    fun setTimeTable(
        @Field("timeTable") timeTable: String
    ): APICall<TimeTableSetResult>?

    @API(value = "mtop.tmall.campus.content.user.course.add", version = "1.0")
    fun createCourse(
        @Field("startYear") startYear: Int,
        @Field("endYear") endYear: Int,
        @Field("term") term: Int,
        @Field("semesterId") semesterId: String,
        @Field("timeSlots") timeSlots: String
    ): APICall<CourseCreateResult>?

    @API(value = "mtop.tmall.campus.content.user.course.delete", version = "1.0")
    fun deleteCourse(
        @Field("courseId") courseId: String,
        @Field("semesterId") semesterId: String
    ): APICall<DeleteCourseResult>?

    @API(
        value = "mtop.tmall.campus.content.user.course.edit",
        method = "POST",
        version = "1.0"
    )
    /**
     * Sent as POST and answered with the same CourseCreateResult as createCourse. timeSlots
     * arrives as a string even though CourseCreateRequest holds a List<TimeSlot>, so the list is
     * serialized before the call.
     */
    fun updateCourse(
        @Field("courseId") courseId: Long,
        @Field("semesterId") semesterId: String,
        @Field("timeSlots") timeSlots: String
    ): APICall<CourseCreateResult>?

    @API(value = "mtop.tmall.campus.content.user.course.semester.init", version = "1.0")
    fun initSemester(): APICall<SemesterInfo>?

    @API(value = "mtop.tmall.campus.content.user.course.pop.get", version = "1.0")
    fun getAITaskStatus(
        @Field("semesterId") semesterId: String
    ): APICall<AITaskStatusResult>?

    @API(
        value = "mtop.tmall.campus.content.user.course.semester.reminder.query",
        version = "1.0"
    )
    /**
     * Both fields of the returned status are non-nullable.
     */
    fun getCourseReminderStatus(): APICall<CourseReminderStatus>?

    /** The user's timetable settings: display options and the reminder. */
    @API(value = "mtop.tmall.campus.content.user.course.setting.query", version = "1.0")
    fun queryCourseSetting(): APICall<CourseSetting>?

    /** Writes the display settings; params is a JSON object such as {"show_non_current_week_course":true}. */
    @API(value = "mtop.tmall.campus.content.user.course.setting.set", version = "1.0")
    fun setShowNonCurrentWeek(
        @Field("courseDisplay") params: String
    ): APICall<CourseReminderResult>?

    @Keep
    data class CourseCreateRequest(
        val startYear: Int,
        val endYear: Int,
        val term: Int,
        val timeSlots: List<TimeSlot>
    )

    /**
     * The slot spans sectionStart through sectionEnd on dayOfWeek. All seven fields are
     * non-nullable, so a slot can't be built without a teacher and classroom value.
     */
    @Keep
    data class TimeSlot(
        val name: String,
        val sectionStart: Int,
        val sectionEnd: Int,
        val dayOfWeek: Int,
        val weeks: String,
        val teacher: String,
        val classroom: String
    )

    /**
     * success is a String here, not a Boolean as in the other results. courses is nullable.
     */
    @Keep
    data class CourseCreateResult(
        val success: String,
        val courses: List<CourseInfo>?
    )

    /**
     * Carries only the success flag for deleteCourse.
     */
    @Keep
    data class DeleteCourseResult(
        val success: Boolean
    )

    @Keep
    @Parcelize
    data class CourseTabResponse(
        val term: String?,
        val startYear: Int?,
        val endYear: Int?,
        val firstDay: String?,
        val courseList: List<CourseInfo>?,
        val timeTable: CourseTimeTableWrapper?
    ) : Parcelable

    /**
     * Both the timetable and its creation time may be absent.
     */
    @Keep
    data class TimeTableQueryResult(
        val timeTable: CourseTimeTableWrapper?,
        val createTime: String?
    )

    /**
     * Shared by setCourseReminder and setShowNonCurrentWeek.
     */
    @Keep
    data class CourseReminderResult(
        val success: Boolean
    )

    /**
     * Adds a nullable message to the success flag for setTimeTable.
     */
    @Keep
    data class TimeTableSetResult(
        val success: Boolean,
        val message: String?
    )

    /**
     * Either part may be null, so readers must handle a missing display or reminder block.
     */
    @Keep
    data class CourseSetting(
        val courseDisplay: CourseDisplaySetting?,
        val reminder: CourseReminderSetting?
    )

    /**
     * showNonCurrentWeek is a nullable Boolean, so it can also be unset, not just true or false.
     */
    @Keep
    data class CourseDisplaySetting(
        val showNonCurrentWeek: Boolean?
    )

    /**
     * Only reminderEnabled is guaranteed. Because setCourseReminder needs non-null type and time,
     * callers have to supply values when these are null.
     */
    @Keep
    data class CourseReminderSetting(
        val reminderEnabled: Boolean,
        val type: String?,
        val time: String?
    )

    /**
     * Returned by getCourseReminderStatus. reminderId has the same type as the parameter of
     * setCourseReminder.
     */
    @Keep
    data class CourseReminderStatus(
        val reminderEnabled: Boolean,
        val reminderId: String
    )
}
