package com.tmall.campus.course.home

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.course.edit.CourseApiService
import com.tmall.campus.course.edit.CourseRepository

/**
 * 辅助函数：调用API导入AI识别的课程数据
 *
 * @param ossKey 图片的OSS Key
 * @param semesterId 学期ID
 * @param fromOther 是否来自其他来源
 * @return AI导入结果
 */
private suspend fun importCourseByAIResult(ossKey: String, semesterId: String, fromOther: Boolean): BaseResponse<CourseApiService.AIImportResult> {
    // The ossKey should come from a finished image upload; the response is passed on unchanged.
    return CourseRepository.importCourseByAI(ossKey, semesterId, fromOther)
}
