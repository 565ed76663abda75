/*
 * Turns an EditText into a mention editor, where each mentioned user shows as a coloured "@nick"
 * span followed by a space. The constructor attaches an input filter, a text watcher and a touch
 * listener to the field, and detach() removes them again. Typing "@" is swallowed and handed to
 * onAtInputListener, and the caller then adds users with syncMentionUsers or puts the "@" back
 * with onMentionCancelled. The isInserting flag is shared by the filter, the watcher and the
 * selection fix, so edits made here skip those hooks. mentionUsers is kept in step with the spans
 * in the text, is capped at five, and every change to it is reported through
 * onMentionUsersChanged.
 */
package com.tmall.common.community.mention

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

class MentionManager(
    private val editText: EditText
) {
    companion object {
        @JvmField
        val MENTION_COLOR = Color.parseColor("#4E67A4")
        private const val MAX_MENTION_USERS = 5
    }

    // 插入标志：防止递归
    private var isInserting = false
    /**
     * Holds the users whose spans are in the text, in insertion order, and never more than
     * MAX_MENTION_USERS; users are matched by havanaId throughout.
     */
    private val mentionUsers = mutableListOf<MentionUserInfo>()
    /**
     * Checked inside every posted runnable, because a runnable queued before detach() would
     * otherwise still edit the field or call the cleared callbacks.
     */
    var isDetached = false

    var onAtInputListener: (() -> Unit)? = null
    var onMentionUsersChanged: (() -> Unit)? = null

    fun isFull(): Boolean = mentionUsers.size >= MentionManager.MAX_MENTION_USERS

    /**
     * Returning "" drops the typed text and returning null accepts it unchanged.
     */
    private val mentionInputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (isInserting) return@InputFilter null
        // 只对“输入”操作生效
        val insertedText = source.subSequence(start, end).toString()
        // Deletions reach the filter with an empty source, so they pass through here untouched.
        if (insertedText.isEmpty()) return@InputFilter null

        // 检测输入了 @
        if (insertedText == "@" && dstart == dend) {
            // 触发拉起艾特列表的方法（在主线程安全执行）
            editText.post {
                if (this.isDetached) return@post
                onAtInputListener?.invoke()
            }
            // 暂不插入 @
            return@InputFilter ""
        }

        // 光标在 @xxx 中间输入时，把文字挪到 Span 之后
        if (dstart == dend && dest != null) {
            val spans = dest.getSpans(dstart, dstart, MentionSpan::class.java) ?: emptyArray()
            for (span in spans) {
                val spanStart = dest.getSpanStart(span)
                val spanEnd = dest.getSpanEnd(span)
                // Only a cursor strictly inside the span counts; typing at either edge is allowed
                // and, with SPAN_EXCLUSIVE_EXCLUSIVE, does not grow the span.
                if (dstart > spanStart && dstart < spanEnd) {
                    // The insert is posted because the filter cannot edit dest itself; isInserting
                    // lets it pass this filter. Example: span "@Tom" at 0..4, typing "x" at 2
                    // gives "@Tomx" with the cursor at 5.
                    editText.post {
                        if (this.isDetached) return@post
                        isInserting = true
                        try {
                            val editable = editText.text ?: return@post
                            val insertPos = editable.getSpanEnd(span)
                            if (insertPos < 0 || insertPos > editable.length) return@post
                            editable.insert(insertPos, insertedText)
                            editText.setSelection(
                                (insertPos + insertedText.length).coerceAtMost(editable.length)
                            )
                        } finally {
                            isInserting = false
                        }
                    }
                    return@InputFilter ""
                }
            }
        }
        null
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (isInserting) return
            // Every pure deletion, whether backspace, cut or selection delete, goes to
            // handleDeleteAt, which looks for a span that is now shorter than it should be.
            if (before > 0 && count == 0) {
                handleDeleteAt()
            }
        }
        override fun afterTextChanged(s: Editable?) {}
    }

    // 光标点击监听器
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            // Posted so it runs after the EditText has placed the cursor for this tap; returning
            // false keeps the normal touch handling.
            editText.post { adjustSelectionIfInsideSpan() }
        }
        false
    }

    // 隐藏关闭状态的处理
    @SuppressLint("ClickableViewAccessibility")
    fun detach() {
        isDetached = true
        onAtInputListener = null
        onMentionUsersChanged = null

        editText.removeTextChangedListener(textWatcher)

        // Removes only this manager's filter, matched by identity, and keeps any other filters on
        // the field.
        val filters = editText.filters?.filter { it !== mentionInputFilter }?.toTypedArray() ?: emptyArray()
        editText.filters = filters

        editText.setOnTouchListener(null)
    }

    // 统一添加监听器的方法
    init {
        // Property initializers and this block run in declaration order, so the block must stay
        // below the filter, watcher and touch listener, or it would register nulls. It appends to
        // the existing filters instead of replacing them.
        val currentFilters = editText.filters?.toMutableList() ?: mutableListOf()
        currentFilters.add(mentionInputFilter)
        editText.filters = currentFilters.toTypedArray()
        editText.addTextChangedListener(textWatcher)
        editText.setOnTouchListener(touchListener)
    }

    /**
     * 光标/选区防进入 Span 内部
     */
    fun adjustSelectionIfInsideSpan() {
        if (isInserting) return

        val editable = editText.text ?: return
        val start = editText.selectionStart

        // 只处理单点光标
        if (start != editText.selectionEnd) return

        val spans = editable.getSpans(start, start, MentionSpan::class.java)

        if (spans.isNullOrEmpty()) return

        for (span in spans) {
            val spanStart = editable.getSpanStart(span)
            val spanEnd = editable.getSpanEnd(span)

            // A cursor on either edge of the span is left where it is.
            if (start > spanStart && start < spanEnd) {
                // 点在 @xxx 中间，移动到末尾
                editText.setSelection(spanEnd)
                return
            }
        }
    }

    /**
     * 同步选中的 @ 用户并在 EditText 中插入
     */
    fun syncMentionUsers(
        users: List<MentionUserInfo>
    ) {
        val usersSet = users.mapNotNull { it.havanaId }.toSet()
        var changed = false
        var removed = false
        var countAfterRemoval = mentionUsers.size

        // Suppresses handleDeleteAt and the filter while spans are deleted and new ones inserted
        // below.
        isInserting = true
        try {
            // Removal runs first, so slots freed under the five-user cap can be used by the
            // inserts.
            removed = removeUnselectedMentionUsers(usersSet)
            countAfterRemoval = mentionUsers.size
            val inserted = insertMissingMentionUsers(users)

            changed = inserted || removed
        } catch (e: Exception) {
            // If insertion throws, the removals and any users already inserted are reported as a
            // change.
            changed = removed || mentionUsers.size != countAfterRemoval
        } finally {
            isInserting = false
        }
        if (changed) {
            onMentionUsersChanged?.invoke()
        }
    }

    /**
     * 插入未插入的 @ 用户
     */
    fun insertMissingMentionUsers(
        users: List<MentionUserInfo>
    ): Boolean {
        var changed = false
        users.forEach { user ->
            if (mentionUsers.size >= MentionManager.MAX_MENTION_USERS) return@forEach
            val exists = mentionUsers.any { it.havanaId == user.havanaId }
            if (exists) return@forEach

            val nickName = user.nickName ?: return@forEach
            val id = user.havanaId ?: return@forEach
            val mentionText = "@$nickName"
            val editable = editText.text
            // New mentions go in at the cursor start; -1 (no selection) becomes 0.
            val insertPos = editText.selectionStart.coerceAtLeast(0)

            // 插入文字
            editable.insert(insertPos, "$mentionText ")
            // 设置 Span
            val span = MentionSpan(id, nickName, MENTION_COLOR)
            // Example: nick "Ann" at position 3 gives "@Ann " at 3..8, a span over 3..7 and the
            // cursor at 8.
            editable.setSpan(
                span,
                insertPos,
                insertPos + mentionText.length, // 注意这里，只到 @xxx 结束，不包括空格
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 移动光标到空格后
            editText.setSelection(
                (insertPos + mentionText.length + 1).coerceAtMost(editable.length)
            )
            mentionUsers.add(user)
            changed = true
        }
        return changed
    }

    /**
     * 删除未选中的用户
     */
    fun removeUnselectedMentionUsers(
        selectedUserIds: Set<String>
    ): Boolean {
        val editable = editText.text ?: return false
        var changed = false

        val spans = editable.getSpans(0, editable.length, MentionSpan::class.java)
        // Deleting from the last span backwards keeps the stored starts of earlier spans valid.
        spans?.sortedByDescending { editable.getSpanStart(it) }?.forEach { span ->
            if (selectedUserIds.contains(span.userId)) return@forEach // 保留选中的
            val start = editable.getSpanStart(span)
            var end = editable.getSpanEnd(span)
            if (start < 0 || end < 0 || start >= end) return@forEach // 数据无效则跳过
            editable.removeSpan(span)

            // Removes the trailing space that insertMissingMentionUsers added, so no double space
            // is left behind.
            if (editable.getOrNull(end) == ' ') {
                end += 1
            }
            editable.delete(start, end.coerceAtMost(editable.length))
            changed = true
        }

        changed = removeUsersNotIn(selectedUserIds) || changed
        return changed
    }

    /**
     * Drops the users whose havanaId is not among [ids]; users with a null havanaId are never
     * removed here. Returns whether any was dropped.
     */
    private fun removeUsersNotIn(ids: Set<String>): Boolean = mentionUsers.removeAll { user ->
        user.havanaId?.let { it !in ids } == true
    }

    /**
     * 处理删除 @ 的逻辑
     */
    fun handleDeleteAt() {
        val editable = editText.text ?: return
        if (editable.isEmpty() && mentionUsers.isEmpty()) return
        val spans = editable.getSpans(0, editable.length, MentionSpan::class.java) ?: emptyArray()
        // A span whose whole text was deleted is dropped by the text, so its user goes too.
        if (removeUsersNotIn(spans.map { it.userId }.toSet())) {
            onMentionUsersChanged?.invoke()
        }
        if (spans.isEmpty()) return
        // 遍历每个 Span，检查那个span 是否被“部分删除”
        for (span in spans) {
            val start = editable.getSpanStart(span)
            val end = editable.getSpanEnd(span)
            if (start < 0 || end < 0) continue

            // A span of "@Ann" has length 4; a backspace at its last character leaves it 0..3,
            // length 3, so the remaining "@An" is deleted and Ann is dropped from the list.
            val spanLength = end - start
            val allowedLength = ("@" + span.nickName).length
            // 如果删除的字符数 < 整个 span 长度，说明是“删一半”
            if (spanLength != allowedLength) {
                isInserting = true
                try {
                    // 取消span效果
                    editable.removeSpan(span)
                    // 同时删除断载的文字
                    val safeStart = start.coerceAtMost(editable.length)
                    val safeEnd = end.coerceAtMost(editable.length)
                    if (safeStart < safeEnd) {
                        editable.delete(safeStart, safeEnd)
                    }
                    // 同步更新列表
                    val removed = mentionUsers.removeAll {
                        it.havanaId == span.userId
                    }
                    if (removed) {
                        onMentionUsersChanged?.invoke()
                    }
                } catch (e: Exception) {

                } finally {
                    isInserting = false
                }
                // Only the first span that no longer matches its length is handled on each
                // deletion.
                return // 一次只处理一个
            }
        }
    }

    /**
     * 恢复 @ 用户
     */
    fun restoreMentionUsers(
        users: List<MentionUserInfo>,
        mentionItems: List<MentionItemParam>
    ) {
        val editable = editText.text ?: return
        var changed = false

        for (item in mentionItems) {
            if (mentionUsers.size >= MentionManager.MAX_MENTION_USERS) break
            // Reattaches spans to text that already holds the mentions, using saved offsets; no
            // text is inserted, and items with no matching user are skipped.
            val user = users.find { it.havanaId == item.havanaId } ?: continue
            val exists = mentionUsers.any { it.havanaId == user.havanaId }
            if (exists) continue

            val id = user.havanaId ?: continue
            val nick = user.nickName ?: continue
            val start = item.startIndex
            val end = start + item.length
            // Offsets that fall outside the current text are ignored instead of throwing.
            if (start < 0 || end <= start || end > editable.length) continue

            editable.setSpan(
                MentionSpan(id, nick, MENTION_COLOR),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            mentionUsers.add(user)
            changed = true
        }

        if (changed) {
            onMentionUsersChanged?.invoke()
        }
    }

    /**
     * 取消 @
     */
    fun onMentionCancelled() {
        // Puts back the "@" that the filter swallowed; isInserting lets it through the filter
        // instead of opening the list again.
        isInserting = true
        try {
            val editable = editText.text ?: return
            val insertPos = editText.selectionStart.coerceAtLeast(0)
            editable.insert(insertPos, "@")
            editText.setSelection(
                (insertPos + 1).coerceAtMost(editable.length)
            )
        } finally {
            isInserting = false
        }

    }

    /**
     * 获取 @ 列表
     */
    fun getMentionList(
        finalContent: String,
        prefixLength: Int = 0
    ): List<MentionItemParam> {
        val editable = editText.text ?: return emptyList()
        val spans = (editable.getSpans(0, editable.length, MentionSpan::class.java) ?: return emptyList())
            .sortedBy { editable.getSpanStart(it) }

        // Offsets are computed in finalContent, which can differ from the field text; prefixLength
        // skips text placed before it.
        var searchStart = prefixLength.coerceAtLeast(0)
        return spans.mapNotNull { span ->
            val mentionText = "@${span.nickName}"
            // searchStart moves past each match, so two mentions of the same nickname get
            // different occurrences. Example: prefixLength 5 and "Hi!! @Ann x" give @Ann at 5,
            // length 4, and the next search starts at 9.
            val position = finalContent.indexOf(mentionText, searchStart,)
            if (position >= 0) {
                searchStart = position + mentionText.length

                MentionItemParam(
                    havanaId = span.userId,
                    startIndex = position,
                    length = mentionText.length
                )
            } else {
                null
            }
        }.sortedBy { it.startIndex }
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    fun getMentionUsers(): List<MentionUserInfo> = mentionUsers.toList()
}
