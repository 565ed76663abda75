/*
 * Drives the AI note list screen: it loads the first page of notes for a tab, painting any
 * per-user KV cache first and then the server response, and appends later pages by tracking
 * curPageNum. Offline recordings held by OfflineSyncManager become placeholder items that sit
 * ahead of server notes. Their progress is updated in place, and they are retired once the server
 * list contains their noteId. Cache mutators keep each tab's stored JSON in step with delete,
 * status and visibility events, while template choice, bound devices and transcription task
 * creation with retry are also routed through here. Every adapter touch is skipped until
 * setPostAdapter has been called.
 */
package com.tmall.campus.ainote

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.fastjson.JSON
import com.tmall.campus.ainote.api.AINoteApiService
import com.tmall.campus.ainote.api.AINoteDeviceRepository
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.bean.AINoteDevice
import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.bean.AINoteListResponse
import com.tmall.campus.ainote.bean.NotePermissionChangeEvent
import com.tmall.campus.ainote.bean.NoteStatusChangeEvent
import com.tmall.campus.ainote.bean.NoteTemplate
import com.tmall.campus.ainote.offline.OfflineSyncItem
import com.tmall.campus.ainote.offline.OfflineSyncManager
import com.tmall.campus.ainote.offline.OfflineSyncStage
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.ResponseException
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.logger.Logger
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.UserKVPreferences
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class AINoteViewModel : ViewModel() {

    /**
     * Set by setPostAdapter; every list render, placeholder merge and progress update does nothing
     * while this is null.
     */
    private var noteListAdapter : NoteListAdapter? = null
    /**
     * Carries the outcome of each first-page load. A failure posts the server code and message
     * with null data, and a cache hit posts ErrorCode.OK with the cached body and a null message.
     */
    val noteListInfo = MutableLiveData<BaseResponse<AINoteListResponse>>()
    /**
     * None when the first page is empty, NotLoading(true) when a page returned fewer than 10
     * items, and Error when a load-more request fails.
     */
    val loadState = MutableLiveData<LoadState>()

    var courseData = listOf<String>()
        private set
    var templateData = emptyList<NoteTemplate>()
        private set
    /**
     * Last page successfully shown. It is reset to 1 on every first-page render and advanced only
     * after a successful load-more, so a failed request asks for the same next page again.
     */
    private var curPageNum = 1

    /**
     * Created on first access, which is the first createTransTask attempt.
     */
    val apiService: AINoteApiService by lazy {
        APICenter.get().create(AINoteApiService::class.java)
    }

    fun setPostAdapter(adapter: NoteListAdapter) {
        this.noteListAdapter = adapter
    }

    /**
     * The cache is only shown and saved for the unfiltered list (course null), so per-course
     * results never overwrite a tab's cache. When a cache exists, the user sees cached items
     * first, then the server page replaces them through the same submitFirstPage path.
     */
    suspend fun getNoteList(type: Int, course: String?) {
        val tab = type
        if(course == null) {
            loadNoteListCache(tab)
        }
        val response = AINoteRepository.getAINoteList(
            queryType = tab,
            courseName = course,
            pageNum = 1,
            pageSize = 10
        )
        // A null or failed response leaves whatever the cache rendered on screen and only reports
        // the error through noteListInfo.
        if (response?.isSuccessful() != true) {
            noteListInfo.postValue(BaseResponse(response?.code, response?.message, null))
            return
        }

        val list = response.data?.list?.filterNotNull().orEmpty()
        submitFirstPage(tab, list, course)

        // Saved after rendering; a null data body is skipped inside saveNoteListCache.
        if(course == null) {
            saveNoteListCache(tab, response.data)
        }
        noteListInfo.postValue(
            BaseResponse(ErrorCode.OK, response.message, response.data)
        )
    }

    /** 渲染第一页列表（合并离线占位 + LoadState），缓存与后端首屏共用。 */
    private suspend fun submitFirstPage(queryType: Int, list: List<AINoteItem>, courseName: String?) {
        // Adapter calls and LiveData.value writes need the main thread, hence the context switch;
        // the other methods use postValue instead.
        withContext(Dispatchers.Main) {
            // Runs before the merge. The merge also excludes sync items whose noteId is in this
            // list, so a taken-over recording is not shown twice.
            retireTakenOverPlaceholders(list)
            curPageNum = 1
            noteListAdapter?.isStateViewEnable = true
            noteListAdapter?.submitList(mergeOfflinePlaceholders(queryType, list, courseName))
            // The server list size decides, not the merged size with placeholders. For example, 7
            // items give NotLoading(true), 10 give NotLoading(false) so more can load, and 0 gives
            // None.
            loadState.value = if (list.isEmpty()) LoadState.None
            else LoadState.NotLoading(list.size < 10)
        }
    }

    /** 同步读 KV 判断该 tab 是否有非空的笔记本地缓存。 */
    fun hasNoteCache(tab: Int): Boolean {
        // The key includes the current user id, so another account reads a different cache.
        val json = KVPreferences.get(getCacheKey(tab), "")
        if (json.isBlank()) return false
        return try {
            val parsed = JSON.parseObject(json, AINoteListResponse::class.java)
            // A list holding only null entries, or an empty list, counts as no cache, and
            // malformed JSON also returns false.
            parsed?.list?.filterNotNull().orEmpty().isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 读取本地缓存列表并渲染首屏，无缓存或缓存为空时直接返回。
     */
    private suspend fun loadNoteListCache(queryType: Int) {
        val json = KVPreferences.get(getCacheKey(queryType), "")
        if (json.isBlank()) return

        // Any parse failure or null result returns silently, leaving the screen to wait for the
        // network response.
        val cachedResponse = try {
            JSON.parseObject(json, AINoteListResponse::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        val cachedList = cachedResponse.list?.filterNotNull().orEmpty()
        if (cachedList.isEmpty()) {
            return
        }

        // courseName is null so placeholders are merged as for the unfiltered tab.
        submitFirstPage(queryType, cachedList, null)
        noteListInfo.postValue(
            BaseResponse(ErrorCode.OK, null, cachedResponse)
        )
    }

    /** 后端列表中已出现的 noteId → 通知离线同步管理器对应占位已被接管。 */
    private fun retireTakenOverPlaceholders(list: List<AINoteItem>) {
        if (list.isEmpty()) return
        // Server items without a noteId cannot be matched and are ignored.
        val ids = list.mapNotNull { it.noteId }.toSet()
        if (ids.isEmpty()) return
        // Scans the manager's current state snapshot and calls onNoteTakenOver once per sync item
        // whose noteId the server now lists.
        for (item in OfflineSyncManager.state.value.items) {
            val noteId = item.noteId ?: continue
            if (noteId in ids) {
                OfflineSyncManager.onNoteTakenOver(noteId)
            }
        }
    }

    /** 为当前列表补齐离线占位笔记（按 sessionId 倒序排在最前）。
     *  收藏 tab 或指定课程时不插入占位；后端列表已有同 noteId 的条目不再生成占位。 */
    private fun mergeOfflinePlaceholders(
        queryType: Int,
        serverList: List<AINoteItem>,
        courseName: String?
    ): List<AINoteItem> {
        // On the FAV tab or under a course filter, the server list is returned unchanged.
        if (queryType == AINoteListFragment.Type.FAV.ordinal) return serverList
        if (courseName != null) return serverList
        val items = OfflineSyncManager.state.value.items
        if (items.isEmpty()) return serverList
        val serverNoteIds = serverList.mapNotNull { it.noteId }.toSet()
        // Items without a noteId yet are always kept. A sessionId that is not numeric sorts as 0,
        // so it lands after numeric ones.
        val placeholders = items
            .filter { it.noteId == null || it.noteId !in serverNoteIds }
            .sortedByDescending { it.sessionId.toLongOrNull() ?: 0L }
            .map { toPlaceholderNote(it) }
        if (placeholders.isEmpty()) return serverList
        return placeholders + serverList
    }

    /**
     * 用当前 adapter 中的后端笔记重新合并离线占位并提交列表。
     */
    fun refreshOfflinePlaceholders(tab: Int, course: String?) {
        val adapter = noteListAdapter ?: return
        // Drops the current placeholders, identified by localSessionId, so the merge rebuilds them
        // from the manager's latest state instead of duplicating them.
        val serverItems = adapter.items.filterNot { it.localSessionId != null }
        val merged = mergeOfflinePlaceholders(tab, serverItems, course)
        Logger.d("SyncDiag", "SYNC_DIAG refreshPlaceholders tab=$tab adapter=${adapter.items.size} server=${serverItems.size} merged=${merged.size} placeholders=[${merged.filter { it.localSessionId != null }.joinToString(",") { "${it.localSessionId}:${it.status}" }}]")
        adapter.submitList(merged)
    }

    /**
     * 在已渲染的离线占位里就地刷新同步进度（不重建列表）。
     * NOTE_CREATED 阶段的条目跳过。
     *
     * @return true = 所有条目都能在 adapter.items 中定位（或 adapter 未设置）；false = 列表为空或有条目搜不到。
     */
    fun updateOfflineSyncProgress(syncItems: List<OfflineSyncItem>): Boolean {
        val adapter = noteListAdapter ?: return true
        val current = adapter.items
        // An empty adapter reports false even if syncItems is empty too.
        if (current.isEmpty()) return false
        // Edits a copy, while index lookups run against current, so replacing entries does not
        // disturb the search.
        val updated = current.toMutableList()
        val changedIndices = ArrayList<Int>()
        var located = true
        for (item in syncItems) {
            // Created notes are skipped and never affect the located result.
            if (item.stage == OfflineSyncStage.NOTE_CREATED) continue
            // If a session has no placeholder, idx is -1 and getOrNull yields null. The miss is
            // logged, located becomes false and the loop moves on to the next item.
            val idx = current.indexOfFirst { it.localSessionId == item.sessionId }
            val existing = updated.getOrNull(idx) ?: run {
                Logger.d("SyncDiag", "SYNC_DIAG progressMiss ${item.sessionId} stage=${item.stage} notInList adapter=${current.size}")
                located = false; return@run null
            } ?: continue
            // 进度未变化则不替换条目，避免无谓重绑
            if (existing.syncTransferred == item.position &&
                existing.syncTotal == item.fileSize) continue
            updated[idx] = existing.copy(
                syncTransferred = item.position,
                syncTotal = item.fileSize
            )
            changedIndices.add(idx)
        }
        if (changedIndices.isNotEmpty()) {
            // The updated copy is handed over first. Then each changed row gets a partial rebind
            // with the payload, so its holder can refresh only the progress view.
            adapter.items = updated
            for (idx in changedIndices) {
                adapter.notifyItemChanged(idx, "payload_sync_progress")
            }
        }
        return located
    }

    /**
     * The placeholder carries the current user's nickname and avatar, a generic title and group,
     * and startTime as an epoch-millis string only when positive, otherwise null.
     */
    private fun toPlaceholderNote(item: OfflineSyncItem): AINoteItem {
        val noteId = item.noteId
        val title = Resource.getString(R.string.note_offline_placeholder_title)
        return AINoteItem(
            noteId = noteId,
            title = title,
            groupName = Resource.getString(R.string.course_others),
            audioDurationMs = item.durationMs,
            status = toNoteStatus(item.stage),
            deviceName = UserCenter.getNickName(),
            portraitUrl = UserCenter.getAvatarUrl(),
            startTime = item.startedAtMs.takeIf { it > 0L }?.toString(),
            localSessionId = item.sessionId,
            syncTransferred = item.position,
            syncTotal = item.fileSize
        )
    }

    /** 读当前默认模板名；无默认模板或缓存中未命中时返回 null。 */
    val defaultTemplateName: String? get() {
        // Needs both a default id and a matching entry among cached templates.
        val id = defaultTemplateId ?: return null
        return AiNoteTemplateCache.getCached().firstOrNull { it.templateId == id }?.name
    }

    /**
     * The when is exhaustive over OfflineSyncStage, so a new stage must get a mapping here before
     * this compiles.
     */
    private fun toNoteStatus(stage: OfflineSyncStage): String = when (stage) {
        OfflineSyncStage.PULLING -> "SYNCING"
        OfflineSyncStage.UPLOADING -> "UPLOADING"
        OfflineSyncStage.PAUSED -> "SYNC_PAUSED"
        OfflineSyncStage.SYNC_FAILED -> "SYNC_FAILED"
        OfflineSyncStage.UPLOAD_FAILED -> "UPLOAD_FAILED"
        OfflineSyncStage.NOTE_CREATED -> "ANALYZING"
    }

    private fun saveNoteListCache(queryType: Int, data: AINoteListResponse?) {
        data ?: return
        KVPreferences.put(getCacheKey(queryType), JSON.toJSONString(data))
    }

    private fun getCacheKey(queryType: Int): String {
        // Combines the uid (empty when unknown) and queryType; uid 123 with tab 0 gives
        // ai_note_list_cache_123_0.
        val uid = UserCenter.getUIDSync().orEmpty()
        return "ai_note_list_cache_${uid}_$queryType"
    }

    /**
     * 从对应 tab 本地缓存列表移除已删除笔记，并扣减缓存中的笔记数与总时长。
     */
    fun removeNoteFromCache(tab: Int, noteId: Long, audioDurationMs: Long) {
        val key = getCacheKey(tab)
        val json = KVPreferences.get(key, "")
        if (json.isBlank()) return
        val cachedResponse = try {
            JSON.parseObject(json, AINoteListResponse::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        // The stats are decremented even if noteId was absent from the cached list.
        val newList = cachedResponse.list?.filterNotNull()?.filter { it.noteId != noteId }
        // myNoteCount is stored as a string, and a non-numeric value counts as 0. For example, "5"
        // and 3,600,000 ms minus a 600,000 ms note give "4" and 3,000,000 ms; both results are
        // clamped at zero.
        val oldCount = cachedResponse.stats?.myNoteCount?.toIntOrNull() ?: 0
        val oldDurationMs = cachedResponse.stats?.totalDurationMs ?: 0L
        val newResponse = cachedResponse.copy(
            stats = AINoteListResponse.MyNoteInfo(
                myNoteCount = (oldCount - 1).coerceAtLeast(0).toString(),
                totalDurationMs = (oldDurationMs - audioDurationMs).coerceAtLeast(0L)
            ),
            list = newList
        )
        KVPreferences.put(key, JSON.toJSONString(newResponse))
    }

    fun getDefaultSelectedIndex(): Int {
        // 无最近使用模板或未命中 → 默认 0
        val savedId = AiNoteTemplateCache.getSavedTemplateId() ?: return 0
        // indexOfFirst returns -1 on a miss, which takeIf turns back into 0.
        return templateData.indexOfFirst { it.templateId == savedId }.takeIf { it >= 0 } ?: 0
    }

    /**
     * 根据事件里的状态/标题/摘要/分组/时长更新当前 tab 缓存中对应笔记。
     */
    fun updateNoteStatusInCache(tab: Int, event: NoteStatusChangeEvent) {
        val key = getCacheKey(tab)
        val json = KVPreferences.get(key, "")
        if (json.isBlank()) return

        val cachedResponse = try {
            JSON.parseObject(json, AINoteListResponse::class.java)
        } catch (e: Exception) {
            null
        } ?: return

        // Null fields in the event keep the cached value, except status, which is always
        // overwritten. Null entries in the cached list pass through unchanged.
        val newList = cachedResponse.list?.map { item ->
            if (item?.noteId != null && item.noteId == event.noteId) {
                item.copy(
                    title = event.title ?: item.title,
                    summary = event.summary ?: item.summary,
                    groupName = event.groupName ?: item.groupName,
                    audioDurationMs = event.audioDurationMs ?: item.audioDurationMs,
                    status = event.status
                )
            } else {
                item
            }
        }

        val newResponse = cachedResponse.copy(list = newList)
        KVPreferences.put(key, JSON.toJSONString(newResponse))
    }

    /**
     * 根据事件里的可见性更新对应 tab 缓存中笔记的可见性。
     */
    fun updateNotePermissionInCache(
        tab: Int,
        event: NotePermissionChangeEvent
    ) {
        val key = getCacheKey(tab)
        val json = KVPreferences.get(key, "")
        if (json.isBlank()) return

        val cachedResponse = try {
            JSON.parseObject(json, AINoteListResponse::class.java)
        } catch (e: Exception) {
            null
        } ?: return

        val newList = cachedResponse.list?.map { item ->
            if (item?.noteId != null && item.noteId == event.noteId) {
                item.copy(
                    visibility = event.visibility
                )
            } else {
                item
            }
        }

        val newResponse = cachedResponse.copy(list = newList)
        KVPreferences.put(key, JSON.toJSONString(newResponse))
    }

    suspend fun loadMoreNoteList(type: Int, course: String?) {
        val tab = type
        // Computed up front; curPageNum moves only once the request succeeds.
        val nextPage = curPageNum + 1
        val response = AINoteRepository.getAINoteList(
            queryType = tab,
            courseName = course,
            pageNum = nextPage,
            pageSize = 10
        )
        if (response?.isSuccessful() == true) {
            val list = response.data?.list?.filterNotNull().orEmpty()
            val currentList = noteListAdapter?.items.orEmpty()

            // Compares every new item against every current adapter item using isSameNoteAs.
            val uniqueNewList = list.filter { newItem ->
                currentList.none { isSameNoteAs(it, newItem) }
            }

            curPageNum = nextPage
            noteListAdapter?.addAll(uniqueNewList)
            // 按原始 list 条数判断是否到末页：去重后的条数可能少于一页
            checkLoadState(list)
        } else {
            // The error message may be null when the response itself is null.
            loadState.postValue(LoadState.Error(Exception(response?.message)))
        }
    }

    // 任一方带 localSessionId 时按 localSessionId 判同一；否则优先按 noteId，再按 id 判同一
    private fun isSameNoteAs(a: AINoteItem, b: AINoteItem): Boolean =
        if (a.localSessionId != null || b.localSessionId != null)
            /**
             * A placeholder with session "7" and a server note with noteId 5 never match, because
             * one side has a localSessionId.
             */
            a.localSessionId == b.localSessionId
        else if (a.noteId != null && b.noteId != null)
            a.noteId == b.noteId
        else
            a.id != null && b.id != null && a.id == b.id

    private fun checkLoadState(list: List<AINoteItem>) {
        loadState.postValue(
            LoadState.NotLoading(list.size < 10)
        )
    }

    suspend fun loadCourseData(type: String, homepageHavanaId: String? = null) {
        val courseResponse = AINoteRepository.getAllNoteCourses(type, homepageHavanaId)
        if (courseResponse?.isSuccessful() == true) {
            // Null, blank and duplicate course names are removed. On failure, courseData keeps its
            // previous value.
            val fetchedList = courseResponse.data?.courses
                ?.filterNotNull()
                ?.filter { it.isNotBlank() }
                ?.distinct()
                .orEmpty()
            courseData = fetchedList
        }
    }

            /** 同步读模板本地缓存。 */
            fun loadTemplatesCache(): List<NoteTemplate> {
                // Also sets templateData, which getDefaultSelectedIndex and refreshTemplates
                // compare against.
                templateData = AiNoteTemplateCache.getCached()
                return templateData
            }
            /** 拉取最新模板；有新数据则更新本地并返回 true，否则 false。 */
            suspend fun refreshTemplates(): Boolean {
                val fresh = AiNoteTemplateCache.fetchLatest() ?: return false
                // Uses list equality, so identical content means no save and a false result.
                if (fresh == templateData) return false
                templateData = fresh
                AiNoteTemplateCache.saveCache(fresh)
                return true
            }
            /** 持久化最近使用模板。 */
            fun saveSelectedTemplateId(templateId: Long?) =
                AiNoteTemplateCache.saveSelectedTemplateId(templateId)
            /** 设置「跳过模板选择」开关。 */
            fun setSkipTemplateSelect(skip: Boolean) {
                // The same key is read by skipTemplateSelectEnabled in the companion, so both must
                // change together.
                UserKVPreferences.putBoolean(
                    "ai_note_skip_template_select", skip
                )
            }
            /** 读「跳过模板选择」开关。 */
            fun shouldSkipTemplateSelect(): Boolean =
                skipTemplateSelectEnabled()
            /** 默认模板 id；缓存缺失返回 null。 */
            val defaultTemplateId: Long? get() = AiNoteTemplateCache.getDefaultTemplateId()

    /** 拉取已绑定设备列表；请求失败返回 null。 */
    suspend fun fetchBoundDeviceList(): List<AINoteDevice>? {
        val response = AINoteDeviceRepository.getBoundDeviceList()
        if (response?.isSuccessful() != true) return null
        // A successful response with no list yields an empty list, while a failure yields null.
        return response.data?.list?.filterNotNull().orEmpty()
    }

    /**
     * 创建识别笔记任务（带重试机制：最多3次，间隔1秒）。
     *
     * @param groupName 课程（分组）名称
     * @param templateId 总结模板 id
     * @param templateCode 总结模板 code
     * @param deviceSn 目标设备 sn
     * @return CreateTaskResult
     */
    suspend fun createTransTask(
        groupName: String?,
        templateId: Long?,
        templateCode: String?,
        deviceSn: String?
    ): CreateTaskResult {
        var lastResult: CreateTaskResult = CreateTaskResult.Failed
        // Up to 3 attempts with a 1-second pause between them and none after the last, so three
        // failures take about 2 s plus request time.
        repeat(3) { attempt ->
            try {
                val task = withContext(Dispatchers.IO) {
                    // The blocking execute call runs on the IO dispatcher.
                    apiService.createNoteTransTask(groupName, templateId, templateCode, deviceSn)?.execute()?.body()
                }
                // Success needs both a join URL and a noteId. A body missing either counts as a
                // failed attempt and is retried.
                if (task != null && task.meetingJoinUrl.isNullOrEmpty().not() && task.noteId.isNullOrEmpty().not()) {
                    return CreateTaskResult.Success(task)
                }
                lastResult = CreateTaskResult.Failed
            } catch (e: ResponseException) {
                // 已有进行中的录音时，从错误信息中解析出已存在的 noteId
                val existNoteId = parseStreamingExistNoteId(e.code(), e.message())
                // An existing stream ends the retries at once.
                if (existNoteId != null) return CreateTaskResult.StreamingExist(existNoteId)
                lastResult = CreateTaskResult.Failed
            }
            if (attempt < 2) delay(1000)
        }
        return lastResult
    }

    /**
     * 先结束已有录音再强制创建新任务。
     */
    suspend fun forceCreateTransTask(
        existingNoteId: Long,
        groupName: String?,
        templateId: Long?,
        templateCode: String?,
        deviceSn: String?
    ): CreateTaskResult {
        // The result of ending the existing note is not checked, so creation proceeds whether or
        // not it succeeded, with its own three attempts.
        AINoteRepository.endAudioTransTask(existingNoteId, 0L, groupName)

        return createTransTask(groupName, templateId, templateCode, deviceSn)
    }

    private fun parseStreamingExistNoteId(errorCode: String?, message: String?): Long? {
        val code = errorCode ?: return null
        val detail = message?.takeIf { it.isNotBlank() } ?: return null
        // Code BIZ_NOTE_STREAMING_EXIST with message "12345" returns 12345. A non-numeric message,
        // or any other code, returns null.
        return when (code) {
            "BIZ_NOTE_STREAMING_EXIST" -> detail.toLongOrNull()
            else -> null
        }
    }

    companion object {
        /** 读「跳过模板选择」开关。 */
        fun skipTemplateSelectEnabled(): Boolean =
            UserKVPreferences.getBoolean("ai_note_skip_template_select", false)
    }
}
