/*
 * Shows an AI-generated smart note made of a mind-map card, a markdown body in a selectable text
 * view, and a sticky outline bar with a dropdown that follows the reading position. Data comes
 * from a ViewModel shared with the host activity. A successful note detail starts fetches of the
 * note text and the mind map, and each observer marks its half ready; tryShowContent reveals the
 * scroll content only after both halves have arrived. A theme change restyles the background, top
 * padding, markdown styles and scrollbar, and re-renders text that is already shown. Scroll events
 * collapse the audio panel, move the lined background and drive outline highlighting from heading
 * Y positions, which are recomputed on every markdown relayout.
 */
package com.tmall.campus.ainote.detail

import android.graphics.Color
import android.os.SystemClock
import android.text.Spannable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.core.os.bundleOf
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.fluid.afm.styles.MarkdownStyles
import com.fluid.afm.styles.ParagraphStyle
import com.fluid.afm.styles.TitleStyle
import com.fluid.afm.utils.ParseUtil
import com.tmall.campus.ainote.MoreOfficialNotesFooterAdapter
import com.tmall.campus.ainote.R
import com.tmall.campus.route.Router
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.safePlay
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.stopAndReset
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.util.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.libpag.PAGView
import com.tmall.campus.ui.R as UiR

class SmartNoteFragment : BaseFragment() {

    companion object {}

    override fun getFragmentLayoutId() = R.layout.fragment_smart_note

    /**
     * Scoped to the activity, so other screens in the same activity see the same state. If the
     * fragment is detached on first access, lazy caches null, and every viewModel?. call in this
     * class then does nothing.
     */
    private val viewModel by lazy {
        activity?.let { ViewModelProvider(it).get(NoteDetailViewModel::class.java) }
    }

    private lateinit var scrollContent: ScrollView
    private lateinit var flMindmapCard: FrameLayout
    private lateinit var mindMapView: MindMapView
    private lateinit var ivExpand: ImageView
    private lateinit var tvMarkdown: TableSelectableMarkdownTextView
    private lateinit var pagLoading: PAGView
    private lateinit var tvLoadingTip: TextView
    private lateinit var flOutlineBar: FrameLayout
    private lateinit var tvOutlineCurrent: TextView
    private lateinit var ivOutlineArrow: ImageView
    private lateinit var flOutlineDropdown: FrameLayout
    private lateinit var viewOutlineScrim: View
    private lateinit var llOutlinePanel: LinearLayout
    private lateinit var rvOutline: RecyclerView
    private val outlineAdapter = NoteOutlineAdapter()
    /**
     * While the dropdown is open, the bar shows the generic outline label, and scroll spy stops
     * writing the current heading into it.
     */
    private var isDropdownOpen = false
    /** 各目录标题在滚动内容中的 Y 坐标，与 noteOutline 下标一一对应 */
    private var headingPositions: List<Int> = emptyList()
    /** 目录点击跳转后，短时间内暂停滚动同步，避免平滑滚动过程中高亮跳动 */
    private var pinnedHeadingUntilUptime = 0L

    private lateinit var envelopeBg: EnvelopeLinedView

    /**
     * Each flag is set when its observer fires, even with null or blank data, so tryShowContent
     * can choose between the content and the empty view.
     */
    private var mindMapReady = false
    private var smartNoteReady = false
    /** 已应用的 Markdown 主题；主题切换时据此重新渲染已有内容 */
    private var appliedMarkdownTheme: String? = null

