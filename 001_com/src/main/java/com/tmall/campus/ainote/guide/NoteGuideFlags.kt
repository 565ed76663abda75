/*
 * Persists a per-entry skipped flag in KVPreferences, keyed by the enum name and set when the
 * entry's guide bubble is dismissed.
 */
package com.tmall.campus.ainote.guide

import com.tmall.campus.utils.kv.KVPreferences

/**
 * 各入口引导的跳过标记。
 */
object NoteGuideFlags {

    private fun keyOf(entry: AiRecordEntryGuide.Entry) = "note_guide_skipped_${entry.name}"

    fun isSkipped(entry: AiRecordEntryGuide.Entry): Boolean =
        KVPreferences.get(keyOf(entry), false)

    fun markSkipped(entry: AiRecordEntryGuide.Entry) =
        KVPreferences.put(keyOf(entry), true)
}
