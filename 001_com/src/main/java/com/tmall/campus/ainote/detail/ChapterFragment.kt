/*
 * Shows a note's generated chapter list from the activity-wide NoteDetailViewModel, with a footer
 * appended through a ConcatAdapter. When noteDetailInfo succeeds, fetchChapters is started with
 * its chapter URL. The chapterItems observer then replaces the looping loading animation with
 * either the list or an empty-state view. Scrolling moves the lined envelope background and
 * updates the audio panel's collapsed state, and noteBgTheme changes restyle the background,
 * padding, items and scrollbar.
 */
package com.tmall.campus.ainote.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.ainote.MoreOfficialNotesFooterAdapter
import com.tmall.campus.ainote.R
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.visible
import kotlinx.coroutines.launch
import org.libpag.PAGView

class ChapterFragment : BaseFragment() {

    companion object {

    }

    lateinit var rvChapter: RecyclerView
    lateinit var pagLoading: PAGView
    lateinit var envelopeBg: EnvelopeLinedView
    lateinit var loadingTip: TextView
    /**
     * Running sum of every dy from onScrolled, so scrolling down 30 and then up 10 leaves 20;
     * envelopeBg uses it to keep its lines moving with the content.
     */
    var accumulatedScrollY = 0 // 当前滚动偏移（累计）

    val chapterAdapter: ChapterAdapter by lazy { ChapterAdapter() }
    val footerAdapter: MoreOfficialNotesFooterAdapter by lazy {
        MoreOfficialNotesFooterAdapter("page_note_detail_chapter", com.tmall.campus.ui.R.dimen.dp_45)
    }

    /**
     * The view model is taken from the host activity so state is shared with it; lazy caches the
     * first result, including null if no activity was attached then.
     */
    private val viewModel by lazy {
        activity?.let { ViewModelProvider(it).get(NoteDetailViewModel::class.java) }
    }

    override fun getFragmentLayoutId() = R.layout.fragment_chapter

    override fun initView(contentView: View) {
        rvChapter = contentView.findViewById(R.id.rv_chapter)
        envelopeBg = contentView.findViewById(R.id.envelope_bg)
        pagLoading = contentView.findViewById(R.id.pag_loading)
        loadingTip = contentView.findViewById(R.id.loading_tip)
        rvChapter.layoutManager = LinearLayoutManager(contentView.context)
        rvChapter.adapter = ConcatAdapter(chapterAdapter, footerAdapter)
        // A tapped chapter time is passed to transcriptJumpMs as a Long.
        chapterAdapter.setOnTimeClickListener { viewModel?.transcriptJumpMs?.tryEmit(it.toLong()) }
        rvChapter.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                accumulatedScrollY += dy
                envelopeBg.setScrollOffset(accumulatedScrollY)
                // 章节单向驱动音频面板
                viewModel?.updateAudioPanelCollapsed(recyclerView.computeVerticalScrollOffset())
            }
        })

        // 判断初始化流程是否执行完毕，如果执行完成则 pagLoading 不显示
        if (viewModel?.isInitialStatusDone == true) {
            gone(pagLoading)
            gone(loadingTip)
        } else {
            // 初始化流程未完成，则隐藏背景
            gone(envelopeBg)
            // A repeat count of -1 loops the animation until hideGenerateLoading stops it.
            pagLoading.path = "assets://pag/ainote_audio_trans_loading.pag"
            pagLoading.setRepeatCount(-1)
            pagLoading.safePlay()
        }
        // 接收章节数据并更新数据源
        viewModel?.chapterItems?.observe(viewLifecycleOwner) {
            // Every emission ends the loading state first, including an empty one.
            hideGenerateLoading()
            // A null or empty list hides the envelope and footer and shows the empty tip instead
            // of the list.
            if (it.isNullOrEmpty()) {
                gone(envelopeBg)
                footerAdapter.setVisible(false)
                showErrorView(
                    com.tmall.campus.ui.R.drawable.ic_empty, "",
                    getString(R.string.chapter_empty_tip), false
                )
            } else {
                visible(rvChapter)
                chapterAdapter.submitList(it)
                footerAdapter.setVisible(true)
                // 章节数据到达后应用当前主题
                viewModel?.noteBgTheme?.value?.let { applyNoteTheme(it) }
            }
        }
        // 接收笔记详情数据
        viewModel?.noteDetailInfo?.observe(viewLifecycleOwner) {
            if (it?.isSuccessful() == true) {
                // 调用接口更新章节
                it.data?.let {
                    // Runs in lifecycleScope, so the request is tied to this fragment's lifecycle.
                    lifecycleScope.launch {
                        viewModel?.fetchChapters(it.autoChaptersUrl)
                    }
                }
            }
        }
        viewModel?.noteBgTheme?.observe(viewLifecycleOwner) {
            applyNoteTheme(it)
        }

    }

    /**
     * A null theme is skipped. Only "PLAIN" and "LINED" change the background and padding, but any
     * other value still passes false to the item and scrollbar styling.
     */
    private fun applyNoteTheme(theme: String?) {
        if (theme == null) {
            return
        }
        modifyBackground(theme)
        modifyPadding(theme)
        chapterAdapter.modifyChapterItem(theme == "PLAIN")
        // 主题切换后更新滚动条 thumb
        rvChapter.applyNoteScrollbarThumb(theme == "PLAIN")
    }

    private fun modifyBackground(theme: String) {
        // PLAIN 主题隐藏信封背景，LINED 主题显示信封背景
        if (theme == "PLAIN") {
            gone(envelopeBg)
        } else if (theme == "LINED") {
            // 信封背景显示时机为pagLoading隐藏时
            if (pagLoading.visibility == View.GONE) {
                visible(envelopeBg)
            }
        }
    }

    private fun modifyPadding(theme: String) {
        if (theme == "PLAIN") {
            // PLAIN uses 12dp on both sides, and LINED widens the left side to 16dp.
            rvChapter.setPadding(NoteDetailActivity.dp12, 0, NoteDetailActivity.dp12, 0)
        } else if (theme == "LINED") {
            rvChapter.setPadding(NoteDetailActivity.dp16, 0, NoteDetailActivity.dp12, 0)
        }
    }

    fun hideGenerateLoading() {
        // The animation is stopped and reset before it is hidden, so it does not keep looping
        // while invisible.
        pagLoading.stopAndReset()
        gone(pagLoading)
        gone(loadingTip)

    }

    override fun onResume() {
        super.onResume()
        // 恢复页面时按当前滚动偏移同步音频面板状态
        viewModel?.updateAudioPanelCollapsed(rvChapter.computeVerticalScrollOffset())
    }

    override fun getStateViewContainer(): ViewGroup? {
        // The root view acts as the container for state views such as the empty tip, but only when
        // it is a ViewGroup.
        return view as? ViewGroup
    }

    override fun getPageName() = "page_note_detail_chapter"

    private fun gone(vararg views: View?) = views.forEach { it?.gone() }

    private fun visible(vararg views: View?) = views.forEach { it?.visible() }
}
