/*
 * Binds a RecyclerView of topics in one of two modes: a hot-topic list or search results.
 * getItemViewType chooses a layout from the mode, from sentinel topicId values that mark synthetic
 * rows, and from each row's rank. onCreateViewHolder inflates the matching holder, and bindTopic
 * hands that holder the item and the same rank. The base holder fills in the title and description
 * and either sets a fixed corner drawable or loads cornerPic through Glide. Subclasses add rank
 * badges, page-view counts or a highlighted prompt.
 */
package com.tmall.campus.community.topic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.PostHotTopic
import com.chad.library.adapter4.BaseQuickAdapter

import lib.shared.core.app.getAppContext
import lib.shared.core.app.style.TextViewStyler
import lib.shared.core.ui.res.ColorResolver
import lib.shared.core.ui.text.TextBinder
import lib.shared.core.util.NumberFormatter
import lib.shared.core.util.image.TopicCoverTarget

/**
 * isFromSearch fixes the mode for the adapter's lifetime and is read by both getItemViewType and
 * rankOf.
 */
class HotTopicAdapter(private val isFromSearch: Boolean = false) : BaseQuickAdapter<PostHotTopic.LocalHotTopic, BaseTopicViewHolder>() {
    companion object {
        // The first topics of the hot list are shown with the special layout
        const val SPECIAL_TOPIC_COUNT = 3

        /**
         * Each view type maps to one holder class in onCreateViewHolder.
         */
        const val TYPE_SPECIAL = 1
        const val TYPE_HOT = 2
        const val TYPE_SEARCH = 3
        const val TYPE_CREATE = 4
        const val TYPE_HEADER = 5

        /**
         * These are sentinel topicId values that mark synthetic rows rather than real topics, and
         * they are matched by exact string equality.
         */
        const val CREATE_TOPIC_ID = "创建话题"
        const val COVER_TOPIC_ID = "话题封面"
    }
    /**
     * In search mode, the create row gets TYPE_CREATE and every other row gets TYPE_SEARCH. In hot
     * mode, the cover row is checked first, because its rank would otherwise be -1 and wrongly
     * count as special. For example, with a cover row at 0, positions 1 to 3 have ranks 0 to 2 and
     * are special, while position 4 has rank 3 and is a plain hot row.
     */
    override fun getItemViewType(position: Int, list: MutableList<out PostHotTopic.LocalHotTopic>): Int {
        if (isFromSearch && list.getOrNull(position)?.topicId == CREATE_TOPIC_ID) {
            return TYPE_CREATE
        }
        if (!isFromSearch) {
            return when {
                list.getOrNull(position)?.topicId == COVER_TOPIC_ID -> TYPE_HEADER
                // The rank skips the cover row when it sits at position 0, so the first
                // SPECIAL_TOPIC_COUNT topics get the special layout.
                rankOf(position, list) < SPECIAL_TOPIC_COUNT -> TYPE_SPECIAL
                else -> TYPE_HOT
            }
        }

        return TYPE_SEARCH
    }

