/*
 * Result with an optional note ID, which is null when the payload has none.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class OfflineNoteResult(val noteId: Long? = null)
