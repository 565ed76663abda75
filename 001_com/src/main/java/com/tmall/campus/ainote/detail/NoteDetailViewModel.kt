/*
 * Backs the AI note detail screen. It loads note metadata through AINoteRepository, then downloads
 * the JSON result files for the smart note, transcript, chapters and mind map from their URLs.
 * Each file is parsed on Dispatchers.IO and posted into its own LiveData. isInitialStatusDone is
 * shared by every fetch method and decides whether a blank URL clears the current content or
 * leaves it as it is. Playback position and seek or jump requests pass between views through the
 * LiveData and the one-slot SharedFlows. Audio panel collapse follows scroll distance with a
 * different threshold in each direction.
 */
package com.tmall.campus.ainote.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.tmall.campus.ainote.R
import com.tmall.campus.ainote.api.AINoteRepository
import com.tmall.campus.ainote.bean.AINoteItem
import com.tmall.campus.ainote.bean.AutoChaptersResponse
import com.tmall.campus.ainote.bean.ChapterItem
import com.tmall.campus.ainote.bean.CustomPromptResponse
import com.tmall.campus.ainote.bean.MindMapNode
import com.tmall.campus.ainote.bean.SimpleResponse
import com.tmall.campus.ainote.bean.SummarizationResponse
import com.tmall.campus.ainote.bean.TranscriptResponse
import com.tmall.campus.ainote.bean.TranscriptWord
import com.tmall.campus.and.share.cipher.ShareCipherInfo
import com.tmall.campus.and.share.cipher.ShareCipherService
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.bean.BaseResponse
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.ui.util.Resource
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

class NoteDetailViewModel : ViewModel() {

    // 笔记详情
    val noteDetailInfo = MutableLiveData<BaseResponse<AINoteItem>>()
    // 原始文本
    val transcriptItems = MutableLiveData<List<TranscriptItem>>()
    // Markdown 笔记
    val smartNoteContent = MutableLiveData<String>()
    // 思维导图
    val mindMapContent = MutableLiveData<MindMapNode?>()
    // 智能章节
    val chapterItems = MutableLiveData<List<ChapterItem>>()
    // 用于设置 Markdown 渲染背景
    val noteBgTheme = MutableLiveData<String>()

    /** 为 true 时，数据地址为空也会推送空内容 */
    var isInitialStatusDone: Boolean = false

    // 当前播放位置（毫秒），初始为 -1
    val playbackPositionMs = MutableLiveData<Long>(-1L)

    // 请求跳转到的播放位置（毫秒）
    val seekRequestMs = MutableSharedFlow<Long>(extraBufferCapacity = 1)

    // 原文跳转
    val transcriptJumpMs = MutableSharedFlow<Long>(extraBufferCapacity = 1)

    // 大纲
    val noteOutline = MutableLiveData<List<OutlineHeading>>()

    // true 表示音频面板已收起；默认展开
    val audioPanelCollapsed = MutableLiveData<Boolean>(false)

    // 根据滚动距离更新音频面板的收起状态
    fun updateAudioPanelCollapsed(scrollY: Int) {
        // Collapse uses hysteresis. While expanded, the panel collapses once scrollY passes
        // AUDIO_PANEL_COLLAPSE_ENTER_PX. While collapsed, the threshold is 0, so the panel expands
        // again only when scrollY returns to 0 or less.
        val collapsed = audioPanelCollapsed.value == true
        val enterPx = if (collapsed) 0 else AUDIO_PANEL_COLLAPSE_ENTER_PX
        val next = scrollY > enterPx
        // Skipping an unchanged state avoids notifying observers on every scroll event.
        if (collapsed == next) return
        audioPanelCollapsed.value = next
    }

    suspend fun getAINoteDetail(noteId: Long) {
        AINoteRepository.getNoteDetail(noteId)
            .also {
                // A null repository result is still posted, as a BaseResponse with null code,
                // message and data, so observers always receive a value.
                noteDetailInfo.postValue(
                    BaseResponse(
                        it?.code,
                        it?.message,
                        it?.data
                    )
                )
            }
    }

