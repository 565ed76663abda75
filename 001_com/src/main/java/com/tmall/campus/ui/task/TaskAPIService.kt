/*
 * Declares the server request that triggers a task by id with a caller-supplied idempotent value,
 * returning a call for its result.
 */
package com.tmall.campus.ui.task

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

interface TaskAPIService {

    @API(value = "mtop.tmall.campus.guide.taskcenter.task.trigger", version = "1.0")
    fun triggerTask(
        @Field("taskId") taskId: String,
        @Field("idempotent") idempotent: String
    ): APICall<TaskTriggerResult>?
}
