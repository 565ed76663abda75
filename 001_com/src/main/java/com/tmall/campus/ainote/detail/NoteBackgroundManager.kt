/*
 * Stores the chosen note background type under one key-value key and reads it back, returning
 * "LINED" when nothing has been saved.
 */
package com.tmall.campus.ainote.detail

import com.tmall.campus.utils.kv.KVPreferences

object NoteBackgroundManager {

    private const val KEY_NOTE_BG_TYPE = "note_bg_type"

    fun saveNoteTheme(type: String) {
        KVPreferences.put(KEY_NOTE_BG_TYPE, type)
    }

    fun getNoteTheme(): String {
        return KVPreferences.get(KEY_NOTE_BG_TYPE, "LINED")
    }
}
