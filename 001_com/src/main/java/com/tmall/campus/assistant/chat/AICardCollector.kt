/*
 * Splits chat text into plain-text and card segments, where a card is one of the markers listed in
 * CardViewProvider.supportCards. getTextComponents parses a complete string in one pass and keeps
 * no state. process handles text that arrives in chunks. From the first '<' it buffers the chunk,
 * and startMatch narrows the candidate cards one character at a time across calls, using
 * currMatchedIndex as the offset into the cards. When a card completes or every candidate fails,
 * process emits the text before '<', a card result and the buffered remainder, then reset clears
 * the state. The object holds one shared state, so chunks from different streams must not
 * interleave.
 */
package com.tmall.campus.assistant.chat

import androidx.annotation.Keep
import com.tmall.campus.assistant.chat.card.CardViewProvider

/**
 * @Title: AICardCollector
 * @Description: AI卡片信息整理
 */
object AICardCollector {
    // 记录当前匹配的字符游标
    private var currMatchedIndex: Int = 0

    // 是否进入字符匹配（前一个char字符为< 又没有被卡片收编的）
    private var isInMatchMode = false
    /**
     * Latest chunk being matched: on the first chunk it starts at the '<', and on later chunks it
     * is the whole chunk.
     */
    private var currMatchingStr: String = ""

    // 匹配到的卡片列表
    private val currMatchingCards = mutableListOf<String>()
    /**
     * Set once a card completes or all candidates fail; process then emits its results and calls
     * reset.
     */
    private var isMatchCompleted = false

    /**
     * Text buffered from the '<' onward while matching; after a completed match it holds only what
     * follows the card.
     */
    private var pendingText: String = ""

    /**
     * Card found by startMatch; it stays null when matching ends without a card.
     */
    private var matchedCardType: String? = null

    private var pendingCardType: String? = null

    /**
     * A single output segment, either text or a card type; isText also rejects blank text, so a
     * whitespace-only segment counts as neither.
     */
    @Keep
    data class CardMatchResult(
        var text: String?,
        val matchCardType: String? = null
    ) {
        fun isText(): Boolean {
            if (text?.trim()?.isNullOrEmpty() == false && matchCardType == null) {
                return true
            }
            return false
        }

        fun isCard(): Boolean {
            return text.isNullOrEmpty() && matchCardType != null
        }
    }


    /**
     * Works on a complete string: text between '<' positions becomes text segments, and at each
     * '<' the longest supported card that matches there is taken. Example with card "<a>":
     * "hi<a>x<" gives "hi", card "<a>", "x", "<". With no supported cards, or on any exception,
     * the whole text comes back as one text segment; null or empty text gives an empty list.
     */
    fun getTextComponents(text: String?): ArrayList<CardMatchResult> {
        val components = arrayListOf<CardMatchResult>()
        if (text.isNullOrEmpty()) return components
        try {
            val supportCards = CardViewProvider.supportCards
            if (supportCards.isEmpty()) {
                components.add(CardMatchResult(text))
                return components
            }

            // 按长度降序排列，优先匹配长卡片
            val sortedCards = supportCards.sortedByDescending { it.length }
            var currentIndex = 0
            val textLength = text.length

            while (currentIndex < textLength) {
                // 查找下一个<的位置
                val nextStartTag = text.indexOf('<', currentIndex)
                if (nextStartTag == -1) {
                    // 没有更多卡片，将剩余文本作为文本内容
                    if (currentIndex < textLength) {
                        components.add(CardMatchResult(text.substring(currentIndex)))
                    }
                    break
                }

                // 处理<之前的普通文本
                if (nextStartTag > currentIndex) {
                    components.add(CardMatchResult(text.substring(currentIndex, nextStartTag)))
                }

                // 尝试匹配卡片
                var matchedCard: String? = null
                var matchedLength = 0
                for (card in sortedCards) {
                    val cardLength = card.length
                    // 确保不会超出文本长度
                    if (nextStartTag + cardLength > textLength) {
                        continue
                    }

                    // 逐字符匹配
                    var isMatch = true
                    for (i in 0 until cardLength) {
                        val textChar = text[nextStartTag + i]
                        val cardChar = card[i]

                        if (textChar != cardChar) {
                            isMatch = false
                            break
                        }
                    }

                    if (isMatch) {
                        matchedCard = card
                        matchedLength = cardLength
                        // The first match is the longest one, because of the descending sort.
                        break
                    }
                }

                if (matchedCard != null) {
                    // 找到匹配的卡片
                    components.add(CardMatchResult(null, matchedCard))
                    currentIndex = nextStartTag + matchedLength
                } else {
                    // 没找到匹配的卡片，将<作为普通文本
                    components.add(CardMatchResult("<"))
                    // An unmatched '<' becomes its own segment and scanning resumes after it, so a
                    // later '<' can still start a card.
                    currentIndex = nextStartTag + 1
                }
            }

            return components
        } catch (e: Exception) {
            components.clear()
            components.add(CardMatchResult(text))
            return components
        }
    }