    suspend fun sharePostToCommunity(noteId: Long): BaseResponse<SimpleResponse?>? {
        // campusId is null when no campus is set or the stored id is not numeric.
        val campusId = SchoolUtils.getCampusId()?.toLongOrNull()
        val filter = mapOf("noteId" to noteId.toString())
        // For noteId 42 this produces {"noteId":"42"}, with the id as a string.
        val filterJsonStr = JSON.toJSONString(filter)
        return AINoteRepository.sharePostPublish(campusId, filterJsonStr)
    }

    suspend fun createShareCipher(
        businessType: String,
        originalUrl: String?,
        businessParam: String?,
    ): ShareCipherInfo? = withContext(Dispatchers.IO) {
        // The execute call blocks, which is why this runs on the IO dispatcher. Any exception, as
        // well as a missing call or body, ends up as null.
        runCatching {
            APICenter.get().create<ShareCipherService>(ShareCipherService::class.java)
                .cipherCreate(businessType, originalUrl, businessParam)
                ?.execute()
                ?.body()
        }.getOrNull()
    }

    /** 将多棵子树聚合为根下的并列分支；去掉仅空白标题的无效条目 */
    fun buildMindMapRoot(nodes: List<MindMapNode>?): MindMapNode? {
        // A null list is treated as empty. Entries whose title is null or only whitespace are
        // dropped before grouping.
        val nonBlankRoots = nodes?.filter { !it.title.isNullOrBlank() }.orEmpty()
        if (nonBlankRoots.isEmpty()) return null
        // 同名标题合并，保留子节点更多的一棵，再挂到统一的根节点下
        val dedup =
            nonBlankRoots
                .groupBy { it.title?.trim() }
                .values
                .mapNotNull { branch -> branch.maxByOrNull { it.topic?.size ?: 0 } }
        // Grouping trims titles, so "A" and " A" merge. Among equal titles, maxByOrNull keeps the
        // first branch with the most topic children. If only one branch remains, it is returned as
        // the root itself, without the resource-titled wrapper.
        if (dedup.size == 1) return dedup.first()
        return MindMapNode(
            Resource.getString(R.string.mind_map_outline_root),
            dedup
        )
    }

    /** 删除笔记，成功返回 true */
    suspend fun deleteNote(noteId: Long): Boolean {
        val response = AINoteRepository.deleteNote(noteId)
        // The result is true only when data.success is exactly true. A null response or null data
        // gives false.
        return response?.data?.success == true
    }

    /**
     * 收藏笔记
     * @return 成功时返回收藏记录 id，失败返回 null
     */
    suspend fun collectNote(noteId: Long): Long? {
        val response = AINoteRepository.collectNote(noteId)
        // Even when the response succeeds, the result can be null if data or its id is missing.
        return if (response?.isSuccessful() == true) {
            response.data?.id
        } else null
    }

    /**
     * 取消收藏笔记
     * @return 成功返回 true
     */
    suspend fun unCollectNote(collectedNoteId: Long): Boolean {
        val response = AINoteRepository.unCollectNote(collectedNoteId)
        return response?.isSuccessful() == true
    }

    // 下载地址对应的文本内容
    fun downloadText(url: String): String {
        // This blocks on network I/O, so every caller wraps it in withContext(Dispatchers.IO).
        // Exceptions propagate and are caught by each caller's runCatching.
        val conn = URL(url).openConnection()
        // A connection that is not HTTP yields an empty string instead of being read.
        if (conn !is HttpURLConnection) return ""
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        // The whole body is read as UTF-8 text, with 15-second connect and read timeouts.
        return conn.inputStream.use { it.reader(Charsets.UTF_8).readText() }
    }

