/*
 * Shows the collapsed list of hot discussions, with an optional tail row that opens the hot-topic
 * page. setHotTopic stores the PostHotTopic, maps its non-null entries to local topics and
 * redraws. getItemCount and getItemViewType both test hotTopic.count against MAX_COUNT, and that
 * is what places the tail at the last position. Topic rows open the topic detail on click, and the
 * tail row navigates by route.
 */
package com.tmall.campus.community.topic.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.PostHotTopic
import com.tmall.campus.ui.enums.BlockEnum

import base.router.core.launcher.Router
import base.campus.common.analytics.ExposureTracker
import base.campus.common.helper.TopicUtil
import base.campus.common.helper.hot.mapper.HotTopicMapper
import base.campus.common.image.loadImage
import base.campus.common.ui.click
import base.campus.common.ui.gone
import base.campus.common.ui.show
import base.campus.common.ui.text.bindWithInvariants
import base.campus.common.ui.track.TrackParams
import base.campus.common.util.display.dp

/**
 * 首页话题讨论｜收起态 Adapter
 */
class ShrinkDiscussionAdapter : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        const val TYPE_DISCUSS = 0
        const val TYPE_TAIL = 1

        /**
         * This is compared with hotTopic.count, not with the list size, and the mapped topics are
         * not capped here.
         */
        const val MAX_COUNT = 6
    }

    private val topics = mutableListOf<PostHotTopic.LocalHotTopic>()
    /**
     * The mapper is created on the first setHotTopic call.
     */
    private val mapper by lazy { HotTopicMapper() }
    /**
     * Stays null until setHotTopic runs. Until then the count check fails, so the list shows only
     * the tail row.
     */
    private var hotTopic : PostHotTopic? = null

    // count 不为 MAX_COUNT 时末尾追加尾部项
    override fun getItemCount() = if (hotTopic?.count == MAX_COUNT) topics.size else topics.size + 1

    override fun getItemViewType(position: Int): Int {
        // This must match getItemCount. With count 5 and five topics, itemCount is 6 and position
        // 5 is the tail. With count 6, no position is a tail.
        return if (hotTopic?.count != MAX_COUNT && position == itemCount - 1) {
            TYPE_TAIL
        } else TYPE_DISCUSS
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        when (viewHolder) {
            is DiscussViewHolder -> {
                // The position indexes topics directly. That is valid because the tail can only
                // sit at itemCount - 1.
                viewHolder.bindData(topics[position])
            }
            is TailViewHolder -> {
                viewHolder.bindData()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_DISCUSS) {
            val view = inflater.inflate(R.layout.item_shrink_discussion, parent, false)
            DiscussViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_shrink_discuss_tail, parent, false)
            TailViewHolder(view)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setHotTopic(data: PostHotTopic) {
        hotTopic = data
        topics.clear()
        // Null entries are dropped before mapping. A null list leaves topics empty, so the tail,
        // if any, is the only row.
        data.list?.filterNotNull()?.let {
            topics.addAll(mapper.map(it))
        }

        notifyDataSetChanged()
    }

    inner class DiscussViewHolder(itemView: View) : ViewHolder(itemView) {
        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        private val ivSuffix = itemView.findViewById<ImageView>(R.id.iv_suffix)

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

        fun bindData(item: PostHotTopic.LocalHotTopic) {
            // Every topic row sends the same click parameters, built from the whole hotTopic with
            // a null position. The parameters are null when hotTopic is unset.
            itemView.click {
                ExposureTracker.trackClick(
                    "Page_zdz_homepage",
                    BlockEnum.COMMUNITY_HOT_DISCUSSION_ITEM.block,
                    hotTopic?.let {
                        TrackParams.clickParams(null, it)
                    }
                )
                TopicUtil.openTopicDetail(item.topicId, itemView.context)
            }

            item.topicName?.let {
                tvTitle.bindWithInvariants(it)
            }

            // A blank cornerPic hides the icon. Unlike the expanded adapter, the title width is
            // left unchanged here.
            if (item.cornerPic != null && item.cornerPic!!.isNotBlank()) {
                ivSuffix.show()
                applyCornerSize(item)
                ivSuffix.loadImage(item.cornerPic)
            } else {
                ivSuffix.gone()
            }
        }
    }

    inner class TailViewHolder(itemView: View) : ViewHolder(itemView) {
        fun bindData() {
            itemView.click {
                // The tail row has no data to bind. It only sets the click route to the hot-topic
                // page.
                Router.build("/community/hotTopic").navigate(itemView.context)
            }
        }
    }
}
