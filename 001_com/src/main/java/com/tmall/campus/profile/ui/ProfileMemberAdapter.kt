/*
 * Binds a list of member benefits to RecyclerView items that show an icon, a title and a tip.
 * setData stores the list and an auth status, then redraws every item. onBindViewHolder picks the
 * text colours from that status and turns each <b>…</b> run in the title into coloured text
 * through getRichText and removeTag. It also sizes each item from the list length and tags the
 * item for exposure logging. Clicks are wired once per holder in onCreateViewHolder; they pass the
 * item's jumpUrl to onItemClickListener and then log a click event.
 */
package com.tmall.campus.profile.ui

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.profile.bean.ProfileFrameworkInfo
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.utils.DeviceUtils

import java.util.regex.Pattern

class ProfileMemberAdapter : RecyclerView.Adapter<ProfileMemberAdapter.ViewHolder>() {

    companion object {
        /**
         * Up to this many items share the available width equally; a longer list switches to the
         * SINGLE_LINE_COUNT_HALF divisor.
         */
        const val SINGLE_LINE_COUNT: Int = 4
        /**
         * Divisor used once the list is longer than SINGLE_LINE_COUNT, so four and a half items
         * span the width.
         */
        const val SINGLE_LINE_COUNT_HALF: Double = 4.5
    }

    /**
     * The 12dp dimension in pixels, subtracted twice from the screen width in setLayoutParams.
     */
    private val margin12 =
        Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()
    private val data = mutableListOf<ProfileFrameworkInfo.MemberBenefit>()
    /**
     * Receives the clicked item's jumpUrl and is not called when that jumpUrl is null.
     */
    var onItemClickListener: ((String) -> Unit)? = null
    /**
     * Compared with AuthStatus.AUTHENTICATED.value in onBindViewHolder; any other value, including
     * null, selects the second colour of each pair.
     */
    private var authStatus: String? = null

    fun setData(data: List<ProfileFrameworkInfo.MemberBenefit>, authStatus: String?) {
        this.authStatus = authStatus
        this.data.clear()
        this.data.addAll(data)
        // A full refresh is needed because the colours depend on authStatus and every item's width
        // depends on the list size.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_profile_member, parent, false)
        )
        itemClickEvent(holder)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = data[position]
        item?.icon?.let {
            holder.ivBenefit.load(it)
        }
        item?.tip?.let {
            holder.tvMemberTip.text = it
        }
        holder.tvMemberTitle.setTextColor(
            Resource.getColor(
                if (authStatus == AuthStatus.AUTHENTICATED.value) {
                    com.tmall.campus.ui.R.color.ct_member_benefit_title
                } else {
                    com.tmall.campus.ui.R.color.ct_profile_tool
                }
            )
        )
        holder.tvMemberTip.setTextColor(
            Resource.getColor(
                if (authStatus == AuthStatus.AUTHENTICATED.value) {
                    com.tmall.campus.ui.R.color.ct_member_benefit_tip
                } else {
                    com.tmall.campus.ui.R.color.color_999999
                }
            )
        )
        item?.title?.let {
            holder.tvMemberTitle.text = getRichText(it)
        }
        setLayoutParams(holder.itemView)
        // The tag key carries the adapter position, e.g. "tmindex2" for the third item, along with
        // the item's fields as a map.
        Logger.bindExposureTag(
            holder.itemView,
            BlockEnum.PROFILEBLOCK_RIGHT_DETAIL.block,
            "tmindex$position",
            item?.let { BeanUtils.beanToMap(it) }
        )
    }

    private fun itemClickEvent(holder: ViewHolder) {
        holder.itemView.setOnThrottleClickListener {
            // Read at click time rather than captured at creation, because one holder is reused
            // for different positions.
            val position = holder.adapterPosition
            // NO_POSITION means the holder no longer maps to an item, for example right after a
            // removal, so the click is ignored.
            if (position == RecyclerView.NO_POSITION) return@setOnThrottleClickListener
            val item = data[position]
            item?.jumpUrl?.let {
                onItemClickListener?.invoke(it)
            }
            // Logged even when the item has no jumpUrl.
            Logger.viewClick(
                "Page_Mine",
                BlockEnum.PROFILEBLOCK_RIGHT_DETAIL.block,
                item?.let {
                    UTDataUtil.getArgsData(position, it)
                }
            )
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivBenefit: ImageView = itemView.findViewById(R.id.iv_benefit)
        val tvMemberTitle: TextView = itemView.findViewById(R.id.tv_member_title)
        val tvMemberTip: TextView = itemView.findViewById(R.id.tv_member_tip)
    }

    private fun setLayoutParams(itemView: View) {
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Example: a 1080px screen and a margin12 of 36px give (1080 - 72) / 4 = 252px for up to
        // four items, and 1008 / 4.5 = 224px otherwise.
        layoutParams.width = if (data.size <= SINGLE_LINE_COUNT) {
            (DeviceUtils.getScreenWidth() - 2 * margin12) / SINGLE_LINE_COUNT
        } else {
            ((DeviceUtils.getScreenWidth() - 2 * margin12) / SINGLE_LINE_COUNT_HALF).toInt()
        }
        itemView.layoutParams = layoutParams
    }

    private fun getRichText(text: String?): SpannableStringBuilder {
        // A non-greedy match colours each <b>…</b> pair on its own, instead of one span running
        // from the first <b> to the last </b>.
        val pattern = Pattern.compile("<b>(.*?)</b>")
        val matcher = pattern.matcher(text)
        val spannableString = SpannableStringBuilder(text)
        while (matcher.find()) {
            // The span is set before the tags are deleted and shrinks with each deletion. For
            // "a<b>xy</b>" the span is [1, 9). Removing "<b>" makes it [1, 6) in "axy</b>", and
            // removing "</b>" leaves [1, 3), which is exactly "xy".
            spannableString.setSpan(
                ForegroundColorSpan(Resource.getColor(com.tmall.campus.ui.R.color.cb_order_corner)),
                matcher.start(),
                matcher.end() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        removeTag(spannableString, "<b>")
        removeTag(spannableString, "</b>")
        return spannableString
    }

    private fun removeTag(spannableString: SpannableStringBuilder, startTag: String) {
        try {
            // Searches again from the start after each deletion, so every occurrence of the tag is
            // removed.
            var index = spannableString.indexOf(startTag)
            while (index != -1) {
                spannableString.delete(index, index + startTag.length)
                index = spannableString.indexOf(startTag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
