/*
 * Outcome of creating a note task: the new task, the id of a note already streaming, or failure.
 */
package com.tmall.campus.ainote

import com.tmall.campus.ainote.bean.NoteTransTask

sealed class CreateTaskResult {
    data class Success(val task: NoteTransTask) : CreateTaskResult() // 成功返回
    data class StreamingExist(val existingNoteId: Long) : CreateTaskResult() // 已有流式任务
    object Failed : CreateTaskResult() // 失败
}
