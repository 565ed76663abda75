/*
 * Wraps a pushed task status result in a response marked ErrorCode.OK with no message.
 */
package com.tmall.campus.course.home

import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode

/**
 * 辅助函数：处理推送的任务状态结果
 * 
 * @param taskResult 任务状态结果
 * @param viewModel ViewModel实例
 */
private fun handlePushTaskStatusResult(taskResult: AITaskStatusResult, viewModel: CourseViewModel) {
    // 将推送的任务状态结果转换为BaseResponse格式
    val response =
        BaseResponse<AITaskStatusResult>(code = ErrorCode.OK, message = null, data = taskResult)
    // The view model then handles the pushed result as a successful response.
    viewModel.processAITaskStatusResult(response)
}