    // 智能 Markdown 笔记
    suspend fun fetchSmartNote(url: String?) {
        // Before isInitialStatusDone is set, a blank URL leaves the previous content untouched.
        // After it is set, the content is cleared.
        if (url.isNullOrBlank()) {
            if (isInitialStatusDone) {
                smartNoteContent.postValue("")
                noteOutline.postValue(emptyList())
            }
            return
        }
        // A failed download or parse becomes "", so both the note and the outline are cleared
        // rather than left stale.
        val md = withContext(Dispatchers.IO) {
            runCatching {
                val parsed = JSON.parseObject(downloadText(url), CustomPromptResponse::class.java)
                if (parsed == null) "" else buildSmartNoteMarkdown(parsed)
            }.getOrDefault("")
        }
        smartNoteContent.postValue(md)
        // The outline is taken from the same string that was posted, so the headings always match
        // the rendered note.
        noteOutline.postValue(parseOutlineHeadings(md))
    }

    /** 提取 Markdown 标题：跳过 ``` / ~~~ 代码块内的 # */
    fun parseOutlineHeadings(markdown: String): List<OutlineHeading> {
        val result = mutableListOf<OutlineHeading>()
        var codeFence = false
        var tildeFence = false
        // ATX：1～6 个 # + 1 个或多个空白 + 正文；可选行尾 # 装饰
        val headingRegex = Regex("^\\s{0,3}(#{1,6})\\s+(.+?)\\s*#*\\s*$")
        for (line in markdown.lines()) {
            val trimmed = line.trimStart()
            when {
                // A line opening with ~~~ or ``` switches its own fence state and is itself
                // skipped. For example, "```kotlin", "# x", "```" hides "# x" from the outline.
                trimmed.startsWith("~~~") -> { tildeFence = !tildeFence; continue }
                trimmed.startsWith("```") -> { codeFence = !codeFence; continue }
                codeFence || tildeFence -> continue
            }
            // For "## Intro ##", group 1 is "##", giving level 2, and the lazy group 2 stops
            // before the closing hashes, giving "Intro". "#Intro" has no space after the hash, so
            // it does not match.
            headingRegex.matchEntire(line)?.let { m ->
                val level = m.groupValues.getOrNull(1).orEmpty().length
                val text = m.groupValues.getOrNull(2).orEmpty().trim()
                if (text.isNotBlank()) result.add(OutlineHeading(level, text))
            }
        }
        return result
    }

    fun buildSmartNoteMarkdown(parsed: CustomPromptResponse): String {
        // If several prompts share a name, associateBy keeps the last one.
        val byName = parsed.customPrompt.orEmpty().associateBy { it.name }
        // A missing or blank title-summary falls back to the string resource.
        val summaryTitle = byName["title-summary"]?.result?.takeIf { it.isNotBlank() }
            ?: Resource.getString(R.string.note_detail_summary_title)
        val textSummary = byName["text-summary"]?.result
        val mindNote = byName["mind-note"]?.result
        return buildString {
            // The summary section is written whenever text-summary is non-null, even if it is
            // empty. For title T and body B the output starts with "## T\n\nB\n\n", and mind-note
            // text follows unchanged.
            textSummary?.let { body ->
                append("## ")
                append(summaryTitle)
                append("\n\n")
                append(body)
                append("\n\n")
            }
            if (mindNote != null) {
                append(mindNote)
            }
        }
    }

    // 原文
    suspend fun fetchTranscript(url: String?) {
        if (url.isNullOrBlank()) {
            if (isInitialStatusDone) transcriptItems.postValue(emptyList())
            return
        }
        val items = withContext(Dispatchers.IO) {
            runCatching {
                // A null response, transcription or paragraph list gives an empty list.
                JSON.parseObject(downloadText(url), TranscriptResponse::class.java)
                    ?.transcription
                    ?.paragraphs
                    ?.map { para ->
                        val words = para.words ?: emptyList()
                        val segments = splitWordsIntoSegments(words)
                        // The speaker label appends the speakerId, or nothing when it is null. The
                        // paragraph start is its first word's start, or 0 when there are no words.
                        // The text is all word texts joined without separators.
                        TranscriptItem(
                            "发言人${para.speakerId ?: ""}",
                            words.firstOrNull()?.start ?: 0L,
                            words.joinToString("") { it.text ?: "" },
                            segments,
                        )
                    }
                    ?: emptyList()
            }.getOrDefault(emptyList())
        }
        transcriptItems.postValue(items)
    }

