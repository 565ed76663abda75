package com.tmall.campus.course.home

import com.alibaba.fastjson.JSON
import com.tmall.campus.and.share.cipher.ShareCipherInfo
import com.tmall.campus.and.share.cipher.ShareCipherService
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.course.semester.SemesterInfoManager

/**
 * 辅助函数：通过Coroutines获取ShareCipherInfo
 */
private suspend fun shareCourseScheduleResult(): ShareCipherInfo? {
    // With no current semester or a null id, this returns null without any request; a null call or
    // response body also yields null.
    return SemesterInfoManager.getCurrentSemesterInfo()?.id?.let { semesterId ->
        val paramsMap = mapOf("semesterId" to semesterId)
        val paramsJson = JSON.toJSONString(paramsMap)
        // execute() makes a blocking network call on the calling thread, so callers should invoke
        // this from a background dispatcher.
        APICenter.get().create(ShareCipherService::class.java).cipherCreate(
            codeType = "COURSE_SHARE",
            appLink = "tmallcampus://course/preview",
            businessParams = paramsJson
        )?.execute()?.body()
    }
}
