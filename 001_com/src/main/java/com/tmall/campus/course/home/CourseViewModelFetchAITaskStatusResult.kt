package com.tmall.campus.course.home

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.course.edit.CourseRepository

/**
 * 辅助函数：调用API获取智能识别任务状态结果
 * 
 * @return AI任务状态响应
 */
private suspend fun fetchAITaskStatusResult(): BaseResponse<AITaskStatusResult> {
    // Returns the repository response unchanged; callers must check success themselves.
    return CourseRepository.getAITaskStatus()
}
