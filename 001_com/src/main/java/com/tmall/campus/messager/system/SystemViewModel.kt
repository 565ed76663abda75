/*
 * Turns incoming messages into SystemMessageInfo entries by reading each one's custom binary
 * content as UTF-8 JSON. The list runs newest-first: sortList reverses each batch, older pages are
 * appended at the end, and new arrivals go in at position 0.
 */
package com.tmall.campus.messager.system

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.dingpaas.aim.AIMMessage
import com.alibaba.fastjson.JSON
import com.tmall.campus.messager.chat.BaseChatViewModel
import com.tmall.campus.messager.chat.bean.DisplayInfo
import com.tmall.campus.utils.DateUtil
import java.util.Date
import kotlin.text.Charsets

class SystemViewModel: BaseChatViewModel<DisplayInfo>() {

    override fun transform(
        origin: List<AIMMessage>,
        previous: AIMMessage?,
        hasMore: Boolean
    ): MutableList<DisplayInfo> {
        return origin.map { aimMessage ->
            val timeStr = DateUtil.getTimeFormatText(Date(aimMessage.createdAt))
            return@map try {
                // Missing content, custom content or bytes give an empty string here rather than
                // failing.
                val jsonStr = aimMessage.content?.customContent?.binaryData?.let { String(it, Charsets.UTF_8) } ?: ""
                val systemExtInfo = JSON.parseObject(jsonStr, SystemExtInfo::class.java)
                SystemMessageInfo(
                    timeStr,
                    systemExtInfo.msg,
                    systemExtInfo.image,
                    systemExtInfo.actionTitle,
                    systemExtInfo.action,
                    systemExtInfo.icon,
                    systemExtInfo.title,
                    systemExtInfo.msgId,
                    aimMessage
                )
            } catch (e: Exception) {
                // Any decoding or parsing failure still yields an entry with only time text and
                // source message, so a bad payload is not dropped.
                SystemMessageInfo(timeStr, null, null, null, null, null, null, null, aimMessage)
            }
        }.toMutableList()
    }

    override fun sortList(list: List<DisplayInfo>): MutableList<DisplayInfo> {
        return list.reversed().toMutableList()
    }

    override fun loadMoreAdd(resultList: MutableList<DisplayInfo>) {
        adapter.addAll(resultList)
    }

    override fun onNewMessage(list: List<DisplayInfo>) {
        adapter.addAll(0, list)
        scrollToNewestMessage()
    }

    override fun scrollToNewestMessage() {
        // Scrolls only when item 0 is already visible, so a reader browsing older entries stays
        // put; a non-LinearLayoutManager makes this cast throw.
        if ((adapter.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
            adapter.recyclerView.scrollToPosition(0)
        }
    }
}
