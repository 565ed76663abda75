/*
 * Shows a note's transcript in a RecyclerView and keeps the line being played in view as playback
 * advances. An activity-scoped NoteDetailViewModel drives it: a successful note detail triggers
 * fetching the transcript, the item list fills the adapter, the theme sets the background and
 * padding, and playback positions move the adapter's highlight. The adapter's highlight callback
 * then calls followHighlightLine. Dragging, tapping text or holding a selection sets
 * userInteracting, which pauses following. A single resumeFollowJob clears the flag three seconds
 * after interaction stops, and tapping text also emits a seek request back through the view model.
 */
package com.tmall.campus.ainote.detail

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.tmall.campus.ainote.MoreOfficialNotesFooterAdapter
import com.tmall.campus.ainote.R
import com.tmall.campus.ui.R as UiR
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.libpag.PAGView

class TranscriptFragment : BaseFragment() {

    companion object

    private lateinit var rvTranscript: RecyclerView
    private lateinit var envelopeBg: EnvelopeLinedView
    private lateinit var pagLoading: PAGView
    private lateinit var loadingTip: TextView

    /**
     * The transcript adapter sits first in the ConcatAdapter, so its item positions equal the
     * RecyclerView adapter positions used by followHighlightLine.
     */
    val transcriptAdapter by lazy { TranscriptAdapter() }
    private val footerAdapter by lazy {
        // Footer stays hidden until a non-empty transcript arrives, and is hidden again when the
        // list is empty.
        MoreOfficialNotesFooterAdapter("page_note_detail_text", UiR.dimen.dp_45)
    }

    /** Activity 级共享 ViewModel（与 NoteDetailActivity 同一实例）。 */
    private val viewModel by lazy {
        // Null while the fragment has no activity; every use goes through ?. so calls are skipped
        // then.
        activity?.let { ViewModelProvider(it)[NoteDetailViewModel::class.java] }
    }

    override fun getFragmentLayoutId() = R.layout.fragment_transcript

