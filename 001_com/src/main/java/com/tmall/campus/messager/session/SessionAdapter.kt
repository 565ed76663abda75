package com.tmall.campus.messager.session

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.imageloader.load
import com.tmall.campus.messager.R
import com.tmall.campus.messager.service.api.CombineSessionInfo
import com.tmall.campus.messager.session.bean.AIEntrySessionInfo
import com.tmall.campus.messager.session.bean.SessionInfo
import com.tmall.campus.messager.session.bean.isHeader
import com.tmall.campus.messager.session.bean.isService
import com.tmall.campus.messager.session.bean.isSystem

/**
 * Conversation list rows: the combined praise/comment/follow header, and one row per conversation
 * (user, system, customer service, AI entry) with avatar, name, last message or draft, time and
 * unread badge; the delete button is the row's second child, revealed by swiping.
 */
class SessionAdapter(val from: String? = null) : BaseQuickAdapter<SessionInfo, SessionAdapter.SessionHolder>() {

    private var itemTouchListener: ((View, MotionEvent) -> Boolean)? = null

    fun setOnItemTouchListener(listener: (View, MotionEvent) -> Boolean) {
        itemTouchListener = listener
    }

    override fun getItemViewType(position: Int, list: List<SessionInfo>): Int {
        val item = list.getOrNull(position)
        return if (item is CombineSessionInfo && item.origin.isHeader()) TYPE_HEADER else TYPE_SESSION
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): SessionHolder {
        val layout = if (viewType == TYPE_HEADER) R.layout.item_session_header else R.layout.item_session
        return SessionHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: SessionHolder, position: Int, item: SessionInfo?) {
        item ?: return
        holder.itemView.setOnTouchListener { v, event -> itemTouchListener?.invoke(v, event) ?: false }
        if (item is CombineSessionInfo && item.origin.isHeader()) {
            val byType = item.sessionInfoList.groupBy { it.origin.bizType }
            holder.bindBadge(R.id.tv_praise_count, byType["xypraise"]?.sumOf { it.redCount } ?: 0)
            holder.bindBadge(R.id.tv_comment_count, byType["xycomment"]?.sumOf { it.redCount } ?: 0)
            holder.bindBadge(R.id.tv_follow_count, byType["xyfollow"]?.sumOf { it.redCount } ?: 0)
            return
        }
        val name: String?
        val avatar: String?
        val content: CharSequence?
        when {
            item is AIEntrySessionInfo -> {
                name = item.config.title
                avatar = item.config.icon
                content = item.subtitle
            }
            item is CombineSessionInfo && item.origin.isService() -> {
                name = holder.itemView.context.getString(R.string.session_customer_service)
                avatar = item.otherUserInfo?.avatar
                content = item.lastMsg
            }
            item.origin.isSystem() -> {
                name = item.systemUserInfo?.nickname ?: holder.itemView.context.getString(R.string.session_system_message)
                avatar = item.systemUserInfo?.avatar
                content = item.lastMsg
            }
            else -> {
                name = item.otherUserInfo?.nickname ?: item.origin.title
                avatar = item.otherUserInfo?.avatar
                content = item.lastMsg
            }
        }
        holder.tvName?.text = name.orEmpty()
        val draft = item.draft
        holder.tvContent?.text = if (!draft.isNullOrEmpty() && item !is AIEntrySessionInfo) {
            holder.itemView.context.getString(R.string.session_draft, draft)
        } else {
            content ?: ""
        }
        holder.tvTime?.text = item.timeStr.orEmpty()
        holder.bindBadge(R.id.tv_unread, if (item is CombineSessionInfo) item.sessionInfoList.sumOf { it.redCount } else item.redCount)
        if (!avatar.isNullOrEmpty()) holder.ivAvatar?.load(avatar)
    }

    class SessionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView? = view.findViewById(R.id.iv_avatar)
        val tvName: TextView? = view.findViewById(R.id.tv_name)
        val tvContent: TextView? = view.findViewById(R.id.tv_content)
        val tvTime: TextView? = view.findViewById(R.id.tv_time)

        fun bindBadge(id: Int, count: Int) {
            val badge = itemView.findViewById<TextView>(id) ?: return
            badge.visibility = if (count > 0) View.VISIBLE else View.GONE
            badge.text = if (count > 99) "99+" else count.toString()
        }
    }

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_SESSION = 2
    }
}