    /**
     * Streaming entry point, called once per chunk. Example with card "<ab>": process("hi<a")
     * returns "hi" and buffers "<a"; process("b>x") then returns card "<ab>" followed by "x". Null
     * or empty input is returned unchanged as a text result.
     */
    fun process(text: String?): List<CardMatchResult> {
        val results = mutableListOf<CardMatchResult>()
        if (text.isNullOrEmpty()) {
            results.add(CardMatchResult(text))
            return results
        }
        // Passes text straight through while a completed match has not yet been reset.
        if (isMatchCompleted) {
            // 后续的文本直接放出去
            results.add(CardMatchResult(text))
            return results
        }
        var outText: String? = null
        if (!isInMatchMode) {
            val matchIndex = text.indexOf('<')
            if (matchIndex != -1) {
                isInMatchMode = true
                if (matchIndex > 0) {
                    outText = text.substring(0, matchIndex)
                }
                currMatchingStr = text.substring(matchIndex)
                // Candidates are loaded once per match, longest first, and startMatch then narrows
                // them.
                if (currMatchingCards.isEmpty()) {
                    val supportCards = CardViewProvider.supportCards
                    currMatchingCards.addAll(supportCards.sortedByDescending { it.length })
                }
            } else {
                // 没有<，直接输出当前文本
                results.add(CardMatchResult(text))
                return results
            }
        } else {
            // Already matching, so the whole chunk continues the card.
            currMatchingStr = text
        }
        startMatch()
        // Match still open: only the text before '<' goes out, and the rest waits in pendingText.
        if (!isMatchCompleted) {
            if (!outText.isNullOrEmpty()) {
                results.add(CardMatchResult(outText))
            }
            return results
        }
        if (!outText.isNullOrEmpty()) {
            results.add(CardMatchResult(outText))
        }
        // If every candidate failed, matchedCardType is null here, so this result is neither text
        // nor card, and the buffered text follows as plain text.
        results.add(CardMatchResult(null, matchedCardType))
        if (pendingText.isNotEmpty()) {
            results.add(CardMatchResult(pendingText))
        }
        reset()
        return results
    }

    /**
     * Advances the match over currMatchingStr. cmpIndex = currMatchedIndex + currentIndex is the
     * character position within the cards, which keeps chunks aligned with the cards across calls.
     */
    fun startMatch() {
        if (currMatchingCards.isEmpty()) {
            pendingText = pendingText + currMatchingStr
            isInMatchMode = false
            isMatchCompleted = true
            return
        }
        val textLength = currMatchingStr.length
        var currentIndex = 0

        // 临时列表收集当前轮次所有候选
        val tmpCandidates = mutableListOf<String>()

        loop@ while (currentIndex < textLength) {
            if (isMatchCompleted) {
                break@loop
            }
            val newChar = currMatchingStr[currentIndex]

            tmpCandidates.clear()

            // 卡片中要比较的字符索引
            val cmpIndex = currMatchedIndex + currentIndex
            for (card in currMatchingCards) {
                // 只遍历当前候选中的卡片
                if (cmpIndex < card.length && card[cmpIndex] == newChar) {
                    // A card completes at its last character, so a shorter card that is a prefix
                    // of a longer one wins, even though longer cards are listed first.
                    if (cmpIndex == card.length - 1) {
                        isMatchCompleted = true
                        matchedCardType = card
                        // pendingText plus this chunk starts at the '<', so fromIndex is the first
                        // index after the card in fullText. Example: pendingText "<a", chunk
                        // "b>x", card "<ab>": fromIndex is 4, which leaves "x".
                        val fromIndex = currMatchedIndex + currentIndex + 1
                        // 已收集的文本加上当前片段，取卡片之后的剩余部分
                        val fullText = pendingText + currMatchingStr
                        pendingText = if (fullText.length > fromIndex) {
                            fullText.substring(fromIndex)
                        } else {
                            ""
                        }
                        return
                    } else {
                        // 未完成，收集到临时列表
                        tmpCandidates.add(card)
                    }
                }
            }

            // 更新候选，复用 currMatchingCards 集合存储新候选
            currMatchingCards.clear()
            currMatchingCards.addAll(tmpCandidates)

            // 全部不匹配
            if (currMatchingCards.isEmpty()) {
                // No card matches, so the whole chunk is released as text, including any later '<'
                // in it.
                pendingText = pendingText + currMatchingStr
                isInMatchMode = false
                isMatchCompleted = true
                return
            }
            currentIndex++
        }

        // 更新已匹配的起始索引
        currMatchedIndex += textLength

        // The chunk was consumed with candidates still left: it is appended to the buffer, and
        // currMatchedIndex has moved past it so the next chunk is compared from that offset.
        if (pendingText.isEmpty()) {
            pendingText = currMatchingStr
        } else {
            pendingText = pendingText + currMatchingStr
        }
    }

    /**
     * Clears all matching state; if the stream ends while a match is open, the buffered text stays
     * until this is called.
     */
    fun reset() {
        isInMatchMode = false
        isMatchCompleted = false
        currMatchedIndex = 0
        currMatchingStr = ""
        pendingText = ""
        currMatchingCards.clear()
        matchedCardType = null
        pendingCardType = null
    }
}
