/*
 * Binds a ranked list of RankInfo entries into item_send_flower_rank rows, one row per giver.
 * onBindViewHolder picks the look of a row from its position. The first three rows show a crown
 * and a circle-bordered avatar through updateAvatar, and later rows hide the crown and center-crop
 * the avatar. The give time goes through formatTimeStamp, and the point count goes through a
 * format string. Avatar taps pass the row's user id to onJumpToProfilePageListener, which the
 * owner must set before taps have any effect.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.community.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.RankInfo
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PostFlowerRankAdapter :
    BaseQuickAdapter<RankInfo, PostFlowerRankAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
        val ivCrown: ImageView = itemView.findViewById(R.id.iv_crown)
        val tvNickname: TextView = itemView.findViewById(R.id.tv_nikename)
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvFlowerCount: TextView = itemView.findViewById(R.id.tv_flower_count)
    }
    /**
     * Set by the owner and given the tapped row's userId; while it is null, avatar taps do
     * nothing.
     */
    var onJumpToProfilePageListener: ((String) -> Unit)? = null

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_send_flower_rank,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        item: RankInfo?
    ) {
        // A null item or nickname leaves the name empty; only a present nickname applies the
        // ct_topic_title color.
        item?.campusNickName?.let {
            holder.tvNickname.text = it
            holder.tvNickname.setTextColor(Resource.getColor(R.color.ct_topic_title))
        } ?: let {
            holder.tvNickname.text = ""
        }
        // Position is the rank: 0 is gold, 1 is silver and 2 is copper, each with a matching crown
        // and avatar border color; position 3 and beyond get no crown.
        when (position) {
            0 -> {
                holder.ivCrown.visible()
                holder.ivCrown.setImageResource(R.drawable.ic_gift_rank_gold)
                updateAvatar(holder.ivAvatar, item, Resource.getColor(R.color.gift_rank_gold))
            }
            1 -> {
                holder.ivCrown.visible()
                holder.ivCrown.setImageResource(R.drawable.ic_gift_rank_silver)
                updateAvatar(holder.ivAvatar, item, Resource.getColor(R.color.gift_rank_silver))
            }
            2 -> {
                holder.ivCrown.visible()
                holder.ivCrown.setImageResource(R.drawable.ic_gift_rank_copper)
                updateAvatar(holder.ivAvatar, item, Resource.getColor(R.color.gift_rank_copper))
            }
            else -> {
                holder.ivCrown.gone()
                (item?.avatarUrl?.takeIf { it.isNotBlank() } ?: UserCenter.getDefaultAvatar())?.let {
                    holder.ivAvatar.load(
                        it,
                        com.tmall.campus.ui.R.drawable.avatar_placeholder,
                        transformation = CenterCrop()
                    )
                }
            }
        }

        item?.lastGiveTime?.let {
            holder.tvTime.text = formatTimeStamp(it)
        }
        item?.point?.let {
            holder.tvFlowerCount.text = String.format(Resource.getString(R.string.send_flower_count), it)
        }

        // The click is throttled, and the listener fires only when both the item and its userId
        // are non-null.
        holder.ivAvatar.setOnThrottleClickListener {
            item?.userId?.let { id -> onJumpToProfilePageListener?.invoke(id) }
        }
    }

    /**
     * Loads a top-three avatar with GlideCircleBorderTransform in bordarColor, passing dp_0_5 for
     * both dimension arguments; a null rankInfo or a blank URL uses the default avatar, and a null
     * default skips the load.
     */
    private fun updateAvatar(view: ImageView, rankInfo: RankInfo?, bordarColor: Int) {
        val avatarUrl = rankInfo?.avatarUrl ?: ""
        (avatarUrl.takeIf { it.isNotBlank() } ?: UserCenter.getDefaultAvatar())?.let {
            view.load(
                it,
                com.tmall.campus.ui.R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(
                    Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_0_5),
                    bordarColor,
                    Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_0_5)
                )
            )
        }
    }

    /**
     * Reads timeStamp as epoch milliseconds and renders it as yyyy.MM.dd HH:mm:ss in the device's
     * default zone and locale; text that does not parse as a Long, such as "12a" or "", returns an
     * empty string. A new formatter is built on every call, so rows share no formatter state.
     */
    fun formatTimeStamp(timeStamp: String): String {
        val timestampLong = timeStamp.toLongOrNull() ?: return ""
        val sdf = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getDefault()
        return sdf.format(Date(timestampLong))
    }
}
