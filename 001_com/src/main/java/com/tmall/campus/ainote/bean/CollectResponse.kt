/*
 * Holds the note id returned for a collect request; the id may be null.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class CollectResponse(
    /**
     * 笔记id
     */
    val id: Long?,
)
