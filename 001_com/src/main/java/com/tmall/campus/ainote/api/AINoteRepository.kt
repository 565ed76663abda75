/*
 * Singleton that forwards each AI note request to one shared service proxy and runs the returned
 * call through an api center executor. Each method passes its arguments through unchanged and
 * returns the executed BaseResponse. If the service hands back no call, the safe-call skips
 * execution and the method returns null. Detail, delete and share-post publish run through
 * executeImplUseFailServMessage; the rest run through executeImpl.
 */
package com.tmall.campus.ainote.api

import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.bean.AINoteListResponse
import com.tmall.campus.ainote.bean.CollectResponse
import com.tmall.campus.ainote.bean.NoteCourseResponse
import com.tmall.campus.ainote.bean.NoteTemplateListResponse
import com.tmall.campus.ainote.bean.SimpleResponse
import com.tmall.campus.ainote.bean.TaskEndResponse
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.apicenter.executeImplUseFailServMessage
import com.tmall.campus.utils.UUIDGenerator

object AINoteRepository {

    @JvmField
    val aiNoteApiService = APICenter.get().create(AINoteApiService::class.java)

    /**
     * tab, courseName, pageNum and pageSize go to the service without any check or default here.
     */
    suspend fun getAINoteList(queryType: Int, courseName: String?, pageNum: Int, pageSize: Int): BaseResponse<AINoteListResponse>? {
        return aiNoteApiService.getAINoteList(queryType, courseName, pageNum, pageSize)?.executeImpl()
    }

    suspend fun getAllNoteCourses(scene: String, homepageHavanaId: String?): BaseResponse<NoteCourseResponse>? {
        return aiNoteApiService.getAllNoteCourses(scene, homepageHavanaId)?.executeImpl()
    }

    suspend fun getNoteTemplates(): BaseResponse<NoteTemplateListResponse>? {
        return aiNoteApiService.getNoteTemplates()?.executeImpl()
    }

    suspend fun endAudioTransTask(noteId: Long, audioDurationMs: Long, groupName: String?): BaseResponse<TaskEndResponse>? {
        return aiNoteApiService.endAudioTransTask(noteId, audioDurationMs, groupName)?.executeImpl()
    }

    suspend fun getNoteDetail(noteId: Long): BaseResponse<AINoteItem>? {
        return aiNoteApiService.getNoteDetail(noteId)?.executeImplUseFailServMessage()
    }

    suspend fun deleteNote(noteId: Long): BaseResponse<SimpleResponse>? {
        return aiNoteApiService.deleteNote(noteId)?.executeImplUseFailServMessage()
    }

    suspend fun collectNote(noteId: Long): BaseResponse<CollectResponse>? {
        return aiNoteApiService.collectNote(noteId)?.executeImpl()
    }

    suspend fun unCollectNote(noteId: Long): BaseResponse<SimpleResponse>? {
        return aiNoteApiService.unCollectNote(noteId)?.executeImpl()
    }

    suspend fun editNoteTitleInfo(noteId: Long, title: String?, courseName: String?): BaseResponse<SimpleResponse>? {
        return aiNoteApiService.editNoteTitleInfo(noteId, title, courseName)?.executeImpl()
    }

    suspend fun editNotePermission(noteId: Long, visibility: Int): BaseResponse<SimpleResponse>? {
        return aiNoteApiService.editNotePermission(noteId, visibility)?.executeImpl()
    }

    /**
     * The post type is always the literal "NOTE", and a fresh value from UUIDGenerator.newOne() is
     * generated on each call, so a repeated call never reuses the earlier one. campusAreaId and
     * extra go through as given, null included.
     */
    suspend fun sharePostPublish(campusAreaId: Long?, extra: String?): BaseResponse<SimpleResponse?>? {
        return aiNoteApiService.sharePostPublish(campusAreaId, "NOTE", extra, UUIDGenerator.newOne())
            ?.executeImplUseFailServMessage()
    }

}
