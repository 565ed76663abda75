/*
 * Keeps a per-user JSON copy of the note template list in key-value storage and picks a default
 * template id. fetchLatest reads the list from the network, a caller stores it with saveCache, and
 * getCached reads it back. getDefaultTemplateId prefers the id last saved by
 * saveSelectedTemplateId and otherwise falls back to the first cached template.
 */
package com.tmall.campus.ainote

import com.alibaba.fastjson.JSON
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.bean.NoteTemplate
import com.tmall.campus.logger.Logger
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserKVPreferences
import com.tmall.campus.utils.kv.KVPreferences

object AiNoteTemplateCache {

    private const val LOG_TAG = "AiNoteTemplateCache"

    fun getCached(): List<NoteTemplate> {
        val raw = KVPreferences.get(getCacheKey(), "")
        if (raw.isBlank()) {
            return emptyList()
        }
        return try {
            // Null entries are dropped, and a parse that yields null or throws gives an empty
            // list, so callers never get null here.
            JSON.parseArray(raw, NoteTemplate::class.java)?.filterNotNull().orEmpty()
        } catch (e: Exception) {
            Logger.e(LOG_TAG, "parse cache error: ${e.message}")
            emptyList()
        }
    }

    // Returns null when the request fails or is unsuccessful
    suspend fun fetchLatest(): List<NoteTemplate>? {
        return try {
            val response = AINoteRepository.getNoteTemplates()
            if (response?.isSuccessful() == true) {
                // A successful response without data or templates gives an empty list rather than
                // null, so callers can tell an empty result from a failed request.
                response.data?.templates?.filterNotNull().orEmpty()
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e(LOG_TAG, "fetch templates error: ${e.message}")
            null
        }
    }

    fun saveCache(templates: List<NoteTemplate>) {
        KVPreferences.put(getCacheKey(), JSON.toJSONString(templates))
    }

    fun saveSelectedTemplateId(templateId: Long?) {
        if (templateId == null) {
            return
        }
        UserKVPreferences.putLong("ai_note_last_template_id", templateId)
    }

    fun getSavedTemplateId(): Long? {
        val saved = UserKVPreferences.getLong("ai_note_last_template_id", -1L)
        // -1 marks that nothing was saved, so a stored id of -1 also reads back as null.
        return if (saved == -1L) null else saved
    }

    fun getDefaultTemplateId(): Long? {
        return getSavedTemplateId() ?: getCached().firstOrNull()?.templateId
    }

    fun getCacheKey(): String {
        return "ai_note_templates_cache_" + (UserCenter.getUIDSync() ?: "")
    }
}
