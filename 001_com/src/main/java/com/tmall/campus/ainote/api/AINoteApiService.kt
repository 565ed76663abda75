/*
 * Declares the note service's remote calls as an interface. On each method, an @API annotation
 * names an mtop endpoint at version 1.0, and the @Field annotations give the request field name
 * for each argument. The Kotlin parameter name therefore never reaches the request: getAINoteList
 * sends pageNum as pageNo, and unCollectNote sends noteId as id. Most calls name a note by a
 * non-null Long noteId, and every method returns a nullable APICall typed to its response bean.
 * Only sharePostPublish sets method to POST; the other calls leave method unset.
 */
package com.tmall.campus.ainote.api

import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.bean.AINoteListResponse
import com.tmall.campus.ainote.bean.CollectResponse
import com.tmall.campus.ainote.bean.NoteCourseResponse
import com.tmall.campus.ainote.bean.NoteTemplateListResponse
import com.tmall.campus.ainote.bean.NoteTransTask
import com.tmall.campus.ainote.bean.SimpleResponse
import com.tmall.campus.ainote.bean.TaskEndResponse
import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field

/**
 * AI录音笔 — 录音转写 & 笔记管理服务
 */
interface AINoteApiService {

    /**
     * Takes no arguments, so this request carries only the endpoint and version from its
     * annotation. Its result is typed as NoteTemplateListResponse.
     */
    @API(value = "mtop.tmall.campus.content.note.template.list", version = "1.0")
    fun getNoteTemplates(): APICall<NoteTemplateListResponse>?

    @API(
        value = "mtop.tmall.campus.content.note.create",
        version = "1.0"
    )
    /**
     * All four arguments are nullable here, so the interface does not require a group, template
     * id, template code or device serial to start a transcription task. The matching end call
     * takes a noteId and a non-null audioDurationMs in milliseconds.
     */
    fun createNoteTransTask(
        @Field("groupName") groupName: String?,
        @Field("templateId") templateId: Long?,
        @Field("templateCode") templateCode: String?,
        @Field("deviceSn") deviceSn: String?
    ): APICall<NoteTransTask>?

    @API(value = "mtop.tmall.campus.content.note.end", version = "1.0")
    fun endAudioTransTask(
        @Field("noteId") noteId: Long,
        @Field("audioDurationMs") audioDurationMs: Long,
        @Field("groupName") groupName: String?
    ): APICall<TaskEndResponse>?

    @API(value = "mtop.tmall.campus.content.note.list", version = "1.0")
    fun getAINoteList(
        @Field("tab") tab: Int,
        @Field("groupName") groupName: String?,
        @Field("pageNo") pageNum: Int,
        @Field("pageSize") pageSize: Int
    ): APICall<AINoteListResponse>?

    @API(value = "mtop.tmall.campus.content.note.visibility.update", version = "1.0")
    fun editNotePermission(
        @Field("noteId") noteId: Long,
        @Field("visibility") visibility: Int
    ): APICall<SimpleResponse>?

    @API(value = "mtop.tmall.campus.content.note.edit", version = "1.0")
    fun editNoteTitleInfo(
        @Field("noteId") noteId: Long,
        @Field("title") title: String?,
        @Field("groupName") groupName: String?
    ): APICall<SimpleResponse>?

    @API(value = "mtop.tmall.campus.content.note.delete", version = "1.0")
    fun deleteNote(
        @Field("noteId") noteId: Long
    ): APICall<SimpleResponse>?

    @API(value = "mtop.tmall.campus.content.note.detail", version = "1.0")
    fun getNoteDetail(
        @Field("noteId") noteId: Long
    ): APICall<AINoteItem>?

    @API(value = "mtop.tmall.campus.content.note.collect", version = "1.0")
    fun collectNote(
        @Field("noteId") noteId: Long
    ): APICall<CollectResponse>?

    @API(value = "mtop.tmall.campus.content.note.uncollect", version = "1.0")
    fun unCollectNote(
        @Field("id") noteId: Long
    ): APICall<SimpleResponse>?

    @API(method = "POST", value = "mtop.tmall.campus.content.post.share.publish", version = "1.0")
    fun sharePostPublish(
        @Field("campusAreaId") campusAreaId: Long?,
        @Field("type") type: String,
        @Field("extra") extra: String?,
        @Field("idempotentId") idempotentId: String
    ): APICall<SimpleResponse?>?

    @API(value = "mtop.tmall.campus.content.note.courses", version = "1.0")
    fun getAllNoteCourses(
        @Field("scene") scene: String,
        @Field("homepageHavanaId") homepageHavanaId: String?
    ): APICall<NoteCourseResponse>?
}
