/*
 * Feeds a horizontally reused RecyclerView with four kinds of benefit cards from a mixed list,
 * repeating the list endlessly. It does this by reporting Int.MAX_VALUE items and mapping each
 * position back to a real index with modulo. Each view holder fills both a compact and an expanded
 * layout, and BaseViewHolder.updateTransition cross-fades between them. Colors and icons come from
 * one of two palettes, picked by UserCenter.isStudentOrSeniorAuthed(). Clicks navigate only when
 * onAuthCheck returns true, but are logged either way. setContent does not refresh the list, so
 * the caller must notify the adapter afterwards.
 */
package com.tmall.campus.profile.ui.benefit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.bizwebview.plugin.Navigator
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkV2Info
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter

/**
 * The context is kept only so jumpToUrl can hand it to Navigator.openPage; views are inflated from
 * the parent's context instead.
 */
class BenefitAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * These values are shared by getItemViewType and onCreateViewHolder. Any type not listed
         * here falls back to the EC layout in both methods.
         */
        const val VIEW_TYPE_EC_ITEM = 0
        const val VIEW_TYPE_EXCHANGE_ITEM = 1
        const val VIEW_TYPE_POINT_WITHDRAW = 2
        const val VIEW_TYPE_POST_TOPIC = 3
    }

    /**
     * Element type is Any, so the card kind is found by is-checks on ProfileFrameworkV2Info
     * subclasses. setContent replaces the whole list reference rather than copying into it.
     */
    private var benefitItems: List<Any> = mutableListOf()
    var narrowWidth = 0
    /**
     * wideWidth is written back to every detached item in onViewDetachedFromWindow, so a card
     * enlarged or shrunk while on screen returns to this width when recycled.
     */
    var wideWidth = 0

    /**
     * Each click handler calls this before navigating; if it is null or returns false, no page
     * opens, though the click is still logged.
     */
    var onAuthCheck: (() -> Boolean)? = null

    override fun getItemViewType(position: Int): Int {
        // getItemCount returns 0 for an empty list, so this modulo never divides by zero. With 3
        // items, position 7 maps to index 1.
        val realPos = position % benefitItems.size
        val itemInfo = benefitItems.getOrNull(realPos)
        // An element of an unknown class is reported as EC, but onBindViewHolder's as? cast then
        // fails, so that holder is never bound for it.
        return when (itemInfo) {
            is ProfileFrameworkV2Info.EcItem -> VIEW_TYPE_EC_ITEM
            is ProfileFrameworkV2Info.ExchangeItem -> VIEW_TYPE_EXCHANGE_ITEM
            is ProfileFrameworkV2Info.PointWithdraw -> VIEW_TYPE_POINT_WITHDRAW
            is ProfileFrameworkV2Info.PostTopic -> VIEW_TYPE_POST_TOPIC
            else -> VIEW_TYPE_EC_ITEM
        }
    }

    /**
     * Does not call any notify method; data and widths only take effect on the next layout or bind
     * the caller triggers.
     */
    fun setContent(
        benefitItems: List<Any>,
        narrowWidth: Int,
        wideWidth: Int,
    ) {
        this.benefitItems = benefitItems
        this.narrowWidth = narrowWidth
        this.wideWidth = wideWidth
    }

    /**
     * Each view type inflates its own layout with attachToRoot false, because RecyclerView
     * attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_EC_ITEM -> {
                EcItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_benefit_ec_item, parent, false)
                )
            }

            VIEW_TYPE_EXCHANGE_ITEM -> {
                ExchangeItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_benefit_exchange_item, parent, false)
                )
            }

            VIEW_TYPE_POINT_WITHDRAW -> {
                PointWithdrawViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_benefit_point_withdraw, parent, false)
                )
            }

            VIEW_TYPE_POST_TOPIC -> {
                PostTopicViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_benefit_post_topic, parent, false)
                )
            }

            else -> {
                EcItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_benefit_ec_item, parent, false)
                )
            }
        }
    }

    // 连续滚动
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the same modulo mapping as getItemViewType, so the holder type chosen for a
        // position always matches the element bound to it.
        val realPos = position % benefitItems.size
        val itemInfo = benefitItems.getOrNull(realPos)
        when (holder) {
            is EcItemViewHolder -> {
                // If the element is not the expected class, bind is skipped and a recycled holder
                // keeps showing its previous card's content.
                val item = itemInfo as? ProfileFrameworkV2Info.EcItem ?: return
                holder.bind(item)
            }
            is ExchangeItemViewHolder -> {
                val item = itemInfo as? ProfileFrameworkV2Info.ExchangeItem ?: return
                holder.bind(item)
            }
            is PointWithdrawViewHolder -> {
                val item = itemInfo as? ProfileFrameworkV2Info.PointWithdraw ?: return
                holder.bind(item)
            }
            is PostTopicViewHolder -> {
                val item = itemInfo as? ProfileFrameworkV2Info.PostTopic ?: return
                holder.bind(item)
            }
        }
    }

    /**
     * Int.MAX_VALUE makes the list behave as an endless loop over benefitItems. Returning 0 when
     * empty keeps the modulo in getItemViewType and onBindViewHolder from running.
     */
    override fun getItemCount(): Int {
        return if (benefitItems.isEmpty()) {
            0
        } else {
            Int.MAX_VALUE
        }
    }

    /**
     * Views common to all four layouts. The TextView lookups are nullable and used with ?. because
     * not every layout holds every text view, while card and the two layouts are used directly and
     * must exist in each layout.
     */
    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val card = itemView.findViewById<CardView>(R.id.card_root)
        val layoutCompact = itemView.findViewById<View>(R.id.layout_compact)
        val layoutExpanded = itemView.findViewById<View>(R.id.layout_expanded)

        val tvCompactTitle = itemView.findViewById<TextView?>(R.id.tv_compact_title)
        val tvExpandedTitle = itemView.findViewById<TextView?>(R.id.tv_expanded_title)

        val tvCompactSubtitle = itemView.findViewById<TextView?>(R.id.tv_compact_subtitle)
        val tvExpandedSubtitle = itemView.findViewById<TextView?>(R.id.tv_expanded_subtitle)

        val tvExpandedDown1 = itemView.findViewById<TextView?>(R.id.tv_expanded_down1)
        val tvExpandedDown2 = itemView.findViewById<TextView?>(R.id.tv_expanded_down2)

        val tvCompactDown = itemView.findViewById<TextView?>(R.id.tv_compact_down)

        /**
         * Runs once per holder, at creation. A holder created before the auth state changes keeps
         * this palette when it is later rebound.
         */
        init {
            if (UserCenter.isStudentOrSeniorAuthed()) {
                card.setBackgroundResource(R.drawable.bg_benefit_card_item)
                tvCompactTitle?.setTextColor(Color.parseColor("#844753"))
                tvExpandedTitle?.setTextColor(Color.parseColor("#844753"))
                tvCompactSubtitle?.setTextColor(Color.parseColor("#FF2842"))
                tvExpandedSubtitle?.setTextColor(Color.parseColor("#FF2842"))

                tvCompactDown?.setTextColor(Color.parseColor("#FF2842"))
            } else {
                card.setBackgroundResource(R.drawable.bg_benefit_card_not_auth_item)
                tvCompactTitle?.setTextColor(Color.parseColor("#5C6B8C"))
                tvExpandedTitle?.setTextColor(Color.parseColor("#5C6B8C"))
                tvCompactSubtitle?.setTextColor(Color.parseColor("#F28723"))
                tvExpandedSubtitle?.setTextColor(Color.parseColor("#F28723"))
                tvExpandedDown1?.setTextColor(Color.parseColor("#F28723"))
                tvExpandedDown2?.setTextColor(Color.parseColor("#F28723"))

                tvCompactDown?.setTextColor(Color.parseColor("#F28723"))
            }
        }

        /**
         * progress runs from 0, compact only, to 1, expanded only. At 0.3 the expanded layout has
         * alpha 0.3 and the compact layout 0.7.
         */
        fun updateTransition(progress: Float) {
            // 一个布局完全显示时，另一个布局完全透明
            layoutExpanded.alpha = progress
            layoutCompact.alpha = 1 - progress
        }
    }

    /**
     * Its layout shows up to two product entries, taken from the first two elements of items, each
     * with an optional price-drop label.
     */
    inner class EcItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val ivCompact = itemView.findViewById<ImageView>(R.id.iv_compact)
        val ivExpanded1 = itemView.findViewById<ImageView>(R.id.iv_expanded1)
        val ivExpanded2 = itemView.findViewById<ImageView>(R.id.iv_expanded2)

        val ivExpandedDown1 = itemView.findViewById<ImageView>(R.id.iv_expanded_down1)
        val ivExpandedDown2 = itemView.findViewById<ImageView>(R.id.iv_expanded_down2)

        val ivCompactDown = itemView.findViewById<ImageView>(R.id.iv_compact_down)

        /**
         * Every view is set on both paths of each branch, so a recycled holder cannot keep
         * visibility or text from a previous card.
         */
        fun bind(itemInfo: ProfileFrameworkV2Info.EcItem) {
            tvCompactTitle?.text = itemInfo.title
            val desc0: String? = itemInfo.items?.getOrNull(0)?.desc
            val desc1: String? = itemInfo.items?.getOrNull(1)?.desc
            // With desc0 "save 5", the compact label and its icon show that text; if it is null or
            // blank, both are hidden.
            if (desc0.isNullOrBlank()) {
                // 小字为null，左下角文案和图设置gone
                ivCompactDown.gone()
                tvCompactDown?.gone()
            } else {
                ivCompactDown.visible()
                tvCompactDown?.visible()
                tvCompactDown?.text = desc0
            }
            // An icon is loaded only when present, so with no icon the ImageView keeps whatever a
            // recycled holder showed before.
            itemInfo.items?.getOrNull(0)?.icon?.let { ivCompact.load(it) }
            // 只在非展开态显示
            val subDesc = itemInfo.desc
            // A non-blank card-level desc takes priority over desc0. It shows the subtitle and
            // hides the compact down row, even when that row was just made visible.
            if (subDesc.isNullOrBlank()) {
                tvCompactSubtitle?.gone()
            } else {
                tvCompactSubtitle?.visible()
                ivCompactDown.gone()
                tvCompactDown?.gone()
                tvCompactSubtitle?.text = subDesc
            }

            tvExpandedTitle?.text = itemInfo.title
            itemInfo.items?.getOrNull(0)?.icon?.let { ivExpanded1.load(it) }
            itemInfo.items?.getOrNull(1)?.icon?.let { ivExpanded2.load(it) }
            tvExpandedDown1?.visible()
            tvExpandedDown2?.visible()
            // Each expanded down row depends only on its own item's desc, so the first row can
            // show while the second is hidden.
            if (desc0.isNullOrBlank()) {
                ivExpandedDown1.gone()
                tvExpandedDown1?.gone()
            } else {
                ivExpandedDown1.visible()
                tvExpandedDown1?.visible()
                tvExpandedDown1?.text = desc0
            }
            if (desc1.isNullOrBlank()) {
                ivExpandedDown2.gone()
                tvExpandedDown2?.gone()
            } else {
                ivExpandedDown2.visible()
                tvExpandedDown2?.visible()
                tvExpandedDown2?.text = desc1
            }
            tvExpandedDown2?.text = itemInfo.items?.getOrNull(1)?.desc
            // 展开态要显示desc
            if (itemInfo.fullDesc.isNullOrBlank()) {
                // fullDesc is checked last, so when it is present it overrides both down rows
                // decided above.
                tvExpandedSubtitle?.gone()
            } else {
                tvExpandedSubtitle?.visible()
                // 有了顶部，底部都要gone
                ivExpandedDown1.gone()
                tvExpandedDown1?.gone()
                ivExpandedDown2.gone()
                tvExpandedDown2?.gone()
                tvExpandedSubtitle?.text = itemInfo.fullDesc
            }

            // Listeners are replaced on every bind, so they capture the current itemInfo. The
            // compact layout and first image open the first entry's jumpUrl; the second image
            // opens the second entry's.
            layoutCompact.setOnThrottleClickListener {
                if (onAuthCheck?.invoke() == true) {
                    val jumpUrl = itemInfo.items?.getOrNull(0)?.jumpUrl
                    jumpToUrl(jumpUrl)
                }
                Logger.viewClick("Page_Mine", BlockEnum.MEMBER_BENEFIT_EC_ITEM.block)
            }

            ivExpanded1.setOnThrottleClickListener {
                if (onAuthCheck?.invoke() == true) {
                    val jumpUrl = itemInfo.items?.getOrNull(0)?.jumpUrl
                    jumpToUrl(jumpUrl)
                }
                Logger.viewClick("Page_Mine", BlockEnum.MEMBER_BENEFIT_EC_ITEM.block)
            }

            ivExpanded2.setOnThrottleClickListener {
                if (onAuthCheck?.invoke() == true) {
                    val jumpUrl = itemInfo.items?.getOrNull(1)?.jumpUrl
                    jumpToUrl(jumpUrl)
                }
                Logger.viewClick("Page_Mine", BlockEnum.MEMBER_BENEFIT_EC_ITEM.block)
            }

            // The tag uses the holder's adapter position, which is the looped position and not the
            // modulo index. The same card can therefore be tagged with different indexes as the
            // list repeats.
            Logger.bindExposureTag(itemView, BlockEnum.MEMBER_BENEFIT_EC_ITEM.block, "tmindex$adapterPosition")

            // Unlike the card palette set in init, label backgrounds and drop icons are chosen
            // again on every bind.
            if (UserCenter.isStudentOrSeniorAuthed()) {
                tvCompactDown?.setBackgroundResource(R.drawable.bg_fff1f3_corner_4)
                tvExpandedDown1?.setBackgroundResource(R.drawable.bg_fff1f3_corner_4)
                tvExpandedDown2?.setBackgroundResource(R.drawable.bg_fff1f3_corner_4)
                ivCompactDown.setImageResource(R.drawable.ic_price_down)
                ivExpandedDown1.setImageResource(R.drawable.ic_price_down)
                ivExpandedDown2.setImageResource(R.drawable.ic_price_down)
            } else {
                tvCompactDown?.setBackgroundResource(R.drawable.bg_fff8f1_corner_4)
                tvExpandedDown1?.setBackgroundResource(R.drawable.bg_fff8f1_corner_4)
                tvExpandedDown2?.setBackgroundResource(R.drawable.bg_fff8f1_corner_4)
                ivCompactDown.setImageResource(R.drawable.ic_price_down_yellow)
                ivExpandedDown1.setImageResource(R.drawable.ic_price_down_yellow)
                ivExpandedDown2.setImageResource(R.drawable.ic_price_down_yellow)
            }
        }
    }

    /**
     * Shares the two-image expanded layout with the EC card but never shows down labels.
     */
    inner class ExchangeItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val ivCompact = itemView.findViewById<ImageView>(R.id.iv_compact)
        val ivExpanded1 = itemView.findViewById<ImageView>(R.id.iv_expanded1)
        val ivExpanded2 = itemView.findViewById<ImageView>(R.id.iv_expanded2)

        fun bind(itemInfo: ProfileFrameworkV2Info.ExchangeItem) {
            tvCompactTitle?.text = itemInfo.title
            val desc = itemInfo.desc
            // A trailing ">" is turned into an arrow icon: "More>" shows "More" followed by a red
            // or yellow arrow, depending on auth state.
            if (desc != null && desc.endsWith(">")) {
                tvCompactSubtitle?.text = desc.dropLast(1)
                if (UserCenter.isStudentOrSeniorAuthed()) {
                    tvCompactSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Resource.getDrawable(R.drawable.ic_red_arrow), null)
                } else {
                    tvCompactSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Resource.getDrawable(R.drawable.ic_yellow_arrow), null)
                }
            } else {
                tvCompactSubtitle?.text = desc
                // Clears any arrow a recycled holder may have set. A null desc sets null text.
                tvCompactSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }
            itemInfo.items?.getOrNull(0)?.icon?.let {
                ivCompact.load(it)
            }
            tvExpandedTitle?.text = itemInfo.title
            itemInfo.items?.getOrNull(0)?.icon?.let { ivExpanded1.load(it) }
            itemInfo.items?.getOrNull(1)?.icon?.let { ivExpanded2.load(it) }
            // 展开图不显示任何down
            tvExpandedDown1?.gone()
            tvExpandedDown2?.gone()
            // 展开图只显示desc
            tvExpandedSubtitle?.visible()
            // fullDesc gets the same ">" treatment as desc, and the expanded subtitle is always
            // made visible, even when fullDesc is null.
            val fullDesc = itemInfo.fullDesc
            if (fullDesc != null && fullDesc.endsWith(">")) {
                tvExpandedSubtitle?.text = fullDesc.dropLast(1)
                if (UserCenter.isStudentOrSeniorAuthed()) {
                    tvExpandedSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Resource.getDrawable(R.drawable.ic_red_arrow), null)
                } else {
                    tvExpandedSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Resource.getDrawable(R.drawable.ic_yellow_arrow), null)
                }
            } else {
                tvExpandedSubtitle?.text = fullDesc
                tvExpandedSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }

            // Both the compact layout and the first image open the first entry's jumpUrl; the
            // second image opens the second entry's.
            layoutCompact.setOnThrottleClickListener {
                if (onAuthCheck?.invoke() == true) {
                    val jumpUrl = itemInfo.items?.getOrNull(0)?.jumpUrl
                    jumpToUrl(jumpUrl)
                }
                Logger.viewClick("Page_Mine", BlockEnum.MEMBER_BENEFIT_EXCHANGE_ITEM.block)
            }

            ivExpanded1.setOnThrottleClickListener {
                if (onAuthCheck?.invoke() == true) {
                    val jumpUrl = itemInfo.items?.getOrNull(0)?.jumpUrl
                    jumpToUrl(jumpUrl)
                }
                Logger.viewClick("Page_Mine", BlockEnum.MEMBER_BENEFIT_EXCHANGE_ITEM.block)
            }

            ivExpanded2.setOnThrottleClickListener {
                if (onAuthCheck?.invoke() == true) {
                    val jumpUrl = itemInfo.items?.getOrNull(1)?.jumpUrl
                    jumpToUrl(jumpUrl)
                }
                Logger.viewClick("Page_Mine", BlockEnum.MEMBER_BENEFIT_EXCHANGE_ITEM.block)
            }

            Logger.bindExposureTag(itemView, BlockEnum.MEMBER_BENEFIT_EXCHANGE_ITEM.block, "tmindex$adapterPosition")
        }
    }

    /**
     * Shows a point balance and a withdrawable amount. Only the compact layout has a click
     * listener here.
     */
    inner class PointWithdrawViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val ivCompact = itemView.findViewById<ImageView>(R.id.iv_compact)
        val tvPoint = itemView.findViewById<TextView>(R.id.tv_point)
        val tvWithdrawValue = itemView.findViewById<TextView>(R.id.tv_withdraw_value)
        val tvWithdraw = itemView.findViewById<TextView>(R.id.tv_withdraw)

        fun bind(itemInfo: ProfileFrameworkV2Info.PointWithdraw) {
            tvCompactTitle?.text = itemInfo.title
            tvCompactSubtitle?.text = itemInfo.desc
            tvExpandedTitle?.text = itemInfo.title
            // pointAmount和withdrawAmount为null时使用默认值
            tvPoint.text = itemInfo.pointAmount?.toString() ?: "0"
            // withdrawAmount is passed into the withdraw_value string resource; null becomes the
            // literal "0.0".
            tvWithdrawValue.text = Resource.getString(R.string.withdraw_value, itemInfo.withdrawAmount ?: "0.0")
            // The withdraw button's text color and rounded background follow the auth state on
            // every bind.
            if (UserCenter.isStudentOrSeniorAuthed()) {
                tvWithdraw.setTextColor(Color.parseColor("#FF485E"))
                tvWithdraw.setBackgroundResource(R.drawable.bg_corner_50_ff485e)
            } else {
                tvWithdraw.setTextColor(Color.parseColor("#F28723"))
                tvWithdraw.setBackgroundResource(R.drawable.bg_corner_50_f28723)
            }

            // Navigation uses the card's own jumpUrl rather than an entry in items.
            layoutCompact.setOnThrottleClickListener {
                if (onAuthCheck?.invoke() == true) {
                    jumpToUrl(itemInfo.jumpUrl)
                }
                Logger.viewClick("Page_Mine", BlockEnum.MEMBER_BENEFIT_POINT_WITHDRAW.block)
            }

            Logger.bindExposureTag(itemView, BlockEnum.MEMBER_BENEFIT_POINT_WITHDRAW.block, "tmindex$adapterPosition")
        }
    }

    /**
     * Shows up to two topic names, with a hash icon in front of each name.
     */
    inner class PostTopicViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val tvCompactTopic: TextView = itemView.findViewById<TextView>(R.id.tv_compact_topic)

        val tvTopic1: TextView = itemView.findViewById<TextView>(R.id.tv_topic1)
        val tvTopic2 = itemView.findViewById<TextView>(R.id.tv_topic2)

        /**
         * desc feeds both the compact and the expanded subtitle; this card does not read fullDesc.
         */
        fun bind(itemInfo: ProfileFrameworkV2Info.PostTopic) {
            tvCompactTitle?.text = itemInfo.title
            val desc = itemInfo.desc
            if (desc != null && desc.endsWith(">")) {
                tvCompactSubtitle?.text = desc.dropLast(1)
                if (UserCenter.isStudentOrSeniorAuthed()) {
                    tvCompactSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Resource.getDrawable(R.drawable.ic_red_arrow), null)
                } else {
                    tvCompactSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Resource.getDrawable(R.drawable.ic_yellow_arrow), null)
                }
            } else {
                tvCompactSubtitle?.text = desc
                tvCompactSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }
            tvExpandedTitle?.text = itemInfo.title
            if (desc != null && desc.endsWith(">")) {
                tvExpandedSubtitle?.text = desc.dropLast(1)
                if (UserCenter.isStudentOrSeniorAuthed()) {
                    tvExpandedSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Resource.getDrawable(R.drawable.ic_red_arrow), null)
                } else {
                    tvExpandedSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, Resource.getDrawable(R.drawable.ic_yellow_arrow), null)
                }
            } else {
                tvExpandedSubtitle?.text = desc
                tvExpandedSubtitle?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            }

            // A missing first topic becomes "", so the compact topic shows only the icon.
            val topic1 = itemInfo.topic?.getOrNull(0) ?: ""
            val topicDrawable = if (UserCenter.isStudentOrSeniorAuthed()) {
                Resource.getDrawable(R.drawable.ic_red_sharp)
            } else {
                Resource.getDrawable(R.drawable.ic_gray_sharp)
            }
            topicDrawable?.let {
                // ImageSpan draws using the drawable's bounds and VerticalImageSpan.getSize
                // returns bounds.right, so a square of dp_12 must be set first. Without bounds the
                // icon would take no width.
                it.setBounds(0, 0, Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt(), Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt())
                // The span covers only index 0, the "#"; the space after it remains as a gap. With
                // topic "exam", the text becomes icon, space, "exam". If the drawable is null,
                // tvCompactTopic keeps its previous text.
                val spannableString = SpannableString("# $topic1")
                // 用图标替换开头的"#"
                val imageSpan = VerticalImageSpan(it)
                spannableString.setSpan(imageSpan, 0, "#".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvCompactTopic.text = spannableString
            }

            // Null topics set null text, which clears a recycled view.
            tvTopic1.text = itemInfo.topic?.getOrNull(0)
            tvTopic2.text = itemInfo.topic?.getOrNull(1)
            if (UserCenter.isStudentOrSeniorAuthed()) {
                // These are compound drawables using intrinsic bounds, unlike the span above,
                // which uses the fixed dp_12 bounds.
                tvTopic1.setCompoundDrawablesRelativeWithIntrinsicBounds(Resource.getDrawable(R.drawable.ic_red_sharp), null, null, null)
                tvTopic2.setCompoundDrawablesRelativeWithIntrinsicBounds(Resource.getDrawable(R.drawable.ic_red_sharp), null, null, null)
            } else {
                tvTopic1.setCompoundDrawablesRelativeWithIntrinsicBounds(Resource.getDrawable(R.drawable.ic_gray_sharp), null, null, null)
                tvTopic2.setCompoundDrawablesRelativeWithIntrinsicBounds(Resource.getDrawable(R.drawable.ic_gray_sharp), null, null, null)
            }

            layoutCompact.setOnThrottleClickListener {
                if (onAuthCheck?.invoke() == true) {
                    jumpToUrl(itemInfo.jumpUrl)
                }
                Logger.viewClick("Page_Mine", BlockEnum.MEMBER_BENEFIT_POST_TOPIC.block)
            }

            Logger.bindExposureTag(itemView, BlockEnum.MEMBER_BENEFIT_POST_TOPIC.block, "tmindex$adapterPosition")
        }
    }

    /**
     * An ImageSpan that centers its drawable on the text's vertical middle instead of resting it
     * on the baseline.
     */
    class VerticalImageSpan(
        drawable: Drawable,
        // 默认为0，值向上加
        private val verticalOffset: Int = 0,
    ) : ImageSpan(drawable, ALIGN_BASELINE) {

        /**
         * Rewrites the line's font metrics around the icon so the line height fits it. With ascent
         * -40 and descent 10, fmCenter is -15; a 24px icon sets ascent -27 and descent -3, and top
         * and bottom follow.
         */
        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?,
        ): Int {
            drawable ?: return 0
            drawable.bounds ?: return 0
            fm?.let {
                // 等号左边的字体中心
                val fmCenter = it.ascent + (it.descent - it.ascent) / 2
                // 等号右边的图像大小
                val iconArea = drawable.bounds.height()
                // 字体的上部分高度加下部分高度等于整体高度，等号右部分的字体和图像在ascent和desent上对齐后，字体和图像的中轴线是对齐的
                it.ascent = fmCenter - iconArea / 2 - verticalOffset
                it.descent = fmCenter + iconArea / 2 - verticalOffset
                it.top = it.ascent
                it.bottom = it.descent
            }

            // Width is bounds.right, which equals the icon width when bounds start at 0, as set in
            // PostTopicViewHolder.
            return drawable.bounds.right
        }

        /**
         * Computes the drawing position directly from the paint's metrics instead of relying on
         * ImageSpan's baseline alignment.
         */
        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint,
        ) {
            drawable ?: return
            // The save and restore pair keeps the translate from shifting text drawn after the
            // span.
            canvas.save()
            // The baseline plus the midpoint of descent and ascent gives the text center, and half
            // the icon height is then subtracted. With y 100, ascent -40, descent 10 and icon 24:
            // 100 - 15 - 12 = 73.
            val transY = y + (paint.fontMetricsInt.descent + paint.fontMetricsInt.ascent) / 2 - drawable.bounds.height() / 2 - verticalOffset
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * A null url does nothing; otherwise the string is parsed into a Uri and opened through
     * Navigator.
     */
    fun jumpToUrl(url: String?) {
        url?.let { Uri.parse(it) }?.let { Navigator.openPage(context, it) }
    }

    /**
     * Resets the detached item's width to wideWidth and reassigns the layout params so the new
     * width takes effect. Every recycled holder therefore starts at the wide width.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        with(holder.itemView.layoutParams) {
            width = wideWidth
            holder.itemView.layoutParams = this
        }
    }
}