    /**
     * Any unrecognised view type falls back to the plain hot-topic layout.
     */
    override fun onCreateViewHolder(mContext: Context, parent: ViewGroup, viewType: Int): BaseTopicViewHolder {
        return when (viewType) {
            TYPE_SPECIAL -> {
                SpecialHotTopicViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_hot_topic_special, parent, false)
                )
            }
            TYPE_HOT -> {
                HotTopicViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_hot_topic, parent, false)
                )
            }

            TYPE_SEARCH -> {
                TopicSearchViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_hot_topic_search, parent, false)
                )
            }

            TYPE_CREATE -> {
                TopicCreateViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_topic_create, parent, false)
                )
            }

            TYPE_HEADER -> {
                TopicHeaderViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_topic_header, parent, false)
                )
            }

            else -> {
                HotTopicViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hot_topic, parent, false))
            }
        }
    }

    /**
     * Rank is computed from the adapter's items exactly as in getItemViewType, so a special holder
     * receives a rank of 0, 1 or 2.
     */
    override fun bindTopic(viewHolder: BaseTopicViewHolder, position: Int, item: PostHotTopic.LocalHotTopic?) {
        viewHolder.bind(item, rankOf(position, items))
    }

    /**
     * Only the first item is checked, so a cover row anywhere else does not shift ranks. In search
     * mode the position is returned unchanged.
     */
    private fun rankOf(position: Int, list: List<PostHotTopic.LocalHotTopic>): Int =
        if (!isFromSearch && list.firstOrNull()?.topicId == COVER_TOPIC_ID) position - 1 else position

    /**
     * Only TopicSearchViewHolder passes showSharp as true, so every other holder has a null corner
     * drawable.
     */
    open class BaseTopicViewHolder(itemView: View, showSharp: Boolean = false) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are nullable because findViewById returns null when a layout has no view with
         * that id.
         */
        private val tvTitle: TextView? by lazy { itemView.findViewById(R.id.tv_title) }

        private val tvContent: TextView? by lazy { itemView.findViewById(R.id.tv_content) }

        /**
         * Bounds must be set here because setCompoundDrawables draws with the drawable's existing
         * bounds rather than its intrinsic size. Here they form a 12dp square.
         */
        private val cornerDrawable = if (showSharp) ColorResolver.drawable(R.drawable.ic_topic_sharp)?.apply {
            setBounds(0, 0, ColorResolver.dimenPx(R.dimen.dp_12).toInt(), ColorResolver.dimenPx(R.dimen.dp_12).toInt())
        } else null

        /**
         * These accessors expose the title view and drawable to code outside the holder, such as
         * the TopicCoverTarget that bind creates with this holder.
         */
        fun getTitleView() = tvTitle

        fun getCornerDrawable() = cornerDrawable

        open fun bind(item: PostHotTopic.LocalHotTopic?, pos: Int) {
            item?.run {
                tvTitle?.let { TextBinder.bindText(it, topicName) }
                tvContent?.text = description
                // A null or blank cornerPic sets the static drawable, which is null unless
                // showSharp is set and so clears any left drawable. Otherwise the image loads
                // asynchronously through Glide.
                if (cornerPic.isNullOrBlank()) {
                    // base top title drawable
                    tvTitle?.setCompoundDrawables(cornerDrawable, null, null, null)
                } else {
                    Glide.with(itemView).load(item.cornerPic).into(TopicCoverTarget(item, this@BaseTopicViewHolder))
                }
            }
        }
    }

    internal class HotTopicViewHolder(itemView: View) : BaseTopicViewHolder(itemView) {
        private val tvNum: TextView by lazy { itemView.findViewById(R.id.tv_num) }

        private val tvPv: TextView by lazy { itemView.findViewById(R.id.tv_pv) }

        override fun bind(item: PostHotTopic.LocalHotTopic?, pos: Int) {
            super.bind(item, pos)
            item?.run {
                // The rank is zero-based, so rank 3 is displayed as "4".
                tvNum.text = (pos + 1).toString()
                // A null pv leaves the count text null.
                tvPv.text = pv?.toInt()?.let { NumberFormatter.format(it) }
            }
        }
    }

    internal class SpecialHotTopicViewHolder(itemView: View) : BaseTopicViewHolder(itemView) {
        private val ivNum: ImageView by lazy { itemView.findViewById(R.id.iv_num) }

        private val tvPv: TextView by lazy { itemView.findViewById(R.id.tv_pv) }

        override fun bind(item: PostHotTopic.LocalHotTopic?, pos: Int) {
            super.bind(item, pos)
            // The first special row gets 20dp of top padding, while ranks 1 and 2 get 8dp. All
            // three get 14dp right and 8dp bottom.
            when (pos) {
                0 -> {
                    ivNum.setImageResource(R.drawable.ic_special_one)
                    itemView.setPadding(0, ColorResolver.dimenPx(R.dimen.dp_20).toInt(), ColorResolver.dimenPx(R.dimen.dp_14).toInt(), ColorResolver.dimenPx(R.dimen.dp_8).toInt())
                }
                1 -> {
                    ivNum.setImageResource(R.drawable.ic_special_two)
                    itemView.setPadding(0, ColorResolver.dimenPx(R.dimen.dp_8).toInt(), ColorResolver.dimenPx(R.dimen.dp_14).toInt(), ColorResolver.dimenPx(R.dimen.dp_8).toInt())
                }
                2 -> {
                    ivNum.setImageResource(R.drawable.ic_special_three)
                    itemView.setPadding(0, ColorResolver.dimenPx(R.dimen.dp_8).toInt(), ColorResolver.dimenPx(R.dimen.dp_14).toInt(), ColorResolver.dimenPx(R.dimen.dp_8).toInt())
                }
            }
            // This line sits outside any item check, so a null item or null pv clears the count.
            tvPv.text = item?.pv?.toInt()?.let { NumberFormatter.format(it) }
        }
    }

    /**
     * Search rows differ from the base holder only by showing the corner drawable when there is no
     * cornerPic.
     */
    internal class TopicSearchViewHolder(itemView: View) : BaseTopicViewHolder(itemView, true)

    /**
     * 创建话题
     */
    internal class TopicCreateViewHolder(itemView: View) : BaseTopicViewHolder(itemView) {
        private val tvDesc: TextView by lazy { itemView.findViewById(R.id.tv_desc) }

        private val tvCreate: TextView by lazy { itemView.findViewById(R.id.tv_create) }

        override fun bind(item: PostHotTopic.LocalHotTopic?, pos: Int) {
            super.bind(item, pos)
            item?.topicName?.let {
                // The topic name is prefixed with '#', inserted into the create_topic_desc string,
                // and that same span is then highlighted in the given colour.
                val highLightText = "#$it"
                TextViewStyler.applyHighlight(
                    tvDesc,
                    getAppContext().getString(R.string.create_topic_desc, highLightText),
                    highLightText,
                    "#191919"
                )
            }
        }
    }

    /**
     * 话题封面
     */
    internal class TopicHeaderViewHolder(itemView: View) : BaseTopicViewHolder(itemView)
}
