/*
 * Represents one entry of the AutoChapters list: an id, start and end positions, a headline and a
 * summary, read from capitalised JSON keys.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

/**
 * Every property is nullable, so a chapter that lacks a key leaves that property null.
 */
@Keep
data class ChapterItem(

    @JSONField(name = "Id")
    val id: Int?,

    @JSONField(name = "Start")
    val start: Long?,

    @JSONField(name = "End")
    val end: Long?,

    @JSONField(name = "Headline")
    val headline: String?,

    @JSONField(name = "Summary")
    val summary: String?
)
