/*
 * Declares the semester endpoints as annotated interface methods. Each @API names a remote
 * operation and its version, and each @Field parameter supplies one named request field. Every
 * method returns a nullable APICall typed to its response bean, so callers must handle a null call
 * before using it.
 */
package com.tmall.campus.course.semester

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.course.semester.bean.SemesterCourseClearInfo
import com.tmall.campus.course.semester.bean.SemesterDeleteInfo
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.course.semester.bean.SemesterQueryInfo

interface SemesterApiService {

    /**
     * 创建学期
     */
    @API(
        value = "mtop.tmall.campus.content.user.course.semester.create", version = "1.0"
    )
    fun createSemester(
        @Field("startYear") startYear: Int,
        @Field("endYear") endYear: Int,
        @Field("term") term: Int
    ): APICall<SemesterInfo>?

    /**
     * 修改学期
     */
    @API(
        value = "mtop.tmall.campus.content.user.course.semester.update", version = "1.0"
    )
    /**
     * Unlike creation, which sends a year range and a term number, this identifies the semester by
     * its string id and sends only a start date string.
     */
    fun updateSemester(
        @Field("semesterId") semesterId: String,
        @Field("startDate") startDate: String
    ): APICall<SemesterInfo>?

    /**
     * 查询学期
     */
    @API(
        value = "mtop.tmall.campus.content.user.course.semester.query", version = "1.0"
    )
    /**
     * Sends no request fields.
     */
    fun querySemesters(): APICall<SemesterQueryInfo>?

    /**
     * 删除学期
     */
    @API(
        value = "mtop.tmall.campus.content.user.course.semester.delete", version = "1.0"
    )
    /**
     * The boolean is sent as its own field next to the id.
     */
    fun deleteSemester(@Field("semesterId") semesterId: String,
                       @Field("isDeleteSemester") isDeleteSemester: Boolean): APICall<SemesterDeleteInfo>?

    /**
     * 根据学期id清空课表
     */
    @API(
        value = "mtop.tmall.campus.content.user.course.semester.clear", version = "1.0"
    )
    fun clearSemesterCourse(@Field("semesterId") semesterId: String): APICall<SemesterCourseClearInfo>?



}
