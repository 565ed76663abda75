/*
 * Binds a list of LocalHotTopic items to RecyclerView rows, either as a hot-topic ranking or, when
 * isFromSearch is set, as search results with an optional create-topic row. getItemViewType picks
 * a row type from each item's topicId and its rank, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder hands each holder the item plus the rank computed by rankOf. Every
 * holder shares BaseTopicViewHolder.refresh for the title, the description and an optional corner
 * image loaded with Glide. Subclasses then add rank badges, view counts or the create-topic hint.
 */
package com.tmall.campus.community.topic.hot

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.PostHotTopic.LocalHotTopic
import com.tmall.campus.ui.R.dimen.dp_12
import com.tmall.campus.ui.R.dimen.dp_14
import com.tmall.campus.ui.R.dimen.dp_20
import com.tmall.campus.ui.R.dimen.dp_8
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.ResourceUtils
import com.tmall.campus.utils.extensions.setHighlight

/**
 * isFromSearch switches the set of row types and also decides whether rankOf looks for a cover row
 * at position 0.
 */
class HotTopicAdapter(private val isFromSearch: Boolean = false) :
    BaseQuickAdapter<LocalHotTopic, HotTopicAdapter.BaseTopicViewHolder>() {

    /**
     * Title and content views are nullable lazies, so a layout without tv_title or tv_content
     * skips those calls. showSharp is true only for TopicSearchViewHolder.
     */
    open class BaseTopicViewHolder(itemView: View, showSharp: Boolean = false) :
        RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView? by lazy { itemView.findViewById(R.id.tv_title) }
        private val tvContent: TextView? by lazy { itemView.findViewById(R.id.tv_content) }
        /**
         * Glide target of the last corner image request, kept so the next refresh can cancel it
         * when the holder is rebound.
         */
        private var cornerTarget: CustomTarget<Drawable>? = null

        /**
         * Leading title icon, sized to a 12dp square because setCompoundDrawables draws with
         * bounds that are already set. It is null when showSharp is false.
         */
        val drawableSharp = if (showSharp) {
            Resource.getDrawable(R.drawable.ic_topic_sharp)?.apply {
                setBounds(
                    0,
                    0,
                    Resource.getDimens(dp_12).toInt(),
                    Resource.getDimens(dp_12).toInt(),
                )
            }
        } else {
            null
        }

        open fun refresh(itemInfo: LocalHotTopic?, position: Int) {
            itemInfo?.let {
                tvTitle?.setExpressionText(it.topicName)
                tvContent?.text = it.description
                // Clearing the previous request first keeps a late image for an earlier topic from
                // landing on this recycled row.
                cornerTarget?.let { target -> Glide.with(itemView).clear(target) }
                // isNullOrBlank treats null, empty and whitespace-only URLs alike as no corner
                // image.
                if (!it.cornerPic.isNullOrBlank()) {
                    // 角标图片显示在标题右侧
                    cornerTarget = Glide.with(itemView)
                        .load(itemInfo.cornerPic)
                        .into(
                            object : CustomTarget<Drawable>() {
                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable>?,
                                ) {
                                    // With both cornerWidth and cornerHeight present, the image is
                                    // sized to those dp values through dp2px; for example 30 and
                                    // 14 give a badge 30dp wide and 14dp high. If either is null,
                                    // the image's intrinsic size is used instead.
                                    if (itemInfo.cornerWidth != null && itemInfo.cornerHeight != null) {
                                        resource.setBounds(
                                            0,
                                            0,
                                            ResourceUtils.dp2px(itemInfo.cornerWidth!!.toInt()),
                                            ResourceUtils.dp2px(itemInfo.cornerHeight!!.toInt())
                                        )
                                        tvTitle?.setCompoundDrawables(
                                            drawableSharp,
                                            null,
                                            resource,
                                            null,
                                        )
                                    } else {
                                        tvTitle?.setCompoundDrawablesWithIntrinsicBounds(
                                            drawableSharp,
                                            null,
                                            resource,
                                            null,
                                        )
                                    }
                                }

                                // On failure the title keeps only the leading sharp icon, which is
                                // null for holders built without showSharp.
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    tvTitle?.setCompoundDrawables(drawableSharp, null, null, null)
                                }

                                // Nothing is reset here; the next refresh sets the title's
                                // drawables again.
                                override fun onLoadCleared(placeholder: Drawable?) {
                                }
                            },
                        )
                } else {
                    // Without a corner image the right drawable is removed, so a recycled row
                    // drops a badge from an earlier topic.
                    tvTitle?.setCompoundDrawables(drawableSharp, null, null, null)
                }

            }
        }

    }

    class HotTopicViewHolder(itemView: View) : BaseTopicViewHolder(itemView) {

        val tvNum: TextView by lazy { itemView.findViewById(R.id.tv_num) }
        val tvPv: TextView by lazy { itemView.findViewById(R.id.tv_pv) }

        /**
         * Used from rank SPECIAL_INDEX_SIZE onward, where tvNum shows a numeric rank instead of a
         * badge image.
         */
        override fun refresh(itemInfo: LocalHotTopic?, position: Int) {
            super.refresh(itemInfo, position)
            itemInfo?.let {
                // The rank label is 1-based, so the fourth topic shows "4". A cover row at
                // position 0 is not counted.
                tvNum.text = (position + 1).toString()
                // If pv is null, tvPv is cleared, so a recycled row doesn't keep an earlier
                // count.
                tvPv.text = it.pv?.let { pv -> PostUtils.formatViewCount(pv.toInt()) }
            }
        }
    }

    /**
     * position here is the rank from rankOf, so it is 0, 1 or 2 whenever getItemViewType chose
     * this holder.
     */
    class SpecialHotTopicViewHolder(itemView: View) : BaseTopicViewHolder(itemView) {
        val ivNum: ImageView by lazy { itemView.findViewById(R.id.iv_num) }
        private val tvPv: TextView by lazy { itemView.findViewById(R.id.tv_pv) }

        override fun refresh(itemInfo: LocalHotTopic?, position: Int) {
            super.refresh(itemInfo, position)

            // The first rank gets 20dp top padding and the next two get 8dp. Any other value would
            // leave the image and padding from the previous bind in place.
            when (position) {
                0 -> {
                    ivNum.setImageResource(R.drawable.ic_special_one)
                    itemView.setPadding(
                        0,
                        Resource.getDimens(dp_20).toInt(),
                        Resource.getDimens(dp_14).toInt(),
                        Resource.getDimens(dp_8).toInt(),
                    )
                }
                1 -> {
                    ivNum.setImageResource(R.drawable.ic_special_two)
                    itemView.setPadding(
                        0,
                        Resource.getDimens(dp_8).toInt(),
                        Resource.getDimens(dp_14).toInt(),
                        Resource.getDimens(dp_8).toInt(),
                    )
                }
                2 -> {
                    ivNum.setImageResource(R.drawable.ic_special_three)
                    itemView.setPadding(
                        0,
                        Resource.getDimens(dp_8).toInt(),
                        Resource.getDimens(dp_14).toInt(),
                        Resource.getDimens(dp_8).toInt(),
                    )
                }
            }
            itemInfo?.let {
                // A null pv clears the count text here as well.
                tvPv.text = it.pv?.let { pv -> PostUtils.formatViewCount(pv.toInt()) }
            }
        }
    }

    /**
     * The only holder built with showSharp, so search rows show the sharp icon before the title.
     */
    class TopicSearchViewHolder(itemView: View) : BaseTopicViewHolder(itemView, true)

    class TopicCreateViewHolder(itemView: View) : BaseTopicViewHolder(itemView) {
        val tvDesc: TextView by lazy { itemView.findViewById(R.id.tv_desc) }
        val tvCreate: TextView by lazy { itemView.findViewById(R.id.tv_create) }

        /**
         * Example: topicName "abc" gives hintContent "#abc", which is placed into
         * create_topic_desc and colored #191919 within that text. When topicName is null, tvDesc
         * is left unchanged.
         */
        override fun refresh(itemInfo: LocalHotTopic?, position: Int) {
            super.refresh(itemInfo, position)
            itemInfo?.apply {
                topicName?.let {
                    val hintContent = "#$it"
                    tvDesc.setHighlight(
                        AppInfo.getAppContext().getString(R.string.create_topic_desc, hintContent),
                        hintContent,
                        "#191919",
                    )
                }
            }
        }
    }

    /**
     * Cover row. It receives rank -1 from rankOf, which the base refresh ignores.
     */
    class TopicHeaderViewHolder(itemView: View) : BaseTopicViewHolder(itemView)

    override fun onBindViewHolder(
        holder: BaseTopicViewHolder,
        position: Int,
        item: LocalHotTopic?,
    ) {
        /**
         * items is the adapter's current list. Each holder receives the rank, not the raw adapter
         * position.
         */
        holder.refresh(item, rankOf(position, items))
    }

    // The rank skips the cover row when it sits at position 0.
    private fun rankOf(position: Int, list: List<LocalHotTopic>): Int =
        if (!isFromSearch && list.firstOrNull()?.topicId == TAG_TOPIC_HEADER) position - 1 else position

    /**
     * Order matters. The create check must come before the generic search case, since both require
     * isFromSearch. The cover check must come before the rank check, because the cover's rank is
     * -1 and would otherwise count as special. Without a cover, positions 0 to 2 are special and 3
     * onward normal; with a cover, positions 1 to 3 are special.
     */
    override fun getItemViewType(position: Int, list: List<LocalHotTopic>): Int {
        return if (isFromSearch && list.getOrNull(position)?.topicId == TAG_CREATE_TOPIC) {
            TYPE_CREATE_TOPIC
        } else if (isFromSearch) {
            TYPE_SEARCH
        } else if (list.getOrNull(position)?.topicId == TAG_TOPIC_HEADER) {
            TYPE_TOPIC_HEADER
        } else if (rankOf(position, list) < SPECIAL_INDEX_SIZE) {
            TYPE_SPECIAL
        } else {
            TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int,
    ): BaseTopicViewHolder {
        // TYPE_NORMAL and any unknown type fall through to HotTopicViewHolder. Layouts are
        // inflated with attachToRoot false because RecyclerView attaches each row itself.
        return when (viewType) {
            TYPE_SPECIAL -> {
                SpecialHotTopicViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_hot_topic_special,
                            parent,
                            false,
                        ),
                )
            }

            TYPE_SEARCH -> {
                TopicSearchViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_hot_topic_search,
                            parent,
                            false,
                        ),
                )
            }

            TYPE_CREATE_TOPIC -> {
                TopicCreateViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_topic_create,
                            parent,
                            false,
                        ),
                )
            }

            TYPE_TOPIC_HEADER -> {
                TopicHeaderViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_topic_header,
                            parent,
                            false,
                        ),
                )
            }
            else -> {
                HotTopicViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_hot_topic,
                            parent,
                            false,
                        ),
                )
            }
        }
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and matched in onCreateViewHolder.
         */
        const val TYPE_SPECIAL = 1

        const val TYPE_NORMAL = 2

        const val TYPE_SEARCH = 3

        const val TYPE_CREATE_TOPIC = 4

        const val TYPE_TOPIC_HEADER = 5

        /**
         * Marker items are recognised only by a topicId equal to one of these tags, not by a
         * separate field.
         */
        const val TAG_CREATE_TOPIC = "创建话题"

        const val TAG_TOPIC_HEADER = "话题封面"

        /**
         * The number of leading topics that use the special layout, counted after a cover row at
         * position 0.
         */
        const val SPECIAL_INDEX_SIZE = 3
    }

}
