/*
 * Shows one tab of AI notes (all, mine or favorites) as a paged list, with an optional course
 * filter. newInstance stores the tab and course in the arguments, initData reads them back,
 * initView wires the list, pull-to-refresh, the observers and offline-sync tracking, and startWork
 * sends the first request. Results come back through the ViewModel's noteListInfo and loadState
 * LiveData, which drive the stats bar, the error page, the trailing load state and the footer.
 * Delete, uncollect, status and permission events from LiveEventBus patch visible rows and the
 * ViewModel cache in place. Offline sync state either updates progress rows in place or rebuilds
 * the placeholder rows.
 */
package com.tmall.campus.ainote

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.bean.NoteDeleteEvent
import com.tmall.campus.ainote.bean.NotePermissionChangeEvent
import com.tmall.campus.ainote.bean.NoteStatusChangeEvent
import com.tmall.campus.ainote.bean.NoteUncollectEvent
import com.tmall.campus.ainote.detail.NoteDetailActivity
import com.tmall.campus.ainote.detail.NoteDetailMoreDialog
import com.tmall.campus.ainote.detail.NotePermissionDialog
import com.tmall.campus.ainote.offline.OfflineSyncItem
import com.tmall.campus.ainote.offline.OfflineSyncManager
import com.tmall.campus.ainote.offline.diagSummary
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.logger.Logger
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.NormalConfirmDialog
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AI笔记列表Fragment
 * 支持分页加载、下拉刷新、长按操作
 */
class AINoteListFragment : BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener {
    companion object {
        private const val KEY_TYPE = "tab_type"
        private const val KEY_GROUP = "group_name"
        /**
         * The tab is stored by enum name and the course as given, which may be null. initData
         * reverses this mapping.
         */
        fun newInstance(
            type: Type,
            course: String?,
        ) = AINoteListFragment().apply {
            arguments =
                Bundle().apply {
                    putString(KEY_TYPE, type.name)
                    putString(KEY_GROUP, course)
                }
        }
    }

    private lateinit var rvNotes: RecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout

    private lateinit var noteListAdapter: NoteListAdapter
    private lateinit var adapterHelper: QuickAdapterHelper
    private lateinit var footerAdapter: MoreOfficialNotesFooterAdapter

    // Tab控制
    var type: Type = Type.ALL
        private set
    private var course: String? = null

    /**
     * The ordinal, not the name, is sent as the list type (ALL=0, MINE=1, FAV=2), so reordering
     * these constants changes what the ViewModel receives.
     */
    enum class Type {
        ALL,
        MINE,
        FAV,
    }

    /**
     * The ViewModel is created lazily with this fragment as owner, so each tab fragment gets its
     * own instance and cache.
     */
    val viewModel: AINoteViewModel by lazy { ViewModelProvider(this)[AINoteViewModel::class.java] }

    override fun initData() {
        val typeName = arguments?.getString(KEY_TYPE) ?: Type.ALL.name
        // An unknown or missing name falls back to ALL instead of letting valueOf throw
        // IllegalArgumentException.
        type = runCatching { Type.valueOf(typeName) }.getOrDefault(Type.ALL)
        course = arguments?.getString(KEY_GROUP)
    }

    /**
     * Kotlin requires an explicit super qualifier when two supertypes both provide this member.
     * This override picks the trailing-listener interface's version.
     */
    override fun isAllowLoading(): Boolean = super<TrailingLoadStateAdapter.OnTrailingListener>.isAllowLoading()

    override fun startWork() {
        launch(Dispatchers.Main) {
            // This loading view stays up until the loadState observer calls hideLoading.
            showLoading(bgColor = android.R.color.transparent)
            viewModel.getNoteList(type = type.ordinal, course = course)
        }
    }

    override fun initView(contentView: View) {
        rvNotes = contentView.findViewById(R.id.rv_note_list)
        refreshLayout = contentView.findViewById(R.id.refresh_layout)
        refreshLayout.setRefreshHeader(NoteRefreshHeader(contentView.context))

        initRecyclerView()
        registerListeners()
        registerDataChange()
        // This call must come after initRecyclerView, because noteListAdapter is lateinit and is
        // created there.
        viewModel.setPostAdapter(noteListAdapter)
        observeOfflineSync()
    }