    override fun initView(contentView: View) {
        rvTranscript = contentView.findViewById(R.id.rv_transcript)
        envelopeBg = contentView.findViewById(R.id.envelope_bg)
        pagLoading = contentView.findViewById(R.id.pag_loading)
        loadingTip = contentView.findViewById(R.id.loading_tip)
        val context = contentView.context

        rvTranscript.layoutManager = LinearLayoutManager(context)
        // 关闭 item 变更动画
        (rvTranscript.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rvTranscript.adapter = ConcatAdapter(transcriptAdapter, footerAdapter)

        // The adapter reports the highlighted item position and the character offset inside it;
        // both go straight to the follow logic.
        transcriptAdapter.setOnHighlightChangeListener { pos, offset -> followHighlightLine(pos, offset) }
        // 点击文本：暂停跟随、安排 3s 后恢复，并请求跳转到对应播放位置
        transcriptAdapter.setOnTextClickListener { posMs ->
            userInteracting = true
            // The timer is armed before the seek, so following resumes three seconds after the tap
            // unless another interaction cancels it.
            scheduleResumeFollow()
            viewModel?.seekRequestMs?.tryEmit(posMs)
        }

        // 按下位置不在正文文字上时清除文本选区
        registerSelectionDismiss()

        rvTranscript.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll step, including auto-follow scrolls, so the background
                // stays aligned with the content.
                syncEnvelopeOffset()

                // 仅在用户交互期间同步音频面板折叠状态
                if (userInteracting) {
                    // Auto-follow scrolls happen only while userInteracting is false, so they
                    // never change the audio panel's collapse state.
                    viewModel?.updateAudioPanelCollapsed(rv.computeVerticalScrollOffset())
                }
            }

            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                when (newState) {
                    // 用户手指拖动 → 暂停跟随，取消恢复任务
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        userInteracting = true
                        resumeFollowJob?.cancel()
                    }

                    // 滚动停止且无选区 → 安排恢复跟随
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // While a selection exists no timer is armed; syncTextSelectionState arms
                        // it once the selection disappears.
                        if (userInteracting && !isTextSelecting) scheduleResumeFollow()
                    }
                }
            }
        })

        // When loading is already done, the background is left to applyNoteTheme, which shows it
        // only if the loading view is gone.
        if (viewModel?.isInitialStatusDone == true) {
            pagLoading.gone()
            loadingTip.gone()
        } else {
            // 生成中：隐藏信纸并循环播放加载动画
            envelopeBg.gone()
            pagLoading.setPath("assets://pag/ainote_audio_trans_loading.pag")
            pagLoading.setRepeatCount(-1)
            pagLoading.safePlay()
        }

        viewModel?.transcriptItems?.observe(viewLifecycleOwner) { items ->
            hideGenerateLoading()
            // Loading is hidden for any result, including empty, so a later LINED theme can show
            // the background.
            if (!items.isNullOrEmpty()) {
                rvTranscript.visible()
                transcriptAdapter.submitList(items)
                footerAdapter.setVisible(true)

                // 提交数据后重新应用当前主题
                val theme = viewModel?.noteBgTheme?.value
                // The theme is applied again here because an earlier theme update may have arrived
                // while the loading view was visible, which leaves envelopeBg hidden.
                theme?.let { applyNoteTheme(it) }
            } else {
                envelopeBg.gone()
                footerAdapter.setVisible(false)
                showErrorView(
                    UiR.drawable.ic_empty,
                    "",
                    getString(R.string.transcript_empty_tip),
                    false
                )
            }
        }

        // 笔记详情获取成功后，按其中的 transcriptionUrl 加载原文
        viewModel?.noteDetailInfo?.observe(viewLifecycleOwner) { response ->
            if (response?.isSuccessful() == true) {
                // A successful response without data is ignored, as is any failed response.
                val info = response.data ?: return@observe
                lifecycleScope.launch {
                    viewModel?.fetchTranscript(info.transcriptionUrl)
                }
            }
        }

        // 主题变化时更新背景与边距
        viewModel?.noteBgTheme?.observe(viewLifecycleOwner) { theme ->
            applyNoteTheme(theme)
        }

        // 播放位置更新，驱动高亮
        viewModel?.playbackPositionMs?.observe(viewLifecycleOwner) { posMs ->
            if (posMs < 0) {
                // 位置无效时清除之前保存的高亮位置
                lastHighlightPosition = -1
            }
            // 播放位置跳变超过 1s 时，下一次跟随立即执行
            if (posMs >= 0L && abs(posMs - lastObservedPositionMs) > 1000L) {
                // Example: last position 5000, new 8200, difference 3200 > 1000, so the next
                // alignment scrolls instantly. The first valid position after -1, such as 500,
                // differs by 501 and does not count as a jump.
                pendingImmediateFollow = true
            }
            lastObservedPositionMs = posMs
            // The adapter moves its highlight, which calls followHighlightLine back through the
            // listener.
            transcriptAdapter.updatePlaybackPosition(posMs)
        }

        // 跳转时取消恢复任务并恢复跟随
        lifecycleScope.launch {
            // Each jump clears the interaction pause at once so the next highlight follows.
            // isTextSelecting is not changed here.
            viewModel?.transcriptJumpMs?.collect {
                resumeFollowJob?.cancel()
                userInteracting = false
            }
        }
    }

    /**
     * Scrolled content moves the first visible child's top to zero or below. Negating it gives how
     * far that child is scrolled past the top; for example, top -30 gives an offset of 30.
     */
    fun syncEnvelopeOffset() {
        val firstView = rvTranscript.getChildAt(0)
        val topOffset = firstView?.top ?: 0
        envelopeBg.setScrollOffset(-topOffset)
    }

    // ── 基于笔记主题的背景与 padding 调整 ─────────────────────────────────────
    private fun applyNoteTheme(theme: String?) {
        if (theme == null) return
        modifyBackground(theme)
        modifyPadding(theme)
        // Only the exact string "PLAIN" counts as plain for item styling and the scrollbar thumb;
        // every other theme is treated as non-plain.
        transcriptAdapter.modifyTranscriptItem(theme == "PLAIN")
        rvTranscript.applyNoteScrollbarThumb(theme == "PLAIN")
    }

    /**
     * Themes other than PLAIN and LINED leave the background untouched.
     */
    private fun modifyBackground(theme: String) {
        when (theme) {
            "PLAIN" -> {
                envelopeBg.gone()
            }
            "LINED" -> {
                // 加载动画已隐藏时才显示信纸
                if (pagLoading.visibility == View.GONE) {
                    envelopeBg.visible()
                }
            }
        }
    }

    private fun modifyPadding(theme: String) {
        when (theme) {
            "PLAIN" -> {
                // Both themes set the same horizontal padding with zero vertical padding; other
                // themes keep the current padding.
                rvTranscript.setPadding(NoteDetailActivity.dp12, 0, NoteDetailActivity.dp12, 0)
            }
            "LINED" -> {
                rvTranscript.setPadding(NoteDetailActivity.dp12, 0, NoteDetailActivity.dp12, 0)
            }
        }
    }

    // ── 自动跟随播放进度 ────────────────────────────────────────────────────────────────────

    /** 上次高亮的段落位置 */
    private var lastHighlightPosition: Int = -1

    /** 上次高亮的字符偏移，与 lastHighlightPosition 配对，供超时恢复静默对齐使用 */
    private var lastHighlightOffset: Int = 0

    /** 上次观察到的播放位置（毫秒），用于检测进度跳变 */
    private var lastObservedPositionMs: Long = -1L

    /** 检测到播放位置大幅跳变时置 true，下一次跟随不带动画立即执行 */
    private var pendingImmediateFollow = false

    /** 目标行未布局时先滚动到的偏移：2 倍 dp_43 */
    val jumpOffsetPx: Int by lazy {
        (2 * Resource.getDimens(UiR.dimen.dp_43)).toInt()
    }

    /** 用户交互中（拖动、点击或存在选区），此时暂停跟随 */
    private var userInteracting = false

    /** 用户最后交互的超时恢复任务，用户停止交互后 3 秒恢复自动跟随 */
    private var resumeFollowJob: Job? = null

    /** 文本选区状态：选区存在时不触发超时恢复，选区取消后启动 3s 超时 */
    private var isTextSelecting = false

    override fun getStateViewContainer(): ViewGroup? = view as? ViewGroup
    override fun getPageName(): String = "page_note_detail_text"

    /**
     * 静默对齐高亮行：将其滚动到 RV 顶部下方「3 倍高亮高度」处。
     * 若高亮行已在 [3×, 7×] 行高范围内，则跳过不滚动。
     */
    fun followHighlightLine(position: Int, charOffset: Int) {
        // The position is saved even when following is paused, so the resume timer can align to
        // the latest highlight.
        lastHighlightPosition = position
        lastHighlightOffset = charOffset

        // 每次高亮更新时同步选区状态：若 adapter 报告有选区，校正 isTextSelecting
        syncTextSelectionState()

        // 被用户主动滚动后，不执行静默滚动跟随
        if (userInteracting) return

        // 目标 position 尚未布局 → 先滚动进视口，再执行对齐滚动
        if (rvTranscript.findViewHolderForAdapterPosition(position) == null) {
            val lm = rvTranscript.layoutManager as? LinearLayoutManager
            // This places the target item jumpOffsetPx below the top. After the next layout pass
            // its view holder exists, and doOnPreDraw then aligns the exact line without
            // animation.
            if (lm != null) lm.scrollToPositionWithOffset(position, jumpOffsetPx)
            else rvTranscript.scrollToPosition(position)
            rvTranscript.doOnPreDraw {
                alignHighlightLine(position, charOffset, animate = false)
                syncEnvelopeOffset()
            }
            return
        }

        // pendingImmediateFollow is cleared only inside alignHighlightLine, once the line's layout
        // is available.
        if (pendingImmediateFollow) {
            // 非连续进度：立即跟随，无动画
            alignHighlightLine(position, charOffset, animate = false)
        } else {
            // 连续播放：平滑跟随
            alignHighlightLine(position, charOffset, animate = true)
        }
    }

    /**
     * 计算高亮行 Y 坐标，若已在 [3×, 7×] 行高舒适区则跳过，否则对齐并按需跟随。
     * @param animate true=平滑跟随，false=立即跳转。
     */
    fun alignHighlightLine(position: Int, charOffset: Int, animate: Boolean) {
        // 被用户主动滚动后，不执行静默滚动跟随
        if (userInteracting) return

        // If the item or its text layout isn't ready, nothing happens and pendingImmediateFollow
        // stays set.
        val vh = rvTranscript.findViewHolderForAdapterPosition(position) ?: return
        val tvContent = vh.itemView.findViewById<TextView>(R.id.tv_content) ?: return
        val layout = tvContent.layout ?: return

        // 执行了开始跟随：取消pending
        pendingImmediateFollow = false

        // 计算高亮字符所在行的 Y 坐标（相对于 RV 顶部）
        val safeOffset = charOffset.coerceAtMost(tvContent.text.length)
        // Coordinates add the item's top, the TextView's top and padding, and the line's top
        // inside the text layout. This gives the line's position relative to the RecyclerView.
        val line = layout.getLineForOffset(safeOffset)
        val lineTopInRv = vh.itemView.top + tvContent.top + tvContent.totalPaddingTop +
                layout.getLineTop(line)
        val lineBottomInRv = vh.itemView.top + tvContent.top + tvContent.totalPaddingTop +
                layout.getLineBottom(line)

        // 估算行高 = 单行文字 bottom - top（即字符实际渲染高度）
        val lineHeight = layout.getLineBottom(line) - layout.getLineTop(line)
        // 目标 Y = lineHeight * 3
        val targetY = lineHeight * 3
        // 舒适区：高亮行完全在 [lineHeight*3, lineHeight*7] 范围内
        val comfortTop = targetY
        // Example: lineHeight 40 gives a zone from 120 to 280. A line whose top is at 300 scrolls
        // by 180, and one at 60 scrolls by -60; both end with the line top at 120.
        val comfortBottom = lineHeight * 4 + targetY
        if (lineTopInRv >= comfortTop && lineBottomInRv <= comfortBottom) return

        // 不在舒适区：计算需要滚动多少像素
        val delta = lineTopInRv - targetY
        // canScrollVertically takes the sign of delta, so at the list's top or bottom edge no
        // scroll is attempted.
        if (delta == 0 || !rvTranscript.canScrollVertically(delta)) return

        if (animate) {
            rvTranscript.smoothScrollBy(0, delta)
        } else {
            // 立即跳转，不带动画
            rvTranscript.scrollBy(0, delta)
        }
    }

    /** 3 秒后恢复自动跟随；存在选区时不安排 */
    fun scheduleResumeFollow() {
        if (isTextSelecting) return
        // Cancelling first keeps at most one pending resume, so every new interaction restarts the
        // three-second wait.
        resumeFollowJob?.cancel()
        resumeFollowJob = lifecycleScope.launch {
            delay(3000L)
            // A selection may have started during the wait; following then stays paused.
            if (isTextSelecting) return@launch
            userInteracting = false
            // 未在播放时只恢复标志，不滚动
            if (!NotePlaybackController.state.value.playWhenReady) return@launch
            if (lastHighlightPosition >= 0) {
                followHighlightLine(lastHighlightPosition, lastHighlightOffset)
            }
        }
    }

    /** 按 adapter 的选区情况更新选区状态：有选区时暂停跟随，选区消失后安排恢复 */
    fun syncTextSelectionState() {
        // Called on every highlight update and on touch-downs outside the text, so the state is
        // corrected even without a selection callback.
        if (transcriptAdapter.hasTextSelection()) {
            isTextSelecting = true
            userInteracting = true
            resumeFollowJob?.cancel()
        } else if (isTextSelecting) {
            isTextSelecting = false
            // The selection has just ended, which starts the three-second countdown to resume
            // following.
            scheduleResumeFollow()
        }
    }

    fun registerSelectionDismiss() {
        rvTranscript.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only touch-downs outside the text clear the selection. Returning false never
                // takes the gesture from the RecyclerView or the items.
                if (e.action == MotionEvent.ACTION_DOWN && !isTouchOnTranscriptText(e)) {
                    transcriptAdapter.clearTextSelection()
                    syncTextSelectionState()
                }
                return false
            }
        })
    }

    /** 触点是否落在某个 item 的正文 TextView 范围内 */
    fun isTouchOnTranscriptText(e: MotionEvent): Boolean {
        val child = rvTranscript.findChildViewUnder(e.x, e.y) ?: return false
        val tvContent = child.findViewById<TextView>(R.id.tv_content) ?: return false
        // The touch point is converted to the item's local coordinates and compared with
        // tvContent's left, top, right and bottom.
        val x = e.x - child.left
        val y = e.y - child.top
        return x >= tvContent.left && x < tvContent.right && y >= tvContent.top && y < tvContent.bottom
    }

    /** 隐藏「正在生成」加载动画与提示 */
    private fun hideGenerateLoading() {
        // The animation is stopped as well as hidden, so a looping animation does not keep running
        // after it is gone.
        pagLoading.stopAndReset()
        pagLoading.gone()
        loadingTip.gone()
    }

    override fun onResume() {
        super.onResume()
        // The panel collapse state is recomputed from the current scroll offset on resume, whether
        // or not the user is interacting.
        viewModel?.updateAudioPanelCollapsed(rvTranscript.computeVerticalScrollOffset())
    }
}
