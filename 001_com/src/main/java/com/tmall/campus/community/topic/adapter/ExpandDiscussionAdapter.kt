/*
 * Renders at most six hot-discussion topics as rows for the expanded state. updateTopics replaces
 * the whole list and the `expanded` flag and then redraws everything. Each bind then sets up click
 * tracking and navigation, the optional corner icon and the title width. The same `expanded` flag
 * decides whether the pv count shows and which max title width applies.
 */
package com.tmall.campus.community.topic.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.PostHotTopic
import com.tmall.campus.ui.enums.BlockEnum

import base.campus.common.analytics.ExposureTracker
import base.campus.common.helper.LayoutUtil
import base.campus.common.helper.TopicUtil
import base.campus.common.image.loadImage
import base.campus.common.ui.click
import base.campus.common.ui.gone
import base.campus.common.ui.show
import base.campus.common.ui.text.bindWithInvariants
import base.campus.common.ui.track.TrackParams
import base.campus.common.util.display.dp

/**
 * 首页话题讨论｜展开态 Adapter
 */

class ExpandDiscussionAdapter : RecyclerView.Adapter<ExpandDiscussionAdapter.ViewHolder>() {

    /**
     * Backing list; its contents are replaced as a whole, never edited item by item.
     */
    private val topics = mutableListOf<PostHotTopic.LocalHotTopic>()
    /**
     * Holders read this flag at bind time, so a new value reaches visible rows only through the
     * full refresh in updateTopics.
     */
    private var expanded = false

    @SuppressLint("NotifyDataSetChanged")
    fun updateTopics(list: List<PostHotTopic.LocalHotTopic>?, expanded: Boolean) {
        // A null list returns early and keeps the old topics and the old flag. An empty list
        // clears all rows.
        list ?: return
        topics.clear()
        topics.addAll(list)
        this.expanded = expanded
        notifyDataSetChanged()
    }

    /**
     * Caps the row count at six: nine topics show the first six, and four topics show all four.
     */
    override fun getItemCount() = if (topics.size < 6) topics.size else 6

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_disussion, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bindData(topics[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        private val ivSuffix = itemView.findViewById<ImageView>(R.id.iv_suffix)
        private val tvPv = itemView.findViewById<TextView>(R.id.tv_pv)

        fun bindData(item: PostHotTopic.LocalHotTopic, position: Int) {
            // 点击埋点
            itemView.click {
                // The click carries the row position and the item, so each row is tracked on its
                // own before the topic detail opens.
                ExposureTracker.trackClick(
                    "Page_zdz_homepage",
                    BlockEnum.COMMUNITY_HOT_DISCUSSION_ITEM.block,
                    TrackParams.clickParams(position, item)
                )
                TopicUtil.openTopicDetail(item.topicId, itemView.context)
            }

            // A blank cornerPic counts the same as a null one: the icon is hidden and the title
            // takes the full width.
            if (item.cornerPic != null && item.cornerPic!!.isNotBlank()) {
                ivSuffix.show()
                // With an icon, the title wraps its content under a max width so the icon sits
                // right after it instead of being pushed off the row.
                applyTitleWidth(suffix = true)
                applyCornerSize(item)
                ivSuffix.loadImage(item.cornerPic)
            } else {
                applyTitleWidth(suffix = false)
                ivSuffix.gone()
            }

            item.topicName?.let {
                tvTitle.bindWithInvariants(it)
            }

            // The pv count shows only in the collapsed state. Its text is still set below either
            // way.
            if (expanded) {
                tvPv.gone()
            } else {
                tvPv.show()
            }
            // If pv is null the text is cleared, so the row shows no count for this topic.
            tvPv.text = item.pv?.let { TopicUtil.formatPv(it.toInt()) } ?: ""
        }

        /**
         * Resizes the icon only when both dimensions are present, converting them through dp().
         * Otherwise a recycled row keeps whatever size an earlier bind gave it.
         */
        private fun applyCornerSize(topic: PostHotTopic.LocalHotTopic) {
            val width = topic.cornerWidth
            val height = topic.cornerHeight
            if (width != null && height != null) {
                ivSuffix.layoutParams = ivSuffix.layoutParams.apply {
                    this.width = width.toInt().dp().toInt()
                    this.height = height.toInt().dp().toInt()
                }
            }
        }

        /**
         * The max width depends on `expanded`, because the collapsed row also has to leave room
         * for the pv count.
         */
        private fun applyTitleWidth(suffix: Boolean) {
            if (suffix) {
                (tvTitle.layoutParams as ConstraintLayout.LayoutParams).width =
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                tvTitle.maxWidth =
                    if (expanded) LayoutUtil.maxWidthSuffixToggle()
                    else LayoutUtil.maxWidthPvSuffix()
            } else {
                (tvTitle.layoutParams as ConstraintLayout.LayoutParams).width =
                    ConstraintLayout.LayoutParams.MATCH_PARENT
            }
        }
    }
}