    // 观察 OfflineSyncManager 的离线同步状态，驱动列表中离线占位项的刷新；FAV tab 不展示离线项。
    private var lastSyncItems: List<com.tmall.campus.ainote.offline.OfflineSyncItem> = emptyList()

    fun observeOfflineSync() {
        // The favorites tab never shows offline placeholders, so it does not collect sync state at
        // all.
        if (type == Type.FAV) return
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view drops below STARTED and
            // starts a new one on return. Together with the reset below, the first state after
            // each return always triggers a rebuild.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // 每次（重新）进入 STARTED 都清空基线，使收到的第一份状态走刷新分支
                lastSyncItems = emptyList()
                OfflineSyncManager.state.collect { st ->
                    onOfflineSyncChanged(st.items)
                }
            }
        }
    }

    /**
     * The new list always replaces the baseline before any early return. Because the log is
     * written before the course check, diagnostics still appear for filtered lists.
     */
    fun onOfflineSyncChanged(items: List<com.tmall.campus.ainote.offline.OfflineSyncItem>) {
        val old = lastSyncItems
        lastSyncItems = items
        val progressOnly = isProgressOnlyChange(old, items)
        Logger.d(
            "AINoteListFragment",
            "SYNC_DIAG changed tab=$type progressOnly=$progressOnly old=[${old.diagSummary()}] new=[${items.diagSummary()}]",
        )
        // 课程筛选时不处理离线占位
        if (course != null) return
        // If the ViewModel reports that the in-place update did not apply (false), control falls
        // through to a full rebuild of the placeholder rows.
        if (progressOnly) {
            // 仅进度变化：原位更新，不重建
            if (viewModel.updateOfflineSyncProgress(items)) return
        }
        // 增删变化：重建离线占位段
        viewModel.refreshOfflinePlaceholders(type.ordinal, course)
    }

    /**
     * Returns true only when both lists have the same non-zero length and each index holds the
     * same sessionId and stage. Example: [A/stage1] to [A/stage1] with only other fields changed
     * gives true, while [A,B] to [B,A], or [A/stage1] to [A/stage2], gives false.
     */
    fun isProgressOnlyChange(
        old: List<com.tmall.campus.ainote.offline.OfflineSyncItem>,
        list: List<com.tmall.campus.ainote.offline.OfflineSyncItem>,
    ): Boolean {
        // An empty old list always counts as structural, so the first state after a baseline reset
        // rebuilds the placeholders.
        if (old.isEmpty() || old.size != list.size) return false
        for (i in list.indices) {
            val o = old.getOrNull(i)
            val n = list.getOrNull(i)
            if (o == null || n == null || o.sessionId != n.sessionId || o.stage != n.stage) return false
        }
        return true
    }

    private fun initRecyclerView() {
        noteListAdapter = NoteListAdapter()
        // Returning true consumes the long press. Returning false lets it pass through, for
        // non-note rows and for offline rows that are still in progress.
        noteListAdapter.setOnItemLongClickListener { adapter, _, position ->
            // 非笔记条目不响应长按
            val item = adapter.getItem(position) as? AINoteItem ?: return@setOnItemLongClickListener false
            // 离线占位项：仅同步失败或上传失败时可长按丢弃
            val localSessionId = item.localSessionId
            if (localSessionId != null) {
                // Statuses are compared as exact strings. Any other status on an offline row
                // ignores the long press.
                val syncFailed = item.status == "SYNC_FAILED"
                val uploadFailed = item.status == "UPLOAD_FAILED"
                if (!syncFailed && !uploadFailed) return@setOnItemLongClickListener false
                // The flag selects the dialog text: true means a sync failure, false means an
                // upload failure.
                showDiscardOfflineConfirm(localSessionId, syncFailed)
                return@setOnItemLongClickListener true
            }
            showNoteMoreDialog(item)
            true
        }
        footerAdapter = MoreOfficialNotesFooterAdapter()
        adapterHelper =
            QuickAdapterHelper
                .Builder(noteListAdapter)
                .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter(false).also { it.setOnLoadMoreListener(this) })
                .build()
        // The footer adapter is appended after the note and trailing-state adapters, so it always
        // renders below the load-more row.
        adapterHelper.addAfterAdapter(footerAdapter)
        rvNotes.adapter = adapterHelper.adapter
        rvNotes.layoutManager = LinearLayoutManager(rvNotes.context)
        // With no item animator, row removals and in-place replacements from the event observers
        // show without animation.
        rvNotes.itemAnimator = null
        val emptyView = LayoutInflater.from(context).inflate(R.layout.view_ai_note_empty, rvNotes, false)
        // The empty view has its own copy of the more-official-notes entry, bound the same way as
        // the footer.
        emptyView.findViewById<View>(R.id.ll_more_official_notes)?.let { MoreOfficialNotesFooterAdapter.bindEntry(it) }
        noteListAdapter.stateView = emptyView
    }

    fun showNoteMoreDialog(item: AINoteItem) {
        // createType 为 2 的笔记视为收藏的笔记
        val isCollect = item.createType == 2
        // For a non-collected note, setCollected receives null rather than false.
        NoteDetailMoreDialog()
            .setIsAuthor(!isCollect)
            .setCollected(if (isCollect) true else null)
            .setShowBackground(false)
            .setOnDeleteClickListener { deleteNote(item) }
            .setOnFavoriteClickListener { unCollectNote(item) }
            .setOnPermissionClickListener { showPermissionDialog(item) }
            .show(childFragmentManager, null)
    }

    fun showPermissionDialog(item: AINoteItem) {
        // Only visibility 1 maps to PRIVATE. Any other value, including null, shows as PUBLIC.
        val currentType = if (item.visibility == 1) "PRIVATE" else "PUBLIC"
        NotePermissionDialog()
            .setSelectedType(currentType)
            .setOnSelectListener { type ->
                val newVisibility = if (type == "PUBLIC") 0 else 1
                savePermission(item, newVisibility)
            }.show(childFragmentManager, null)
    }

    fun savePermission(
        item: AINoteItem,
        newVisibility: Int,
    ) {
        // A note without a noteId is silently ignored and no request is sent.
        val noteId = item.noteId ?: return
        launch(Dispatchers.Main) {
            val response = AINoteRepository.editNotePermission(noteId, newVisibility)
            // A null response or missing data counts as failure, and a toast reports the result
            // either way.
            val success = response?.data?.success == true
            if (success) {
                // The event is sent only on success. This fragment's own permission observer then
                // patches the row and the cache.
                LiveEventBus.send(NotePermissionChangeEvent(noteId, newVisibility), isSticky = false)
            }
            ToastUtils.showToast(
                Resource.getString(if (success) R.string.note_permission_save_success else R.string.note_permission_save_failed),
            )
        }
    }

    fun showDiscardOfflineConfirm(
        sessionId: String,
        syncFailed: Boolean,
    ) {
        val contentRes =
            if (syncFailed) {
                R.string.note_offline_discard_sync_failed_content
            } else {
                R.string.note_offline_discard_upload_failed_content
            }
        NormalConfirmDialog
            .newInstance(
                title = Resource.getString(R.string.note_offline_discard_confirm_title),
                content = Resource.getString(contentRes),
                positiveBtnText = Resource.getString(com.tmall.campus.ui.R.string.btn_positive_text),
                negativeBtnText = Resource.getString(com.tmall.campus.ui.R.string.btn_negative_text),
            ).apply { setContentGravity(Gravity.START) }
            .setOnDismissListener {
                // The dismiss callback receives true only for the positive button.
                if (it) {
                    OfflineSyncManager.discardItem(sessionId)
                    ToastUtils.showToast(Resource.getString(R.string.note_offline_discard_success))
                }
            }.show(childFragmentManager, null)
    }

    fun deleteNote(item: AINoteItem) {
        // Show confirmation dialog before deleting
        NormalConfirmDialog
            .newInstance(
                title = Resource.getString(R.string.note_detail_delete_confirm_title),
                content = Resource.getString(R.string.note_detail_delete_confirm_content),
                positiveBtnText = Resource.getString(com.tmall.campus.ui.R.string.btn_positive_text),
                negativeBtnText = Resource.getString(com.tmall.campus.ui.R.string.btn_negative_text),
            ).apply { setContentGravity(Gravity.START) }
            .setOnDismissListener {
                if (it) {
                    performDeleteNote(item)
                }
            }.show(childFragmentManager, null)
    }

    fun performDeleteNote(item: AINoteItem) {
        // Without a noteId nothing happens. The event carries the audio duration, with 0 when
        // unknown, so removeNoteFromCache can use it.
        val noteId = item.noteId ?: return
        launch(Dispatchers.Main) {
            val response = AINoteRepository.deleteNote(noteId)
            val success = response?.data?.success == true
            if (success) {
                LiveEventBus.send(NoteDeleteEvent(noteId, item.audioDurationMs ?: 0L), isSticky = false)
                ToastUtils.showToast(Resource.getString(R.string.note_delete_success))
            } else {
                // The server message is preferred when non-blank; otherwise a generic failure text
                // is shown.
                ToastUtils.showToast(
                    response?.message?.takeIf { it.isNotBlank() } ?: Resource.getString(R.string.note_operate_failed),
                )
            }
        }
    }

    fun unCollectNote(item: AINoteItem) {
        // Uncollect keys on item.id, not noteId, and the uncollect observer matches on the same
        // field.
        val id = item.id ?: return
        launch(Dispatchers.Main) {
            val response = AINoteRepository.unCollectNote(id)
            if (response?.isSuccessful() == true) {
                LiveEventBus.send(NoteUncollectEvent(id), isSticky = false)
                ToastUtils.showToast(Resource.getString(R.string.note_uncollect_success))
            } else {
                ToastUtils.showToast(Resource.getString(R.string.note_operate_failed))
            }
        }
    }

    private fun registerListeners() {
        // Pull-to-refresh reloads with the current type and course. The spinner stops when either
        // the noteListInfo or loadState observer calls stopRefresh.
        refreshLayout.setOnRefreshListener {
            launch(Dispatchers.Main) {
                getNoteList()
            }
        }
    }

    fun registerDataChange() {
        // These observers are bound to the fragment itself, not to viewLifecycleOwner.
        viewModel.noteListInfo.observe(this) { response ->
            launch(Dispatchers.Main) {
                stopRefresh()
                Log.d("AINoteListFragment", "registerDataChange: response: $response")
                // A null response still ends the refresh spinner, because stopRefresh runs first.
                response ?: return@launch
                if (response.isSuccessful()) {
                    // 更新统计栏
                    response.data?.stats?.let { stats ->
                        (activity as? AINoteListActivity)?.updateStats(
                            noteCount = stats.myNoteCount,
                            totalDurationMs = stats.totalDurationMs,
                        )
                    }
                } else {
                    response.message?.let { ToastUtils.showToast(it) }
                    // 已有缓存数据时不展示错误页
                    if (viewModel.hasNoteCache(type.ordinal)) return@launch
                    // Without an error code, no error page is shown.
                    response.code?.let { code ->
                        showErrorView(code.getErrorIcon(), code.getErrorMsg(), code.getErrorTip(), code.enableRetry())
                    }
                }
            }
        }

        viewModel.loadState.observe(this) { loadState ->
            hideLoading()
            stopRefresh()
            adapterHelper.trailingLoadState = loadState
            // The footer appears only at the end of pagination with at least one note. For
            // example, NotLoading with end reached and zero items hides it, leaving the empty
            // view.
            footerAdapter.setVisible(
                loadState is LoadState.NotLoading &&
                loadState.endOfPaginationReached &&
                noteListAdapter.items.isNotEmpty())
        }

        // The key includes the tab name, so each tab's fragment registers its observers under a
        // distinct key.
        val ownerKey = "AINoteList_${type.name}"
        // 注册事件
        LiveEventBus
            .on(NoteDeleteEvent::class.java)
            .observe(
                this,
                ownerKey,
            ) { event ->
                noteListAdapter.items.find { it.noteId == event.noteId }?.let { item ->
                    noteListAdapter.remove(item)
                    // When the last row is removed, the footer is hidden to match the visibility
                    // rule in the loadState observer.
                    if (noteListAdapter.items.isEmpty()) footerAdapter.setVisible(false)
                }
                // 同步从缓存中移除
                viewModel.removeNoteFromCache(type.ordinal, event.noteId, event.audioDurationMs)
                // 通知离线同步管理器该笔记已删除
                OfflineSyncManager.onNoteDeleted(event.noteId)
            }

        LiveEventBus
            .on(NoteUncollectEvent::class.java)
            .observe(
                this,
                ownerKey,
            ) { event ->
                Log.d("AINoteListFragment", "registerDataChange: this: $this, ownerKey: $ownerKey")
                // The match is on id because unCollectNote sends item.id in this event.
                noteListAdapter.items.find { it.id == event.noteId }?.let { item ->
                    noteListAdapter.remove(item)
                    if (noteListAdapter.items.isEmpty()) footerAdapter.setVisible(false)
                }
            }

        // 状态变更：列表可见项原地热更（标题/摘要/课程/时长/状态）
        LiveEventBus
            .on(NoteStatusChangeEvent::class.java)
            .observe(
                this,
                ownerKey,
            ) { event ->
                noteListAdapter.items.indexOfFirst { it.noteId == event.noteId }.takeIf { it >= 0 }?.let { index ->
                    val old = noteListAdapter.items[index]
                    // The status is always replaced. Null event fields keep the old title,
                    // summary, course and duration.
                    noteListAdapter[index] =
                        old.copy(
                            status = event.status,
                            title = event.title ?: old.title,
                            summary = event.summary ?: old.summary,
                            groupName = event.groupName ?: old.groupName,
                            audioDurationMs = event.audioDurationMs ?: old.audioDurationMs,
                        )
                }
                // 同步更新缓存中的笔记状态
                viewModel.updateNoteStatusInCache(type.ordinal, event)
            }

        // 权限变更：列表可见项原地热更 visibility，免整列表刷新
        LiveEventBus
            .on(NotePermissionChangeEvent::class.java)
            .observe(
                this,
                ownerKey,
            ) { event ->
                noteListAdapter.items.indexOfFirst { it.noteId == event.noteId }.takeIf { it >= 0 }?.let { index ->
                    val old = noteListAdapter.items[index]
                    // Only visibility changes, and the row is replaced at the same index.
                    noteListAdapter[index] = old.copy(visibility = event.visibility)
                }
                // 同步更新缓存中的可见性
                viewModel.updateNotePermissionInCache(type.ordinal, event)
            }
    }

    override fun onResume() {
        super.onResume()
        val editedId = NoteDetailActivity.editedNoteId
        // A negative editedNoteId means there is nothing to apply. The static fields are cleared
        // before patching, so each edit is applied once, by the first list fragment that resumes.
        if (editedId >= 0) {
            val editedTitle = NoteDetailActivity.editedNoteTitle
            val editedCourseName = NoteDetailActivity.editedNoteCourseName
            // Reset static fields
            NoteDetailActivity.editedNoteId = -1L
            NoteDetailActivity.editedNoteTitle = null
            NoteDetailActivity.editedNoteCourseName = null
            // Patch the matching item and replace
            noteListAdapter.items.indexOfFirst { it.noteId == editedId }.takeIf { it >= 0 }?.let { index ->
                val oldItem = noteListAdapter.items[index]
                // The title and course name are copied as-is, so null values clear them on the
                // row.
                val newItem = oldItem.copy(title = editedTitle, groupName = editedCourseName)
                noteListAdapter[index] = newItem
            }
        }
    }

    fun stopRefresh() {
        refreshLayout.finishRefresh()
    }

    /**
     * The force flag is not used; this always reloads with the current type and course.
     */
    override suspend fun refresh(force: Boolean) {
        viewModel.getNoteList(type = this.type.ordinal, course = course)
    }

    /**
     * 刷新列表
     */
    fun refreshList() {
        // The load runs only for the three known tabs and uses the current course filter.
        if (type != Type.ALL && type != Type.MINE && type != Type.FAV) return
        launch(Dispatchers.Main) {
            getNoteList()
        }
    }

    /**
     * 更新课程筛选
     */
    fun updateCourse(course: String?) {
        launch(Dispatchers.Main) {
            // The course is set before the request, so the reload, later load-more calls and the
            // offline handling (which skips work when course is non-null) all use the new filter.
            this@AINoteListFragment.course = course
            getNoteList()
        }
    }

    suspend fun getNoteList() {
        viewModel.getNoteList(type = this.type.ordinal, course = this.course)
    }

    /**
     * Retrying a failed page calls the same load-more path as onLoad, with the current type and
     * course.
     */
    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            viewModel.loadMoreNoteList(type = type.ordinal, course = course)
        }
    }

    /**
     * Invoked by the trailing load-state adapter to fetch the next page.
     */
    override fun onLoad() {
        launch(Dispatchers.Main) {
            viewModel.loadMoreNoteList(type = type.ordinal, course = course)
        }
    }

    override fun getFragmentLayoutId(): Int = R.layout.fragment_ai_note_list

    /**
     * The Nothing? return type means this always returns null.
     */
    override fun getPageName(): Nothing? = null
}
