/*
 * Shows a paged list of notes on a profile page, loaded through ProfilePostViewModel. startWork,
 * onLoad, onFailRetry, filterByCourse and resetAndRefresh all end in refresh, which requests one
 * page with the view model's page and cursor. The LiveData observer passes results to updateView,
 * which either shows an empty state or calls updateAdapterData to replace or append items and
 * advance the page. noteCount is shared state: each response sets it, and note-removal events on
 * LiveEventBus lower it. It decides the bottom margin and when the empty view appears.
 */
package com.tmall.campus.profile.ui.profilepost

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ainote.NoteListAdapter
import com.tmall.campus.ainote.R as AiNoteR
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.bean.NoteDeleteEvent
import com.tmall.campus.ainote.bean.NoteUncollectEvent
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfilePostInfo
import com.tmall.campus.profile.enums.ProfileTabType
import com.tmall.campus.profile.ui.widget.ProfileFragmentStateView
import com.tmall.campus.ui.R as UiR
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.tmall.campus.ui.adapter.loadState.trailing.CustomTrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class ProfileNoteFragment : BaseFragment(), TrailingLoadStateAdapter.OnTrailingListener {

    companion object {
        /**
         * The Bundle keys here must match the ones initData reads; a null havanaId is stored as
         * is, so homepageHavanaId is null too.
         */
        fun newInstance(locationInfo: ProfilePostInfo.ProfileLocationInfo, havanaId: String?): ProfileNoteFragment {
            val fragment = ProfileNoteFragment()
            val args = Bundle()
            args.putSerializable("community_location_info", locationInfo)
            args.putString("uid", havanaId)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var rvNote: RecyclerView
    internal lateinit var noteListAdapter: NoteListAdapter
    private lateinit var adapterHelper: QuickAdapterHelper
    /**
     * Created on first access with this fragment as owner, so every caller in the fragment gets
     * the same instance.
     */
    val profilePostViewModel: ProfilePostViewModel by lazy {
        ViewModelProvider(this)[ProfilePostViewModel::class.java]
    }

    private var locationInfo: ProfilePostInfo.ProfileLocationInfo? = null
    private var homepageHavanaId: String? = null
    /**
     * Server-reported total, not the number of loaded items: "12" gives 12, while null or "abc"
     * gives 0.
     */
    private var noteCount: Int = 0

    /**
     * Set by the host; told the new count after each removal, and given every successful response.
     */
    var onPostCountChangeListener: ProfilePostFragment.OnPostCountChangeListener? = null
    var onDataUpdateListener: ProfilePostFragment.OnDataUpdateListener? = null

    /** 当前选中的课程 groupName，随请求一起传给 refreshPost */
    private var selectedGroup: String? = null

    override fun getPageName(): String? = null

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_profile_note
    }

    override fun initData() {
        locationInfo = arguments?.getSerializable("community_location_info") as? ProfilePostInfo.ProfileLocationInfo
        homepageHavanaId = arguments?.getString("uid")
    }

    override fun initView(contentView: View) {
        rvNote = contentView.findViewById(R.id.rv_note)
        setLoadingBgColor(android.R.color.transparent)
        initRecyclerView(contentView.context)
        registerDataChange()
    }

    /**
     * Resolved once when the fragment is constructed and used as extra space under the last row.
     */
    private val margin44 = Resource.getDimens(UiR.dimen.dp_44).toInt()

    private fun initRecyclerView(context: Context) {
        noteListAdapter = NoteListAdapter()
        // The fragment registers itself as the custom trailing adapter's listener, so footer load
        // and retry actions arrive at onLoad and onFailRetry.
        adapterHelper = QuickAdapterHelper.Builder(noteListAdapter)
            .setTrailingLoadStateAdapter(CustomTrailingLoadStateAdapter().also { it.setOnLoadMoreListener(this) }).build()
        rvNote.adapter = adapterHelper.adapter
        rvNote.layoutManager = LinearLayoutManager(context)
        rvNote.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // state.itemCount counts everything in the helper's adapter. With 5 items and
                // noteCount non-zero, position 4 gets a margin44 bottom offset.
                if (noteCount != 0 && position == state.itemCount - 1) {
                    outRect.bottom = margin44
                }
            }
        })
    }

    // 删除笔记
    internal fun performDeleteNote(item: AINoteItem) {
        launch(Dispatchers.Main) {
            // A note without noteId ends the coroutine with no request and no toast.
            val noteId = item.noteId ?: return@launch
            val response = AINoteRepository.deleteNote(noteId)
            val result = response?.data
            if (result != null && result.success == true) {
                // Other NoteDeleteEvent observers match this noteId, including this fragment's own
                // observer, which also lowers noteCount.
                LiveEventBus.send(NoteDeleteEvent(noteId), false)
                ToastUtils.showToast(Resource.getString(AiNoteR.string.note_delete_success))
                noteListAdapter.remove(item)
            } else {
                ToastUtils.showToast(Resource.getString(AiNoteR.string.note_operate_failed))
            }
        }
    }

    /** 按课程筛选笔记：记录 groupName 后重置分页并重新加载 */
    fun filterByCourse(groupName: String?) {
        // Set before launching, so the refresh in the coroutine sends the new group.
        selectedGroup = groupName
        launch(Dispatchers.Main) {
            // reset runs before refresh, so the request uses the page and cursor that reset
            // leaves.
            profilePostViewModel.reset()
            refresh(true)
        }
    }

    private fun registerDataChange() {
        profilePostViewModel.getProfilePostInfo().observe(this) { response ->
            launch(Dispatchers.Main) {
                when {
                    // A null response only turns the state view on; the list and footer stay as
                    // they are.
                    response == null -> {
                        noteListAdapter.isStateViewEnable = true
                    }
                    response.isSuccessful -> {
                        response.data?.let { updateView(it) }
                    }
                    else -> {
                        noteListAdapter.isStateViewEnable = true
                        response.message?.let {
                            ToastUtils.showToast(it)
                        }
                        // An error footer lets the user retry, which reaches onFailRetry and
                        // repeats the request with refresh(false).
                        adapterHelper.trailingLoadState = LoadState.Error(RuntimeException())
                    }
                }
            }
        }

        // 监听笔记删除事件
        val ownerName = getNoteListenerOwnerName()
        // Each instance registers under its own owner name, so several instances can observe at
        // once.
        LiveEventBus.on(NoteDeleteEvent::class.java).observe(this, ownerName) { event ->
            onNoteRemoved(noteListAdapter.items.firstOrNull { it.noteId == event.noteId })
        }

        // 监听取消收藏事件
        LiveEventBus.on(NoteUncollectEvent::class.java).observe(this, ownerName) { event ->
            onNoteRemoved(noteListAdapter.items.firstOrNull { it.id == event.noteId })
        }
    }

    private fun getNoteListenerOwnerName(): String {
        // locationInfo is set in initData, so this must run after it or the name ends in "null".
        return ProfileNoteFragment::class.java.name + this + locationInfo?.locationName
    }

    fun onNoteRemoved(item: AINoteItem?) {
        item ?: return
        noteListAdapter.remove(item)
        // The guard keeps the count at zero or above. Going from 1 to 0 clears the footer and
        // shows the oneself_no_note empty view.
        if (noteCount > 0) noteCount--
        onPostCountChangeListener?.onPostCountChanged(noteCount)
        if (noteCount == 0) {
            adapterHelper.trailingLoadState = LoadState.None
            activity?.let {
                noteListAdapter.setStateViewLayout(
                    ProfileFragmentStateView(it, UiR.drawable.ic_empty_post, Resource.getString(R.string.oneself_no_note))
                )
            }
        }
    }

    fun updateView(profilePostInfo: ProfilePostInfo) {
        noteListAdapter.isStateViewEnable = true
        val oneself = profilePostInfo.isOneself
        noteCount = profilePostInfo.noteCount?.toIntOrNull() ?: 0
        onDataUpdateListener?.onDataUpdated(profilePostInfo)
        // The empty view needs both a zero count and no notes, so count "0" with notes present
        // still shows the list.
        if (noteCount == 0 && profilePostInfo.notes.isNullOrEmpty()) {
            // Only the exact string "false" selects other_no_note; "true", "False" or null fall
            // back to oneself_no_note.
            val emptyMsg = if (oneself?.toBooleanStrictOrNull() == false) {
                Resource.getString(R.string.other_no_note)
            } else {
                Resource.getString(R.string.oneself_no_note)
            }
            activity?.let {
                noteListAdapter.setStateViewLayout(
                    ProfileFragmentStateView(it, UiR.drawable.ic_empty_post, emptyMsg)
                )
            }
            adapterHelper.trailingLoadState = LoadState.None
            return
        }
        updateAdapterData(profilePostInfo)
    }

    fun updateAdapterData(profilePostInfo: ProfilePostInfo) {
        // Parsed again because this public method can be called without updateView.
        noteCount = profilePostInfo.noteCount?.toIntOrNull() ?: 0
        // Null entries are dropped before deciding between an empty page and real items.
        val items = profilePostInfo.notes?.filterNotNull()
        if (items.isNullOrEmpty()) {
            // An empty first page clears the list and hides the footer. An empty later page keeps
            // the rows and marks the end with NotLoading(true).
            if (profilePostViewModel.isFirstPage()) {
                noteListAdapter.submitList(emptyList())
                adapterHelper.trailingLoadState = LoadState.None
            } else {
                adapterHelper.trailingLoadState = LoadState.NotLoading(true)
            }
            return
        }
        if (profilePostViewModel.isFirstPage()) {
            noteListAdapter.submitList(items)
        } else {
            noteListAdapter.addAll(items)
        }
        // The page advances only after a non-empty page, so an empty or failed response repeats
        // the same page next time.
        profilePostViewModel.nextPage()
        // NotLoading(false) tells the footer that more pages may follow, so scrolling can call
        // onLoad again.
        adapterHelper.trailingLoadState = LoadState.NotLoading(false)
    }

    override fun startWork() {
        launch(Dispatchers.Main) {
            refresh(true)
        }
    }

    override suspend fun refresh(force: Boolean) {
        // Asks for 10 notes per page for the note tab, filtered by selectedGroup when one is set.
        profilePostViewModel.refreshPost(
            profilePostViewModel.page,
            10,
            homepageHavanaId,
            profilePostViewModel.curPageCursor,
            ProfileTabType.PROFILE_NOTE.type,
            selectedGroup
        )
    }

    override fun onLoad() {
        launch(Dispatchers.Main) {
            refresh(false)
        }
    }

    override fun onFailRetry() {
        launch(Dispatchers.Main) {
            refresh(false)
        }
    }

    /** 先重置分页，再触发刷新 */
    fun resetAndRefresh() {
        launch(Dispatchers.Main) {
            profilePostViewModel.reset()
            refresh(true)
        }
    }

}