    /** Markdown 布局变化后重新计算标题位置 */
    private val markdownLayoutListener =
        View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            computeHeadingPositions()
        }

    /**
     * dp43 is used three ways: as the line pitch for CenteredLineHeightSpan, as the top padding
     * kept free for the outline bar, and as the offset added to scrollY in scroll spy, so a
     * heading counts as current once it reaches the bar's lower edge.
     */
    private val dp43 by lazy {
        Resource.getDimens(UiR.dimen.dp_43).toInt()
    }

    private val dp2 by lazy {
        Resource.getDimens(UiR.dimen.dp_2).toInt()
    }

    private val dp320 by lazy {
        Resource.getDimens(UiR.dimen.dp_320).toInt()
    }

    /**
     * Views are bound before the markdown styles are set, and styles before observers are
     * registered. LiveData can deliver at registration, so the first note text is rendered into a
     * fully styled view.
     */
    override fun initView(contentView: View) {
        scrollContent = contentView.findViewById(R.id.scroll_content)
        envelopeBg = contentView.findViewById(R.id.envelope_bg)
        pagLoading = contentView.findViewById(R.id.pag_loading)
        flMindmapCard = contentView.findViewById(R.id.fl_mindmap_card)
        mindMapView = contentView.findViewById(R.id.mind_map_view)
        ivExpand = contentView.findViewById(R.id.iv_expand)
        tvMarkdown = contentView.findViewById(R.id.tv_markdown)
        // 智能笔记内容按实际高度布局，不锁定最小高度
        tvMarkdown.setMinHeightLockEnabled(false)
        // Any relayout of the markdown view, such as new text or restyling, refreshes
        // headingPositions and the highlight.
        tvMarkdown.addOnLayoutChangeListener(markdownLayoutListener)
        tvLoadingTip = contentView.findViewById(R.id.tv_loading_tip)
        flOutlineBar = contentView.findViewById(R.id.fl_outline_bar)
        tvOutlineCurrent = contentView.findViewById(R.id.tv_outline_current)
        ivOutlineArrow = contentView.findViewById(R.id.iv_outline_arrow)
        flOutlineDropdown = contentView.findViewById(R.id.fl_outline_dropdown)
        viewOutlineScrim = contentView.findViewById(R.id.view_outline_scrim)
        llOutlinePanel = contentView.findViewById(R.id.ll_outline_panel)
        rvOutline = contentView.findViewById(R.id.rv_outline)
        setupOutlineRecyclerView()

        // 底部「更多官方笔记」入口
        contentView.findViewById<View>(R.id.ll_more_official_notes)?.let {
            MoreOfficialNotesFooterAdapter.bindEntry(it, "page_note_detail_smart")
        }

        // When the initial status is already done, the looping generation animation and its tip
        // are skipped.
        if (viewModel?.isInitialStatusDone == true) {
            // 初始状态已完成：不展示生成动画，改用透明背景的通用 loading
            pagLoading.gone()
            tvLoadingTip.gone()
            showLoading(bgColor = android.R.color.transparent)
        } else {
            pagLoading.setPath("assets://pag/ainote_audio_trans_loading.pag")
            pagLoading.setRepeatCount(-1)
            pagLoading.safePlay()
        }

        // 首次按当前主题初始化 Markdown 样式，主题变化时由 applyNoteTheme 重新应用
        initMarkdownStyle(NoteBackgroundManager.getNoteTheme())

        registerObservers()
        registerListeners()
    }

    private fun setupOutlineRecyclerView() {
        val ctx = context ?: return
        rvOutline.layoutManager = LinearLayoutManager(ctx)
        rvOutline.adapter = outlineAdapter
        // The clicked index is looked up in headingPositions. If there is no position yet, the
        // dropdown only closes and nothing scrolls.
        outlineAdapter.setOnItemClickListener { _, _, index ->
            val y = headingPositions.getOrNull(index)?.coerceAtLeast(0)
            if (y == null) {
                closeDropdown()
                return@setOnItemClickListener
            }
            // smoothScrollTo 期间 onScrollChange 会连发多次，在结束前固定高亮与 Y 对应 index
            pinnedHeadingUntilUptime = SystemClock.uptimeMillis() + 400L
            outlineAdapter.updateActiveIndex(index)
            closeDropdown()
            scrollContent.smoothScrollTo(0, y)
        }
    }

    /**
     * The PLAIN theme uses fixed line heights and spacing converted from px. Other themes set both
     * to zero and let CenteredLineHeightSpan control line height. For example, lineHeight("32px")
     * gives ParseUtil.parseDp("32px") in PLAIN and 0 otherwise.
     */
    private fun initMarkdownStyle(theme: String) {
        val isPlain = theme == "PLAIN"
        fun lineHeight(px: String) = if (isPlain) ParseUtil.parseDp(px) else 0

        val colorPrimary = Resource.getColor(
            if (isPlain) UiR.color.color_666666 else UiR.color.color_736B84
        )
        val paragraphFontSize = Resource.getSpDimens(UiR.dimen.sp_16)
        val titleFontColor = Resource.getColor(
            if (isPlain) UiR.color.color_191919 else UiR.color.color_36353D
        )

        // 复古线笔记：段落顶底间距 0，行距由 CenteredLineHeightSpan（dp43/dp2）控制，保证行心落在横线上
        val paragraphSpacing = if (isPlain) ParseUtil.parseDp("10px") else 0
        val titleSpacingBefore = if (isPlain) ParseUtil.parseDp("24px") else 0
        val titleSpacingAfter = if (isPlain) ParseUtil.parseDp("8px") else 0

        val markdownStyles = MarkdownStyles.getDefaultStyles()
        markdownStyles.paragraphStyle(
            ParagraphStyle()
                .fontColor(colorPrimary)
                .fontSize(paragraphFontSize)
                .lineHeight(lineHeight("32px"))
                .paragraphSpacing(paragraphSpacing)
        )
        // Only the level-one heading gets a coloured leading bar. PLAIN also gives it a tinted,
        // rounded, full-width background.
        val h1Style = titleStyle(UiR.dimen.sp_22, lineHeight("26px"), titleFontColor, titleSpacingBefore, titleSpacingAfter)
            .barColor(Resource.getColor(UiR.color.color_8474FF))
            .barWidth(ParseUtil.parseDp("3px"))
            .barCornerRadius(ParseUtil.parseDp("2px"))
            .barMarginEnd(ParseUtil.parseDp("8px"))
        if (isPlain) {
            h1Style.backgroundColor(Resource.getColor(UiR.color.color_F6F5FF))
            h1Style.backgroundCornerRadius(ParseUtil.parseDp("4px"))
            h1Style.backgroundPaddingHorizontal(ParseUtil.parseDp("8px"))
            h1Style.backgroundPaddingVertical(ParseUtil.parseDp("4px"))
            h1Style.backgroundFullWidth(true)
        }
        // Heading levels are indexed from 0 (h1) to 5 (h6); levels 3 to 5 share the same size and
        // line height.
        markdownStyles.setTitleStyle(0, h1Style)
        markdownStyles.setTitleStyle(1, titleStyle(UiR.dimen.sp_20, lineHeight("28px"), titleFontColor, titleSpacingBefore, titleSpacingAfter))
        markdownStyles.setTitleStyle(2, titleStyle(UiR.dimen.sp_16, lineHeight("24px"), titleFontColor, titleSpacingBefore, titleSpacingAfter))
        markdownStyles.setTitleStyle(3, titleStyle(UiR.dimen.sp_14, lineHeight("22px"), titleFontColor, titleSpacingBefore, titleSpacingAfter))
        markdownStyles.setTitleStyle(4, titleStyle(UiR.dimen.sp_14, lineHeight("22px"), titleFontColor, titleSpacingBefore, titleSpacingAfter))
        markdownStyles.setTitleStyle(5, titleStyle(UiR.dimen.sp_14, lineHeight("22px"), titleFontColor, titleSpacingBefore, titleSpacingAfter))
        tvMarkdown.init(markdownStyles, null)

        // 非经典主题还原默认行距，行高交给 CenteredLineHeightSpan
        if (!isPlain) {
            tvMarkdown.setLineSpacing(0f, 1f)
        }
        applyMarkdownSelectable()

        // 仅当已应用过主题且主题发生变化时，才用新样式重新渲染已有内容
        val prevTheme = appliedMarkdownTheme
        appliedMarkdownTheme = theme
        val md = viewModel?.smartNoteContent?.value
        // On the first call prevTheme is null, so nothing is re-rendered. A later switch, such as
        // PLAIN to LINED with note text present, sets the text again so the new styles take
        // effect.
        if (prevTheme != null && prevTheme != theme && !md.isNullOrBlank()) {
            tvMarkdown.setMarkdownText(md)
            applyMarkdownSelectable()
        }
        // Runs last, so the lined line height also covers text that was just re-rendered.
        applyLinedLineHeight()
    }

    /** 非经典主题：用 CenteredLineHeightSpan 统一行高，使文字对齐信纸横线 */
    private fun applyLinedLineHeight() {
        // PLAIN keeps the line heights from its styles. If the text is not Spannable, no span is
        // added.
        if (appliedMarkdownTheme == "PLAIN") return
        val spannable = tvMarkdown.text as? Spannable ?: return
        // Old spans are removed first, so repeated calls after re-rendering never stack several
        // line-height spans.
        spannable.getSpans(0, spannable.length, CenteredLineHeightSpan::class.java).forEach {
            spannable.removeSpan(it)
        }
        spannable.setSpan(
            CenteredLineHeightSpan(dp43, dp2),
            0, spannable.length,
            android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    /** 重新绑定可选中相关设置：长按、高亮色、MovementMethod 与焦点滚动 */
    private fun applyMarkdownSelectable() {
        // Removes any long-click listener, so a long press reaches the TextView's own text
        // selection.
        tvMarkdown.setOnLongClickListener(null)
        // 文字高亮色跟随主题的 textColorHighlight，取不到时用浅紫兜底
        val typedArr = tvMarkdown.context.obtainStyledAttributes(
            intArrayOf(android.R.attr.textColorHighlight)
        )
        // A value of 0 means the theme gives no highlight colour, and the fallback colour is used.
        val themeHighlight = typedArr.getColor(0, 0)
        // The TypedArray must be recycled after reading.
        typedArr.recycle()
        tvMarkdown.setHighlightColor(
            if (themeHighlight != 0) themeHighlight
            else Resource.getColor(UiR.color.color_F6F5FF)
        )
        // Every call sets the movement method again, so it is used together with each
        // setMarkdownText.
        tvMarkdown.movementMethod = SelectableLinkMovementMethod
        // 获得焦点时不让外层 ScrollView 自动滚动到该 view
        tvMarkdown.setRevealOnFocusHint(false)
    }

    /**
     * Only PLAIN and LINED are handled; any other theme leaves the backgrounds unchanged.
     */
    private fun modifyBackground(theme: String) {
        when (theme) {
            "PLAIN" -> {
                envelopeBg.gone()
                flMindmapCard.background = Resource.getDrawable(R.drawable.bg_smart_note_mindmap_plain)
                flOutlineBar.setBackgroundColor(Color.WHITE)
                llOutlinePanel.background = Resource.getDrawable(R.drawable.bg_white_bottom_12)
            }
            "LINED" -> {
                // The lined paper appears only once the content is visible, so it never shows
                // behind the loading or empty state. tryShowContent applies the theme again right
                // after making the content visible.
                if (scrollContent.visibility == View.VISIBLE) {
                    envelopeBg.visible()
                }
                flMindmapCard.background = Resource.getDrawable(R.drawable.bg_smart_note_mindmap_line)
                flOutlineBar.setBackgroundColor(Resource.getColor(UiR.color.color_F9F8FF))
                llOutlinePanel.background = Resource.getDrawable(R.drawable.bg_f9f8ff_bottom_12)
            }
        }
    }

    /**
     * Builds a heading style from a font-size resource. The line height and colour go to the
     * heading's inner paragraph style, and the spacing goes to the heading itself.
     */
    private fun titleStyle(
        @DimenRes fontSizeRes: Int,
        lineHeight: Int,
        fontColor: Int,
        spacingBefore: Int,
        spacingAfter: Int,
    ): TitleStyle = TitleStyle.create(Resource.getSpDimens(fontSizeRes))
        .sizeType(1)
        .paragraphSpacingBefore(spacingBefore)
        .paragraphSpacing(spacingAfter)
        .apply {
            paragraph().fontColor(fontColor).lineHeight(lineHeight)
        }

    private fun registerListeners() {
        // One scroll event does three things: it updates the shared audio-panel collapse state,
        // updates the outline highlight and moves the lined background offset.
        scrollContent.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            viewModel?.updateAudioPanelCollapsed(scrollY)
            updateScrollSpy(scrollY)
            // 信纸背景跟随滚动
            envelopeBg.setScrollOffset(scrollY)
        }

        ivExpand.setOnThrottleClickListener {
            // Without a mind map the button does nothing. Otherwise the node is serialized with
            // fastjson and passed to the mind-map route under "mindMapData".
            val node = viewModel?.mindMapContent?.value ?: return@setOnThrottleClickListener
            val data = JSON.toJSONString(node)
            activity?.also {
                Router.navigation(it, "/ainote/mindmap",
                    bundleOf("mindMapData" to data))
            }
        }

        // The bar toggles the dropdown; tapping the scrim always closes it.
        flOutlineBar.setOnThrottleClickListener {
            if (isDropdownOpen) closeDropdown() else openDropdown()
        }
        viewOutlineScrim.setOnClickListener { closeDropdown() }
    }

    /**
     * The panel height is capped after the next measure. While the panel is open, the bar shows
     * the generic label and the arrow is flipped.
     */
    private fun openDropdown() {
        isDropdownOpen = true
        flOutlineDropdown.visible()
        capPanelHeight()
        tvOutlineCurrent.text = getString(R.string.note_outline)
        ivOutlineArrow.rotation = 180f
    }

    /** 内容高度 < 上限时用内容高度，否则固定上限高度，RV 可正常滚动 */
    private fun capPanelHeight() {
        // Waits until pre-draw, when the measured height reflects the WRAP_CONTENT set by the
        // outline observer. A measured height above dp320 is fixed at dp320 so the list scrolls; a
        // height of 0 is left as it is. The cap remains until the next outline list resets the
        // height.
        OneShotPreDrawListener.add(rvOutline) {
            val rvH = rvOutline.measuredHeight
            if (rvH > 0) {
                rvOutline.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = if (rvH < dp320) rvH else dp320
                }
            }
        }
    }

    private fun closeDropdown() {
        // The guard makes this safe to call repeatedly, as item clicks and the empty-outline path
        // both do.
        if (!isDropdownOpen) return
        isDropdownOpen = false
        flOutlineDropdown.gone()
        ivOutlineArrow.rotation = 0f
        restoreBarTitle()
    }

    /** 恢复小标题栏为当前激活目录项名称 */
    private fun restoreBarTitle() {
        // Falls back from the active item's title, to the first title, to the generic label.
        val idx = outlineAdapter.activeIndex
        tvOutlineCurrent.text = viewModel?.noteOutline?.value?.getOrNull(idx)?.title
            ?: viewModel?.noteOutline?.value?.getOrNull(0)?.title
                    ?: getString(R.string.note_outline)
    }

    /**
     * 解析 Markdown 文本，计算每个目录标题在滚动内容中的像素位置。
     * 在 tvMarkdown 布局变更（文字更新、样式应用）后触发。
     */
    private fun computeHeadingPositions() {
        // Any missing input returns early and keeps the previous positions.
        val layout = tvMarkdown.layout ?: return
        val text = tvMarkdown.text?.toString() ?: return
        val outlines = viewModel?.noteOutline?.value ?: return
        if (outlines.isEmpty()) return

        val positions = mutableListOf<Int>()
        var searchFrom = 0
        // Titles are searched in outline order, and searchFrom moves past each match, so duplicate
        // titles map to their occurrences in turn.
        for (outline in outlines) {
            val lineStart = findHeadingOffset(text, outline.title, searchFrom)
            // A title that is not found takes the previous heading's position, or 0 when it is
            // first. This keeps the list the same length as the outline, so indexes still match
            // the adapter.
            if (lineStart < 0) {
                positions.add(positions.lastOrNull() ?: 0)
                continue
            }
            searchFrom = lineStart + outline.title.length

            val layoutLine = layout.getLineForOffset(lineStart)
            val layoutLineTop = layout.getLineTop(layoutLine)

            // getLineTop is relative to the text view, and adding tvMarkdown.top shifts it by the
            // view's offset within its parent.
            positions.add(layoutLineTop + tvMarkdown.top)
        }

        headingPositions = positions
        // 标题位置更新后立即刷新目录高亮
        updateScrollSpy(scrollContent.scrollY)
    }

    /**
     * 在文本中查找去除首尾空白后与 title 完全相同的一行，返回 title 在该行中的偏移。
     * 用整行匹配跳过散落在段落中间的同名关键字。
     */
    private fun findHeadingOffset(text: String, title: String, from: Int): Int {
        // Worked trace: for text "Intro\n  Goals \nbody", title "Goals" and from 0, the first line
        // fails. pos becomes 6, the line "  Goals " trims to a match, and the result is 6 + 2 = 8.
        var pos = from
        while (pos <= text.length) {
            val lineEnd = text.indexOf('\n', pos)
            val line = text.substring(pos, if (lineEnd < 0) text.length else lineEnd)
            val content = line.trim()
            if (content == title) {
                return pos + line.indexOf(title).coerceAtLeast(0)
            }
            // The last line has no newline, so the loop ends with break instead of moving pos
            // forward.
            pos = if (lineEnd < 0) break else lineEnd + 1
        }
        // 没有整行匹配时退回普通子串查找
        return text.indexOf(title, from)
    }

    /** 根据当前窗口顶部位置更新目录高亮 */
    private fun updateScrollSpy(scrollY: Int) {
        // Without positions there is nothing to highlight, and the pin from an outline click
        // suppresses updates until it expires.
        if (headingPositions.isEmpty()) return
        if (SystemClock.uptimeMillis() < pinnedHeadingUntilUptime) return

        // The search walks from the last heading backwards and picks the first heading at or above
        // viewportTop; if none qualifies, index 0 is used. For example, with positions [0, 600,
        // 1400] and scrollY + dp43 = 700, the active index is 1.
        val viewportTop = scrollY + dp43
        var active = 0
        for (i in headingPositions.indices.reversed()) {
            val y = headingPositions.getOrNull(i) ?: continue
            if (y <= viewportTop) {
                active = i
                break
            }
        }
        // RecyclerView 布局未结束时禁止 notify，避免 "RecyclerView is computing a layout" 崩溃
        if (!rvOutline.isComputingLayout()) {
            outlineAdapter.updateActiveIndex(active)
        }
        // 跟随当前目录同步写入收起条
        if (!isDropdownOpen) {
            val currentTitle = viewModel?.noteOutline?.value?.getOrNull(active)?.title
                ?: getString(R.string.note_outline)
            tvOutlineCurrent.text = currentTitle
        }
    }

    /**
     * Observers use the fragment's view lifecycle as owner, and each content handler runs its work
     * in a main-thread coroutine.
     */
    private fun registerObservers() {
        viewModel?.mindMapContent?.observe(viewLifecycleOwner) {
            lifecycleScope.launch(Dispatchers.Main) {
                mindMapReady = true
                if (it != null) {
                    flMindmapCard.visible()
                    mindMapView.setData(it)
                } else {
                    flMindmapCard.gone()
                }
                tryShowContent()
            }
        }

        viewModel?.smartNoteContent?.observe(viewLifecycleOwner) {
            lifecycleScope.launch(Dispatchers.Main) {
                smartNoteReady = true
                if (!it.isNullOrBlank()) {
                    // 先 invisible（占 layout 但不绘制），等 PreDraw 时再 visible 并关闭 loading，
                    // 避免 Markdown 渲染中间态被提前展示
                    tvMarkdown.invisible()
                    // tryShowContent runs before the text is set. Once both halves are ready, it
                    // stops the generation animation and shows the content. The general loading
                    // stays until the text view's pre-draw hides it.
                    tryShowContent()
                    tvMarkdown.setMarkdownText(it)
                    applyMarkdownSelectable()
                    // 新内容重新套用横线行高
                    applyLinedLineHeight()
                    OneShotPreDrawListener.add(tvMarkdown) {
                        tvMarkdown.visible()
                        hideLoading()
                    }
                } else {
                    // Blank text still counts as ready, so the empty view can appear once the mind
                    // map has also arrived.
                    tryShowContent()
                }
            }
        }

        // A missing or failed response starts no fetches, so the readiness flags stay false. On
        // success, the note text and the mind map are fetched in separate coroutines.
        viewModel?.noteDetailInfo?.observe(viewLifecycleOwner) { response ->
            if (response == null || !response.isSuccessful()) return@observe

            val bean = response.data ?: return@observe
            // 获取智能笔记内容（需在协程中执行）
            lifecycleScope.launch(Dispatchers.Main) {
                viewModel?.fetchSmartNote(bean.customPromptUrl)
            }

            // 获取思维导图数据（需在协程中执行）
            lifecycleScope.launch(Dispatchers.Main) {
                viewModel?.fetchMindMap(bean.summarizationUrl)
            }
        }

        viewModel?.noteBgTheme?.observe(viewLifecycleOwner) { theme ->
            applyNoteTheme(theme)
        }

        // A non-empty outline shows the bar and resets the list height to WRAP_CONTENT, so
        // capPanelHeight measures again. It also reserves dp43 of top padding so content starts
        // below the bar.
        viewModel?.noteOutline?.observe(viewLifecycleOwner) { outline ->
            if (!outline.isNullOrEmpty()) {
                flOutlineBar.visible()
                outlineAdapter.submitList(outline)
                rvOutline.updateLayoutParams<ViewGroup.LayoutParams> {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // 顶部为目录栏留出高度
                val toolbarExtra = dp43
                scrollContent.setPadding(
                    scrollContent.paddingLeft, toolbarExtra,
                    scrollContent.paddingRight, scrollContent.paddingBottom,
                )
            } else {
                flOutlineBar.gone()
                // The dropdown is closed before the bar's space is removed, so no dropdown is left
                // showing.
                closeDropdown()
                // 重置留白
                scrollContent.setPadding(
                    scrollContent.paddingLeft, 0,
                    scrollContent.paddingRight, scrollContent.paddingBottom,
                )
            }
        }
    }

    /**
     * Called from the theme observer and again from tryShowContent, in a fixed order: background,
     * padding, markdown styles, then scrollbar.
     */
    private fun applyNoteTheme(theme: String) {
        modifyBackground(theme)
        modifyPadding(theme)
        initMarkdownStyle(theme)
        val isPlain = theme == "PLAIN"
        scrollContent.applyNoteScrollbarThumb(isPlain)
    }

    /** 按是否有目录设置滚动区顶部留白 */
    private fun modifyPadding(theme: String) {
        // Left, right and bottom padding are set to zero; top padding depends only on whether an
        // outline exists. Themes other than PLAIN and LINED leave the padding unchanged.
        val hasOutline = !viewModel?.noteOutline?.value.isNullOrEmpty()
        val toolbarExtra = if (hasOutline) dp43 else 0

        when (theme) {
            "PLAIN" -> scrollContent.setPadding(0, toolbarExtra, 0, 0)
            "LINED" -> scrollContent.setPadding(0, toolbarExtra, 0, 0)
        }
    }

    @androidx.annotation.MainThread
    private fun tryShowContent() {
        // Both halves must have reported, in either order, before anything is revealed.
        if (!mindMapReady || !smartNoteReady) return
        hideGenerateLoading()

        val md = viewModel?.smartNoteContent?.value
        if (!md.isNullOrBlank()) {
            scrollContent.visible()
            // 笔记内容可见后应用笔记背景主题
            viewModel?.noteBgTheme?.value?.let { applyNoteTheme(it) }
        } else {
            // Blank note text shows the empty-state icon and tip in place of the content.
            showErrorView(
                UiR.drawable.ic_empty,
                "",
                getString(R.string.smart_note_empty_tip),
                false
            )
        }
    }

    private fun hideGenerateLoading() {
        pagLoading.stopAndReset()
        pagLoading.gone()
        tvLoadingTip.gone()
    }

    override fun onResume() {
        super.onResume()
        // Syncs the audio panel's collapse state with the current scroll position whenever the
        // fragment resumes.
        viewModel?.updateAudioPanelCollapsed(scrollContent.scrollY)
    }

    /**
     * State views such as loading and error are placed in the fragment's root view.
     */
    override fun getStateViewContainer(): ViewGroup? = view as? ViewGroup

    override fun getPageName(): String = "page_note_detail_smart"

}
