/*
 * Maps a response with the keys "TaskId" and "AutoChapters" onto a task id and a list of chapters.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class AutoChaptersResponse(

    @JSONField(name = "TaskId")
    val taskId: String?,

    @JSONField(name = "AutoChapters")
    val autoChapters: List<ChapterItem>?
)
