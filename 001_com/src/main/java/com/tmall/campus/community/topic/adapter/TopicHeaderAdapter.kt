/*
 * Fills the topic detail header from a HotTopic. The title row, description and view count each
 * show only when their value is usable. A non-blank jump URL adds a trailing arrow to the title
 * and makes the whole block pass that URL to onJumpClickListener on tap. Every branch sets both
 * the shown and the hidden state, so a recycled holder keeps nothing from an earlier item.
 */
package com.tmall.campus.community.topic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.HotTopic
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.util.Resource

class TopicHeaderAdapter :
    BaseQuickAdapter<HotTopic, TopicHeaderAdapter.TopicHeaderViewHolder>() {

    /**
     * Receives the tapped topic's backgroundPicJumpUrl; while null, taps do nothing.
     */
    var onJumpClickListener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ) = TopicHeaderViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_topic_detail_header, parent, false)
    )

    override fun onBindViewHolder(holder: TopicHeaderViewHolder, position: Int, item: HotTopic?) {
        // A null item leaves the holder showing whatever it last bound.
        if (item == null) return

        if (item.topicName.isNullOrBlank().not()) {
            holder.llTopicTitle.visible()
            holder.tvTopicTitle.text = item.topicName
        } else {
            holder.llTopicTitle.gone()
        }

        if (item.description.isNullOrBlank().not()) {
            holder.tvTopicContent.visible()
            holder.tvTopicContent.text = item.description
        } else {
            holder.tvTopicContent.gone()
        }

        // Only show the view count when pv is a valid number
        val pvCount = item.pv?.toIntOrNull()
        // For example, "1200" is passed to PostUtils.formatViewCount, while "abc", or a number too
        // large for Int, hides the row.
        if (item.pv.isNullOrBlank().not() && pvCount != null) {
            holder.llTopicGather.visible()
            holder.tvTopicGather.text = PostUtils.formatViewCount(pvCount)
        } else {
            holder.llTopicGather.gone()
        }

        // Read once, so the URL that passes the blank check is the same one the click lambda
        // captures.
        val backgroundPicJumpUrl = item.backgroundPicJumpUrl
        if (!backgroundPicJumpUrl.isNullOrBlank()) {
            holder.tvTopicTitle.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                Resource.getDrawable(R.drawable.ic_right_arrow_black),
                null
            )
            holder.llTopic.setOnClickListener {
                onJumpClickListener?.invoke(backgroundPicJumpUrl)
            }
        } else {
            // Clears an arrow left by an earlier binding of this holder.
            holder.tvTopicTitle.setCompoundDrawables(null, null, null, null)
            holder.llTopic.setOnClickListener(null)
            // Clearing the listener does not undo the clickable flag that setting a listener
            // turned on, so it is reset here.
            holder.llTopic.isClickable = false
        }
    }

    /**
     * Looks up the header's views once per inflated row, so binding does no view lookups.
     */
    class TopicHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val llTopic: View = view.findViewById<View>(R.id.ll_topic)
        val llTopicTitle: View = view.findViewById<View>(R.id.ll_topic_title)
        val tvTopicTitle: TextView = view.findViewById<TextView>(R.id.tv_topic_title)
        val llTopicGather: View = view.findViewById<View>(R.id.ll_topic_gather)
        val tvTopicGather: TextView = view.findViewById<TextView>(R.id.tv_topic_gather)
        val tvTopicContent: TextView = view.findViewById<TextView>(R.id.tv_topic_content)
    }
}