    // 章节
    suspend fun fetchChapters(url: String?) {
        if (url.isNullOrBlank()) {
            if (isInitialStatusDone) chapterItems.postValue(emptyList())
            return
        }
        val chapters = withContext(Dispatchers.IO) {
            runCatching {
                // A null autoChapters gives an empty list, and parse failures do the same.
                JSON.parseObject(downloadText(url), AutoChaptersResponse::class.java)
                    ?.autoChapters
                    ?: emptyList()
            }.getOrDefault(emptyList())
        }
        chapterItems.postValue(chapters)
    }

    // 思维导图
    suspend fun fetchMindMap(url: String?) {
        if (url.isNullOrBlank()) {
            if (isInitialStatusDone) mindMapContent.postValue(null)
            return
        }
        val tree = withContext(Dispatchers.IO) {
            runCatching {
                // A parse failure gives null, which clears the mind map just as a blank URL does
                // after the initial status.
                JSON.parseObject(downloadText(url), SummarizationResponse::class.java)
                    ?.summarization
                    ?.mindMapSummary
                    ?.let { buildMindMapRoot(it) }
            }.getOrNull()
        }
        mindMapContent.postValue(tree)
    }

    // 编辑标题和课程
    suspend fun editNoteTitleInfo(noteId: Long, title: String?, courseName: String?): Boolean {
        val response = AINoteRepository.editNoteTitleInfo(noteId, title, courseName)
        return response?.isSuccessful() == true
    }

    // 编辑笔记权限
    suspend fun editNotePermission(noteId: Long, visibility: Int): Boolean {
        val response = AINoteRepository.editNotePermission(noteId, visibility)
        // This checks data.success, whereas editNoteTitleInfo checks response.isSuccessful().
        return response?.data?.success == true
    }

    /**
     * 将词序列按中英文标点切分为子段。
     *
     * 末尾未以标点结尾的剩余词也作为一段。
     */
    fun splitWordsIntoSegments(words: List<TranscriptWord>): List<TranscriptSubSegment> {
        val sentenceEnders = charArrayOf('。', '，', '！','？', '；', '、', '：', ',', '.', '!', '?', ';', ':')
        val result = mutableListOf<TranscriptSubSegment>()
        val buffer = mutableListOf<TranscriptWord>()

        for (word in words) {
            buffer.add(word)
            val wordText = word.text ?: ""
            // Only the last character of a word is checked, and a word with null text never ends a
            // segment. For the words "你好", "，", "世界", the result is "你好，", spanning from the start
            // of 你好 to the end of ，, followed by a trailing "世界".
            if (wordText.isNotEmpty() && wordText.last() in sentenceEnders) {
                // buffer.toList() takes a snapshot because the buffer is cleared immediately after
                // the segment is added.
                result.add(
                    TranscriptSubSegment(
                        buffer.joinToString("") { it.text ?: "" },
                        buffer.first().start ?: 0L,
                        buffer.last().end ?: 0L,
                        buffer.toList(),
                    )
                )
                buffer.clear()
            }
        }
        // Words left over after the last punctuation mark form the final segment. An empty input
        // returns an empty list.
        if (buffer.isNotEmpty()) {
            result.add(
                TranscriptSubSegment(
                    buffer.joinToString("") { it.text ?: "" },
                    buffer.first().start ?: 0L,
                    buffer.last().end ?: 0L,
                    buffer.toList(),
                )
            )
        }
        return result
    }

    companion object {
        /** 展开态下滚动超过该距离后收起音频面板 */
        val AUDIO_PANEL_COLLAPSE_ENTER_PX: Int by lazy {
            // The dimension is resolved on first access, and toInt() truncates any fractional
            // pixels.
            Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_48).toInt()
        }
    }
}
