/*
 * Shows a short gift ranking in item_post_gift_rank rows, taken from a list that the adapter owns
 * and refills through setData. Rows 0 to 2 carry gold, silver and copper crowns and
 * circle-bordered avatars from updateAvatar. Later rows hide the crown and center-crop the avatar.
 * A missing nickname or avatar falls back to the "temporarily absent" text and icon. A row tap
 * goes either to onJumpToProfilePageListener or to onWakeSendFlowerDialogListener, and the owner
 * sets both.
 */
package com.tmall.campus.community.post.adapter

import android.annotation.SuppressLint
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
import com.tmall.campus.ui.bean.RankInfo
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter

class PostGiftRankAdapter : RecyclerView.Adapter<PostGiftRankAdapter.ViewHolder>() {

    /**
     * The adapter's own copy of the ranking; setData copies the caller's elements in, so later
     * adds or removes on the caller's list do not appear until setData runs again.
     */
    val data = mutableListOf<RankInfo>()
    fun setData(data: List<RankInfo>) {
        this.data.clear()
        this.data.addAll(data)
        // The whole list is replaced, so every row is rebound instead of diffed.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAbsent: ImageView = itemView.findViewById(R.id.iv_absent)
        val ivCrown: ImageView = itemView.findViewById(R.id.iv_crown)
        val tvNickname: TextView = itemView.findViewById(R.id.tv_nikename)
    }

    var onJumpToProfilePageListener: ((String) -> Unit)? = null
    var onWakeSendFlowerDialogListener: (() -> Unit)? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PostGiftRankAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_post_gift_rank,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val data = this.data[position]
        // A null nickname shows the temporarily_absent string in the post_detail_campus color.
        // Both branches set a color, so a recycled row never keeps the color from the other
        // branch.
        data?.campusNickName?.let {
            holder.tvNickname.text = it
            holder.tvNickname.setTextColor(Resource.getColor(R.color.ct_topic_content))
        } ?: let {
            holder.tvNickname.text = Resource.getString(R.string.temporarily_absent)
            holder.tvNickname.setTextColor(Resource.getColor(R.color.post_detail_campus))
        }
        // Position is the rank: 0, 1 and 2 map to gold, silver and copper crowns and border
        // colors, and other positions have no crown.
        when (position) {
            0 -> {
                holder.ivCrown.visible()
                holder.ivCrown.setImageResource(R.drawable.ic_gift_rank_gold)
                updateAvatar(
                    holder.ivAbsent,
                    data,
                    Resource.getColor(R.color.gift_rank_gold)
                )
            }
            1 -> {
                holder.ivCrown.visible()
                holder.ivCrown.setImageResource(R.drawable.ic_gift_rank_silver)
                updateAvatar(
                    holder.ivAbsent,
                    data,
                    Resource.getColor(R.color.gift_rank_silver)
                )
            }
            2 -> {
                holder.ivCrown.visible()
                holder.ivCrown.setImageResource(R.drawable.ic_gift_rank_copper)
                updateAvatar(
                    holder.ivAbsent,
                    data,
                    Resource.getColor(R.color.gift_rank_copper)
                )
            }
            else -> {
                holder.ivCrown.gone()
                // Unlike updateAvatar, rows past the top three skip the default avatar, so a null
                // or blank URL shows ic_temporarily_absent directly.
                data?.avatarUrl?.takeIf { it.isNotBlank() }?.let {
                    holder.ivAbsent.load(
                        it,
                        com.tmall.campus.ui.R.drawable.avatar_placeholder,
                        transformation = CenterCrop()
                    )
                } ?: kotlin.run {
                    holder.ivAbsent.setImageResource(R.drawable.ic_temporarily_absent)
                }
            }
        }

        // Opens the profile when possible, otherwise offers to send flowers
        holder.itemView.setOnThrottleClickListener {
            // If avatarUrl is null, the chain gives null and the dialog listener runs. If
            // avatarUrl is set, a null userId or an unset profile listener also gives null and
            // falls through to the dialog. Only a profile invoke that runs, which returns Unit,
            // stops the dialog. An empty avatarUrl still counts as set.
            data?.takeIf { it.avatarUrl != null }?.let { info ->
                info.userId?.let { userId -> onJumpToProfilePageListener?.invoke(userId) }
            } ?: onWakeSendFlowerDialogListener?.invoke()
        }
    }

    /**
     * Loads a top-three avatar. A null rankInfo shows ic_temporarily_absent. Otherwise a null or
     * blank URL is replaced by UserCenter.getDefaultAvatar(), and if that is null the absent icon
     * is shown instead of a load.
     */
    fun updateAvatar(view: ImageView, rankInfo: RankInfo?, bordarColor: Int) {
        if (rankInfo == null) {
            view.setImageResource(R.drawable.ic_temporarily_absent)
        } else {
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
            } ?: view.setImageResource(R.drawable.ic_temporarily_absent)
        }

    }

    override fun getItemCount() = data.size
}
